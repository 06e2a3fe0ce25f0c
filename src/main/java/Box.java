import java.awt.Color;

/**
 * A geometry of vertices and elements. Each element is an Attribute of vertex indices: a face, or
 * an edge when it holds two. The vertex count is kept in currentIndex, which getCount reports.
 * The display fields are read by Command when it draws the box: lineColor for its elements, and
 * showLabels for the labels of its vertices.
 */
public class Box extends PgGeometry {

    public Hierarchy[] vertices = new Hierarchy[0];
    public Attribute[] elements = new Attribute[0];
    public int numElements;

    /** The size that new elements get. */
    public int elementSize;

    public int displayMode;
    public Color lineColor;
    public Color axisColor;
    public double lineWidth;
    public double axisLength;
    public boolean axesEnabled;
    public boolean filled;
    public boolean polar;
    public boolean pickable;
    public boolean reversed;
    public boolean showTicks;
    public boolean showLabels;
    public boolean updating;

    public Box() {
        setCurrentIndex(0);
    }

    /** The vertex itself, not a copy. */
    public Hierarchy getNode(int index) {
        return vertices[index];
    }

    /**
     * Gives vertex index the coordinates of node, cut or padded to the dimension; index equal to
     * the vertex count appends a vertex.
     */
    public boolean insertAt(int index, Hierarchy node) {
        if (index == getCount()) {
            setVertexCount(index + 1);
        }
        vertices[index].set(node);
        vertices[index].setDimension(dimension);
        return true;
    }

    /** Keeps the leading vertices; new ones lie at the origin. */
    public void setVertexCount(int count) {
        vertices = Hierarchy.createArray(vertices, count, dimension);
        setCurrentIndex(count);
    }

    public void allocateAttributes(int size) {
        elementSize = size;
    }

    /** Keeps the leading elements; new ones have the size given to allocateAttributes. */
    public void setFaceCount(int count) {
        elements = Attribute.realloc(elements, count, elementSize);
        numElements = count;
    }

    public void setVisibleCount(int count) {
        setFaceCount(count);
    }

    public Attribute getAttribute(int index) {
        return elements[index];
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setLineWidth(double width) {
        lineWidth = width;
    }

    public void setAxisLength(double length) {
        axisLength = length;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setPolar(boolean polar) {
        this.polar = polar;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** Tells the registered displays that the box has changed. */
    public void update() {
        update(this);
    }

    /** The copy has vertices and elements of its own. */
    public Object clone() {
        Box copy = (Box) super.clone();
        if (copy == null) {
            return null;
        }
        copy.vertices = new Hierarchy[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            copy.vertices[i] = Hierarchy.copy(vertices[i]);
        }
        copy.elements = ArrayUtil.copyArray(elements);
        return copy;
    }
}
