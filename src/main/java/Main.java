import java.awt.Rectangle;

/**
 * Starts a viewer in a window of its own, showing a cube.
 */
public final class Main {

    public static void main(String[] args) {
        Viewer viewer = new Viewer(null, null);
        ViewFrame viewFrame = new ViewFrame(viewer, "Viewer", null);
        viewer.frame = viewFrame;
        viewer.addObject(createCube());
        viewFrame.setBounds(new Rectangle(50, 50, 400, 300));
        viewFrame.setVisible(true);
    }

    /**
     * The cube from -1 to 1 named "Cube": vertex i has x = 1 when bit 0 of i is set, y = 1 for
     * bit 1 and z = 1 for bit 2, and six quadrilateral faces.
     */
    public static Box createCube() {
        Box cube = new Box();
        cube.setName("Cube");
        cube.setDimension(3);
        for (int i = 0; i < 8; i++) {
            cube.insertAt(i, new Hierarchy((i & 1) == 0 ? -1 : 1, (i & 2) == 0 ? -1 : 1, (i & 4) == 0 ? -1 : 1));
        }
        cube.allocateAttributes(4);
        cube.setFaceCount(6);
        cube.getAttribute(0).set(0, 2, 3, 1);
        cube.getAttribute(1).set(4, 5, 7, 6);
        cube.getAttribute(2).set(0, 1, 5, 4);
        cube.getAttribute(3).set(2, 6, 7, 3);
        cube.getAttribute(4).set(0, 4, 6, 2);
        cube.getAttribute(5).set(1, 3, 7, 5);
        return cube;
    }
}
