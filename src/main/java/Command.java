import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.BitSet;

/**
 * The display pipeline of one geometry in a viewer's scene. It holds what the model copies into it
 * (addCommand), draws the model's elements and vertices with the transform of the viewer's active
 * view, and does the vertex and element work of the viewer's editing modes. Elements are known
 * of Box models only. Marked vertices and elements are drawn red; the vertex under the mouse,
 * while the viewer highlights it, gets a frame around it.
 */
public class Command extends ItemBase {

    /** The factor the rotation cell of the active view is scaled by (Viewer flag 8). */
    public static int scale = 1;

    /** The draw mode of the z-buffered pass. */
    public static final int ZBUFFERED = 1;

    /** 0 for the ordinary objects of a scene, else an auxiliary one. */
    public int flag;
    public Viewer viewer;
    public int dimension;

    /** True while the pipeline is open for editing: its vertices can be dragged and cut. */
    public boolean isLocked;

    /** The closed state of the model. */
    public boolean enabled;
    public int pickMode;
    public int sampleCount;
    public boolean needsRebuild;
    public boolean needsRedraw;

    /** The place on the screen where the model is drawn with a fixed size, or null. */
    public int[] position;

    /** The index of the model vertex each displayed vertex stands for. */
    public int[] vertexIds = new int[0];

    public Attribute[] attributes;

    private GeometryModel model;
    private Cell planeCell;
    private Cell rotationCell;
    private Cell clipCell;
    private final BitSet flags = new BitSet();
    private final BitSet markedVertices = new BitSet();
    private final BitSet markedElements = new BitSet();

    public Command(int dimension) {
        this.dimension = dimension;
    }

    public void attach(GeometryModel model) {
        this.model = model;
        update(model);
    }

    /** Copies the state of the model in again. */
    public boolean update(Object arg) {
        setName(model.getLabel());
        model.addCommand(this);
        vertexIds = new int[Math.max(0, model.getCount())];
        for (int i = 0; i < vertexIds.length; i++) {
            vertexIds[i] = i;
        }
        return true;
    }

    public GeometryModel getModel() {
        return model;
    }

    public boolean hasFlag(int index) {
        return flags.get(index);
    }

