import java.awt.Color;

/**
 * One axis of an AxesGroup: an edge from vertex 0 to vertex 1, whose end carries the axis label.
 */
public class AxisLine extends Box {

    public AxisLine(String label) {
        setName(label);
        setDimension(3);
        setVertexCount(2);
        getNode(1).label = label;
        setFaceCount(1);
        getAttribute(0).set(0, 1);
        showLabels = true;
        lineColor = Color.red;
    }
}
