/**
 * The axes of a sub view: a geometry of its own whose children are the AxisLine geometries, one
 * for each coordinate, labelled X, Y and Z.
 */
public class AxesGroup extends PgGeometry {

    public AxisLine[] children;
    public boolean visible;

    public AxesGroup(int count) {
        children = new AxisLine[count];
        for (int i = 0; i < count; i++) {
            children[i] = new AxisLine("XYZ".substring(i, i + 1));
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
