import java.io.Serializable;
import java.util.Hashtable;

/**
 * One projection of a viewer. View 0 is the rotatable view; views 1, 2 and 3 look along the z, y
 * and x axes (Viewer2.projectionNames). The view looks at the rotation centre from the view
 * distance (radiusParam) in a parallel projection: at scale 1 the view distance spans the
 * shorter side of the back buffer. planeCell maps world coordinates to back-buffer pixels
 * (x, y, depth towards the viewer), viewCell maps them back.
 */
public final class Document implements Serializable {

    /** A number of the view. */
    public static final class Param implements Serializable {
        public double value;

        public double getValue() {
            return value;
        }
    }

    /** The rows of the rotation of views 1 to 3: the screen's right, up and towards the viewer. */
    private static final double[][][] PROJECTIONS = {
        { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } },
        { { 1, 0, 0 }, { 0, 0, 1 }, { 0, -1, 0 } },
        { { 0, 1, 0 }, { 0, 0, 1 }, { 1, 0, 0 } }
    };

    public Viewer viewer;
    public int viewNumber;
    public String viewName;

    /** The mouse mode that setDragPosition acts by: 0 orbit, 1 scale, 3 translate, 4 translate along the view axis. */
    public int mode;
    public int viewWidth;
    public int viewHeight;
    public boolean focused;

    /** The rotation of the world into the axes of the screen. */
    public Cell rotationCell = new Cell(4);
    public Cell planeCell = new Cell(4);
    public Cell viewCell = new Cell(4);
    public Cell labelCell;
    public Cell clipCell;
    public Cell sectionCell;

    public Param scaleParam = new Param();
    public Param radiusParam = new Param();

    /** A point whose pipeline, displayModel, is redrawn when a vertex is moved onto it. */
    public Hierarchy pickTarget;
    public Command displayModel;

    private Hierarchy center;
    private final Cell step = new Cell(4);
    private int bufferWidth;
    private int bufferHeight;
    private int lastX;
    private int lastY;
    private final Hashtable panels = new Hashtable();

    /**
     * A new view takes the rotation centre, distance and scale of the viewer's active view.
     */
    public Document(Viewer viewer, int viewNumber) {
        this.viewer = viewer;
        this.viewNumber = viewNumber;
        reset();
        if (viewer.activeView != null) {
            refresh(viewer.activeView);
        }
    }

    /**
     * Restores the rotation of the view, centre, distance and scale, and the small turn that
     * auto-rotation starts with.
     */
    public void reset() {
        rotationCell.assign(viewNumber == 0 ? rotation(0.5, 0.4) : axes(PROJECTIONS[viewNumber - 1]));
        step.assign(rotation(0.02, 0.0));
        center = new Hierarchy(3);
        scaleParam.value = 1.0;
        radiusParam.value = 4.0;
        refresh(this);
    }

    public void setViewName(String name) {
        viewName = name;
    }

    public boolean hasPanel(String name) {
        return panels.containsKey(name);
    }

    public void addPanel(String name, InfoPanel panel) {
        panels.put(name, panel);
    }

    /** The rotation centre. */
    public Hierarchy getRootNode() {
        return center;
    }

    public void setBufferSize(int width, int height) {
        bufferWidth = width;
        bufferHeight = height;
        refresh(this);
    }

    public void setRotationCenter(Hierarchy point) {
        center = Hierarchy.copy(point);
        center.setDimension(3);
        refresh(this);
    }

    /** The scale goes back to 1, so that a length of distance spans the view. */
    public void setViewDistance(double distance) {
        radiusParam.value = distance;
        scaleParam.value = 1.0;
        refresh(this);
    }

    public void setPressPosition(int x, int y) {
        lastX = x;
        lastY = y;
    }

    /**
     * Changes the view by the mouse move from the last position, in screen pixels, as mode says.
     * An orbit step is kept for auto-rotation. The viewer fixes one coordinate itself while the
     * axis is locked.
     */
    public void setDragPosition(int x, int y, boolean axisLocked) {
        int dx = x - lastX, dy = y - lastY;
        lastX = x;
        lastY = y;
        // the world length of one screen pixel
        double unit = radiusParam.value / scaleParam.value / Math.min(viewWidth, viewHeight);
        switch (mode) {
            case 0:
                step.assign(rotation(0.01 * dx, 0.01 * dy));
                advance();
                return;
            case 1:
                scaleParam.value *= Math.exp(-0.01 * dy);
                break;
            case 3:
                for (int j = 0; j < 3; j++) {
                    center.data[j] -= (axis(0, j) * dx - axis(1, j) * dy) * unit;
                }
                break;
            case 4:
                radiusParam.value *= Math.exp(0.01 * dy);
                break;
            default:
                return;
        }
        refresh(this);
    }

    /** Turns view 0 by the last orbit step; the projections do not turn. */
    public void advance() {
        if (viewNumber != 0) {
            return;
        }
        Cell turned = new Cell(4);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    turned.data[i][j] += step.data[i][k] * rotationCell.data[k][j];
                }
            }
        }
        rotationCell.assign(turned);
        refresh(this);
    }

    /**
     * Takes the rotation centre, distance and scale of view, unless it is this view, and computes
     * planeCell and viewCell anew.
     */
    public void refresh(Document view) {
        if (view != this) {
            center = Hierarchy.copy(view.center);
            scaleParam.value = view.scaleParam.value;
            radiusParam.value = view.radiusParam.value;
        }
        // pixels per world unit, and the screen position of the centre
        double k = scaleParam.value * Math.min(bufferWidth, bufferHeight) / radiusParam.value;
        double[] middle = { bufferWidth / 2.0, bufferHeight / 2.0, 0.0 };
        planeCell.init();
        viewCell.init();
        for (int i = 0; i < 3; i++) {
            double s = i == 1 ? -k : k;  // screen y grows downwards
            for (int j = 0; j < 3; j++) {
                planeCell.data[i][j] = s * axis(i, j);
                planeCell.data[i][3] -= s * axis(i, j) * center.data[j];
                viewCell.data[j][i] = axis(i, j) / s;
                viewCell.data[j][3] -= axis(i, j) / s * middle[i];
            }
            planeCell.data[i][3] += middle[i];
            viewCell.data[i][3] += center.data[i];
        }
    }

    /** Entry (i, j) of the rotation, without the factor of Viewer flag 8. */
    private double axis(int i, int j) {
        return rotationCell.data[i][j] / Command.scale;
    }

    /** The rotation by b about the screen's x axis after a about its y axis. */
    private static Cell rotation(double a, double b) {
        double ca = Math.cos(a), sa = Math.sin(a), cb = Math.cos(b), sb = Math.sin(b);
        return axes(new double[][] { { ca, 0, sa }, { sb * sa, cb, -sb * ca }, { -cb * sa, sb, cb * ca } });
    }

    private static Cell axes(double[][] rows) {
        Cell cell = new Cell(4);
        cell.init();
        for (int i = 0; i < 3; i++) {
            System.arraycopy(rows[i], 0, cell.data[i], 0, 3);
        }
        return cell;
    }
}
