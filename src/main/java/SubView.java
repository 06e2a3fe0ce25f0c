import java.io.Serializable;

/**
 * A view that draws axes over a viewer's scene. The viewer tells it of every change of its view
 * (onChange) and of every drag (onDrag); it then lays its axes along the scene's bounding box
 * again, so that they follow the objects.
 */
public class SubView implements Serializable {

    public AxesGroup axes;
    public Scene scene;

    public SubView(int dimension) {
        axes = new AxesGroup(dimension);
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Lays axis i from the lower corner of the scene's bounding box along coordinate i to the
     * upper corner's value of that coordinate. An empty scene leaves the axes where they are.
     */
    public void update(Scene scene) {
        Hierarchy[] box = scene.getCorners();
        if (box == null) {
            return;
        }
        for (int i = 0; i < axes.children.length; i++) {
            Hierarchy end = Hierarchy.copy(box[0]);
            end.data[i] = box[1].data[i];
            axes.children[i].insertAt(0, box[0]);
            axes.children[i].insertAt(1, end);
            axes.children[i].update();
        }
    }

    public void onChange(Selection selection) {
        update(scene);
    }

    public void onDrag(Selection selection) {
        update(scene);
    }
}