    public void setFlag(int index, boolean value) {
        flags.set(index, value);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClosed(boolean closed) {
        isLocked = closed;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public void setDisplayMode(int mode) {
        pickMode = mode;
    }

    public void setStyle(int style) {
        sampleCount = style;
    }

    public void setStart(Cell cell) {
        planeCell = cell;
    }

    public void setRange(Cell rotation, Cell clip) {
        rotationCell = rotation;
        clipCell = clip;
    }

    public Cell getPlaneCell() {
        return planeCell;
    }

    public Cell getRotationCell() {
        return rotationCell;
    }

    public Cell getClipCell() {
        return clipCell;
    }

    /** Asks for a redraw of the pipeline. */
    public void markDirty(Hierarchy node) {
        needsRedraw = true;
    }

    /** A copy of vertex index of the model. */
    public Hierarchy getNode(int index) {
        return Hierarchy.copy(model.getNode(index));
    }

    public void setVertex(int index, Hierarchy node) {
        model.insertAt(index, node);
    }

    /** Appends a vertex to the model and returns its index. */
    public int addVertex(Hierarchy node) {
        int index = model.getCount();
        model.insertAt(index, node);
        return index;
    }

    /**
     * Marks and returns the first vertex drawn inside rect, in back-buffer pixels, or -1 if none.
     */
    public int findVertexIn(Rectangle rect) {
        for (int i = 0; i < model.getCount(); i++) {
            if (isInside(rect, i)) {
                markedVertices.set(i);
                return i;
            }
        }
        return -1;
    }

    public void markVertices(Rectangle rect) {
        markVertices(rect, true);
    }

    public void unmarkVertices(Rectangle rect) {
        markVertices(rect, false);
    }

    public void markElements(Rectangle rect) {
        markElements(rect, true);
    }

    public void unmarkElements(Rectangle rect) {
        markElements(rect, false);
    }

    public void unmarkVertex(int index) {
        if (index >= 0) {
            markedVertices.clear(index);
        }
    }

    public void unmarkAll() {
        markedVertices.clear();
        markedElements.clear();
    }

    /** The indices of the marked vertices. */
    public Attribute getAttribute() {
        Attribute group = new Attribute();
        for (int i = markedVertices.nextSetBit(0); i >= 0; i = markedVertices.nextSetBit(i + 1)) {
            group.add(i);
        }
        return group;
    }

    /** Turns the vertices of group into a new element of the model. */
    public void removeGroup(Attribute group) {
        Box box = getBox();
        if (box == null) {
            return;
        }
        box.setFaceCount(box.numElements + 1);
        box.getAttribute(box.numElements - 1).set(group.getValues());
    }

    /** The lower and upper corners of the model's bounding box, or null without vertices. */
    public Hierarchy[] getCorners() {
        Hierarchy[] box = null;
        for (int i = 0; i < model.getCount(); i++) {
            box = enclose(box, model.getNode(i));
        }
        return box;
    }

    /** Returns box, or a new box when it is null, grown to hold the first three coordinates of node. */
    static Hierarchy[] enclose(Hierarchy[] box, Hierarchy node) {
        Hierarchy point = Hierarchy.copy(node);
        point.setDimension(3);
        if (box == null) {
            return new Hierarchy[] { point, Hierarchy.copy(point) };
        }
        for (int j = 0; j < 3; j++) {
            box[0].data[j] = Math.min(box[0].data[j], point.data[j]);
            box[1].data[j] = Math.max(box[1].data[j], point.data[j]);
        }
        return box;
    }

    /** Draws the elements, then the vertices and their labels. */
    public void draw(Graphics g) {
        int count = Math.max(0, model.getCount());
        int[] x = new int[count];
        int[] y = new int[count];
        for (int i = 0; i < count; i++) {
            Hierarchy p = project(i);
            x[i] = (int) Math.round(p.data[0]);
            y[i] = (int) Math.round(p.data[1]);
        }
        Box box = getBox();
        Color color = (box != null && box.lineColor != null) ? box.lineColor : viewer.foregroundColor;
        for (int e = 0; box != null && e < box.numElements; e++) {
            Attribute element = box.elements[e];
            g.setColor(markedElements.get(e) ? Color.red : color);
            for (int k = 0; k < element.size(); k++) {
                int a = element.get(k), b = element.get((k + 1) % element.size());
                g.drawLine(x[a], y[a], x[b], y[b]);
            }
        }
        int r = 2 * viewer.quality;
        for (int i = 0; i < count; i++) {
            g.setColor(markedVertices.get(i) ? Color.red : color);
            g.fillRect(x[i] - r, y[i] - r, 2 * r + 1, 2 * r + 1);
            if (this == viewer.selectedObjectView && i == viewer.hoverIndex && viewer.isHighlighting()) {
                g.drawRect(x[i] - 2 * r, y[i] - 2 * r, 4 * r, 4 * r);
            }
            String label = model.getNode(i).label;
            if (box != null && box.showLabels && label != null) {
                g.drawString(label, x[i] + 2 * r, y[i] - 2 * r);
            }
        }
    }

    /**
     * The back-buffer position of vertex index: x, y and the depth towards the viewer. With a
     * position, only the rotation of the view acts, and a unit spans 40 screen pixels.
     */
    private Hierarchy project(int index) {
        Document view = viewer.activeView;
        Hierarchy p = getNode(index);
        if (position == null) {
            p.transformBy(view.planeCell);
            return p;
        }
        p.transformBy(view.rotationCell);
        double size = 40.0 * viewer.quality / scale;
        return new Hierarchy(viewer.quality * position[0] + size * p.data[0],
                             viewer.quality * position[1] - size * p.data[1], 0.0);
    }

    private boolean isInside(Rectangle rect, int index) {
        Hierarchy p = project(index);
        return rect.contains(p.data[0], p.data[1]);
    }

    private void markVertices(Rectangle rect, boolean value) {
        for (int i = 0; i < model.getCount(); i++) {
            if (isInside(rect, i)) {
                markedVertices.set(i, value);
            }
        }
    }

    /** Elements count as inside when all their vertices are. */
    private void markElements(Rectangle rect, boolean value) {
        Box box = getBox();
        for (int e = 0; box != null && e < box.numElements; e++) {
            Attribute element = box.elements[e];
            boolean inside = element.size() > 0;
            for (int k = 0; k < element.size(); k++) {
                inside &= isInside(rect, element.get(k));
            }
            if (inside) {
                markedElements.set(e, value);
            }
        }
    }

    private Box getBox() {
        return model instanceof Box ? (Box) model : null;
    }
}
