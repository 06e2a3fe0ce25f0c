/*
 * Holds the state of a geometry: a title and metadata, a dimension that picks a default
 * interaction mode, flags, six coefficient attributes, lazily created bounds and position/gradient
 * cells, and a list of registered viewers. Viewers are added and removed through isAttachedTo and
 * canRender, and update calls each one after a change. addCommand copies the flags, coefficients,
 * mode, style, bounds and range onto a Command. clone deep-copies the owned objects but leaves the
 * copy with no viewers and no context, and createView builds a renamed copy from it.
 */
import java.util.Enumeration;
import java.util.Vector;

public class PgGeometry extends ItemBase implements GeometryModel, Cloneable {

    public String title;
    public AuthorList authorList;
    public ArticleMetadata articleMetadata;

    /**
     * The constructor sets this to -1, and getCount reports it.
     */
    public int currentIndex;
    public int dimension;
    /**
     * Read by both isComplete and isClosed and written by setClosed; the constructor and onReset
     * set it to true.
     */
    public boolean enabled;
    public boolean marked;
    public boolean selected;

    public boolean locked;
    public Hierarchy extent;
    /**
     * Chosen from the dimension by setDimension unless set directly with setInteractionMode; it is
     * 3 after construction.
     */
    public int mode;

    /**
     * Reset to 0 whenever setDimension changes the dimension.
     */
    public int style;
    /**
     * Null until setStart or getRoot creates it; isBounded tests only whether it is non-null.
     */
    public Cell bounds;
    /**
     * positions and gradients are set and cleared together, so both are null or both are non-null.
     */
    public Cell positions;
    public Cell gradients;
    /**
     * Not serialized, and set to null in every clone.
     */
    public transient Node context;

    /**
     * Created on the first registration; it stays null, not empty, until then.
     */
    public Vector displays;
    /**
     * The constructor builds six entries, and each takes five values through setCoefficients.
     */
    public Attribute[] coefficients;

    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public final int getCount() {
        return currentIndex;
    }

    public void setOffset(int i1, int i2) {
    }

    public void setClosed(boolean closed) {
        enabled = closed;
    }

    public final boolean isComplete() {
        return enabled;
    }

    public final boolean isClosed() {
        return enabled;
    }

    public final int getRenderQuality() {
        return style;
    }

    public void setFlagAt(int index, boolean value) {
    }

    public void setSpan(int i1, int i2) {
    }

    public int lookupIndex(Attribute attr) {
        return -1;
    }

    public int indexOfNode(Hierarchy hierarchy) {
        return -1;
    }

    public int indexOfAttribute(Attribute attribute) {
        return -1;
    }

    public boolean insertAt(int index, Hierarchy hierarchy) {
        return false;
    }

    public Hierarchy getNode(int index) {
        return null;
    }

    public final void setInteractionMode(int mode) {
        this.mode = mode;
    }

    public void setDimension(int dim) {
        // Returning early when the dimension is unchanged keeps a mode or style set since then
        // from being overwritten.
        if (dimension == dim) {
            return;
        }
        dimension = dim;
        // Dimension 1 gives mode 0, 2 gives 1, 4 gives 6, 5 gives 9, and any other value, such as
        // 3, gives 3.
        switch (dimension) {
            case 1:
                mode = 0;
                break;
            case 2:
                mode = 1;
                break;
            case 4:
                mode = 6;
                break;
            case 5:
                mode = 9;
                break;
            default:
                mode = 3;
                break;
        }
        style = 0;
    }

    public final int getDepth() {
        return dimension;
    }

    public final void setRenderQuality(int mode) {
        style = mode;
    }

    public final boolean loadCoefficients(int index, Attribute attr) {
        // A null attribute or one with fewer than five values loads nothing; the first five values
        // go to v0 through v3 and size, in that order.
        if (attr == null || attr.getSize() < 5) {
            return false;
        }
        int[] vals = attr.getValues();
        setCoefficients(index, vals[0], vals[1], vals[2], vals[3], vals[4]);
        return true;
    }

    public final boolean setCoefficients(int index, int v0, int v1, int v2, int v3, int size) {
        // An index outside the array is rejected; the array itself must already exist, which the
        // constructor ensures.
        if (index < 0 || coefficients.length <= index) {
            return false;
        }
        coefficients[index].setValue(0, v0);
        coefficients[index].setValue(1, v1);
        coefficients[index].setValue(2, v2);
        coefficients[index].setValue(3, v3);
        coefficients[index].setValue(4, size);
        return true;
    }


    public final boolean isAttachedTo(Viewer2 viewer2) {
        // An already registered viewer is not added again, and false is returned; otherwise the
        // list is created on first use and the viewer appended.
        if (displays != null) {
            if (containsDisplay(viewer2)) {
                return false;
            }
        } else {
            displays = new Vector();
        }
        displays.addElement(viewer2);
        return true;
    }

    public final boolean canRender(Viewer2 viewer2) {
        if (displays == null) {
            return false;
        }
        // Removes the viewer and reports whether it was registered; false when no viewer was ever
        // added.
        return displays.removeElement(viewer2);
    }

    public final boolean isBounded() {
        if (bounds != null) {
            return true;
        }
        return false;
    }

    public final boolean containsDisplay(Viewer2 viewer2) {
        if (displays == null) {
            return false;
        }
        return displays.contains(viewer2);
    }

    public final Enumeration displayEnumeration() {
        // Callers must handle null here, which comes back until a viewer has been registered.
        if (displays == null) {
            return null;
        }
        return displays.elements();
    }

    public void addCommand(Command command) {
        command.setEnabled(enabled);
        command.setFlag(69, selected);
        command.setFlag(70, locked);
        command.setFlag(86, marked);
        command.setAttributes(coefficients);
        command.setDisplayMode(mode);
        command.setStyle(style);
        // The start is passed only when bounds exist, since getRoot would otherwise create them as
        // a side effect.
        if (isBounded()) {
            command.setStart(getRoot());
        }
        // Checking the field first keeps getPositions from creating empty cells just to pass them
        // on.
        if (positions != null) {
            command.setRange(getPositions(), getGradients());
        }
    }

    public void onReset() {
        // Runs the base reset first, then sets enabled to true and the other three flags to false.
        super.onReset();
        enabled = true;
        selected = false;
        locked = false;
        marked = false;
    }

    public PgGeometry() {
        // getCount returns -1 until setCurrentIndex is called.
        currentIndex = -1;
        mode = 3;
        style = 0;
        enabled = true;
        bounds = null;
        context = null;
        displays = null;
        extent = null;
        // Each of the six coefficient rows then gets five values; row 5 differs from row 1 only in
        // its last value, 3 instead of 1.
        coefficients = Attribute.realloc(null, 6, 4);
        setCoefficients(0, 0, 0, 0, 0, 1);
        setCoefficients(1, 4, 4, 0, 0, 1);
        setCoefficients(2, -10, 10, 0, 0, 1);
        setCoefficients(3, -3, 5, 0, 0, 1);
        setCoefficients(4, -3, 5, 0, 0, 1);
        setCoefficients(5, 4, 4, 0, 0, 3);
    }

    public PgGeometry(int i) {
        this();
        // setDimension runs after the defaults, so a dimension of 0 keeps mode 3 through the early
        // return, while 3 passes through the switch and also ends with mode 3.
        setDimension(i);
    }

    public final Cell getRoot() {
        // Calling this creates bounds of length 4 if they are missing, so isBounded returns true
        // afterwards; the caller gets Cell.copyOf of the field, not the field.
        if (bounds == null) {
            bounds = new Cell(4);
            bounds.init();
        }
        return Cell.copyOf(bounds);
    }

    public void setStart(Cell rect) {
        // A null rectangle removes the bounds; otherwise an existing cell is reused and
        // overwritten with assign.
        if (rect == null) {
            bounds = null;
            return;
        }
        if (bounds == null) {
            bounds = new Cell(4);
        }
        bounds.assign(rect);
    }

    public void setRange(Cell pnt1, Cell pnt2) {
        // A null first point clears both cells whatever pnt2 is; a non-null pnt1 needs a non-null
        // pnt2.
        if (pnt1 == null) {
            positions = null;
            gradients = null;
            return;
        }
        // The first call clones the arguments to get cells of the right shape; the assign calls
        // below then copy the values in every case.
        if (positions == null) {
            positions = (Cell) pnt1.clone();
            gradients = (Cell) pnt2.clone();
        }
        positions.assign(pnt1);
        gradients.assign(pnt2);
    }

    public final Cell getPositions() {
        // Both cells are created together, each of length dimension + 1 (4 for dimension 3), so
        // the pair rule holds; the field itself is returned, so changes by the caller alter this
        // geometry.
        if (positions == null) {
            positions = new Cell(dimension + 1);
            gradients = new Cell(dimension + 1);
            positions.init();
            gradients.init();
        }
        return positions;
    }

    public final Cell getGradients() {
        // Same lazy creation as getPositions, so either getter may be called first.
        if (positions == null) {
            positions = new Cell(dimension + 1);
            gradients = new Cell(dimension + 1);
            positions.init();
            gradients.init();
        }
        return gradients;
    }

    public void setRange(int start, int end) {
    }

    public boolean update(Object arg) {
        super.update(arg);
        // After the base update, every registered viewer gets contains(this); the method returns
        // true in all cases.
        if (displays != null) {
            Enumeration e = displays.elements();
            while (e.hasMoreElements()) {
                Viewer2 viewer2 = (Viewer2) e.nextElement();
                viewer2.contains(this);
            }
        }
        return true;
    }

    public Object clone() {
        // A null result from the base clone is passed on as null.
        PgGeometry copy = (PgGeometry) super.clone();
        if (copy == null) {
            return null;
        }
        if (authorList != null) {
            copy.authorList = (AuthorList) authorList.clone();
        }
        if (articleMetadata != null) {
            copy.articleMetadata = (ArticleMetadata) articleMetadata.clone();
        }
        if (extent != null) {
            copy.extent = (Hierarchy) extent.clone();
        }
        if (bounds != null) {
            copy.bounds = (Cell) bounds.clone();
        }
        // gradients is copied under the positions check because the two are always set together.
        if (positions != null) {
            copy.positions = (Cell) positions.clone();
            copy.gradients = (Cell) gradients.clone();
        }
        // The copy starts with no registered viewers and no context, while the original keeps its
        // own.
        copy.context = null;
        copy.displays = null;
        copy.coefficients = ArrayUtil.copyArray(coefficients);
        return copy;
    }

    public Hierarchy[] newVertexPairForDimension() {
        Hierarchy[] v = new Hierarchy[2];
        // Each vertex here has the geometry's dimension, while newVertexPair always uses 3.
        v[0] = new Hierarchy(dimension);
        v[1] = new Hierarchy(dimension);
        return v;
    }

    public Hierarchy[] newVertexPair() {
        Hierarchy[] v = new Hierarchy[2];
        v[0] = new Hierarchy(3);
        v[1] = new Hierarchy(3);
        return v;
    }

    public void setPair(int i1, int i2) {
    }

    // Stores the average of the vertices selected by indices in the given vertex.
    public static Hierarchy combineVertices(Hierarchy hierarchy, Hierarchy[] v, int[] indices) {
        // Null or empty indices leave the target unchanged; otherwise, for indices {0, 2}, it
        // becomes v[0], then v[0] + v[2], then half of that sum.
        if (indices == null || indices.length == 0) {
            return hierarchy;
        }
        hierarchy.set(v[indices[0]]);
        int i = 1;
        while (i < indices.length) {
            hierarchy.add(v[indices[i]]);
            i++;
        }
        hierarchy.multiply(1.0d / indices.length);
        return hierarchy;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append(super.toString());
        sb.append("\t ******* PgGeometry ***********\n");
        // Labels go through Lookup.localize; the displays section prints a single no-displays line
        // when the list was never created.
        sb.append("\t " + Lookup.localize(true, 33000, "Title") + " = " + title + "\n");
        sb.append("\t " + Lookup.localize(true, 33000, "Registered Displays") + ":\n");
        if (displays != null) {
            Enumeration e = displays.elements();
            while (e.hasMoreElements()) {
                Viewer2 viewer2 = (Viewer2) e.nextElement();
                sb.append("\t\t " + Lookup.localize(true, 33000, "display") + " = " + viewer2.getName() + "\n");
            }
        } else {
            sb.append("\t\t " + Lookup.localize(true, 33000, "no displays") + "\n");
        }
        sb.append("\t " + Lookup.localize(true, 33000, "Dimension of vertices") + ": m_dim = " + dimension + "\n");
        return sb.toString();
    }

    // Returns a copy named "Reflection(n) of ...", counting up n for reflections of reflections.
    public PgGeometry createView(Cell cell, boolean copyGraph, boolean selected) {
        // Only a cell of length dimension + 1 is accepted; anything else, or null, gives no copy.
        if (cell == null) {
            return null;
        }
        if (cell.getLength() != dimension + 1) {
            return null;
        }
        // The copy comes from clone, so it has no registered viewers.
        PgGeometry obj = (PgGeometry) clone();
        String name = this.name;
        if (name == null) {
            name = "";
        }
        String newName;
        // Only a name of the form "Reflection(n) of ..." counts up; any other is taken whole.
        if (!name.startsWith(Lookup.localize(true, 13000, "Reflection") + "(")
                || name.indexOf(" " + Lookup.localize(true, 13000, "of") + " ") == -1) {
            // A name such as "Cube" becomes "Reflection(0) of Cube"; a null name leaves an empty
            // text after "of ".
            newName = Lookup.localize(true, 13000, "Reflection") + "(0) " + Lookup.localize(true, 13000, "of") + " " + name;
        } else {
            // For "Reflection(2) of Cube", the number inside the first parentheses is read and
            // raised to 3, and the text four characters past the start of " of " gives the base
            // "Cube", so the new name is "Reflection(3) of Cube".
            int i = name.indexOf("(");
            if (i != -1) {
                i = Integer.parseInt(name.substring(i + 1, name.indexOf(")"))) + 1;
            }
            String base = name.substring(name.indexOf(" " + Lookup.localize(true, 13000, "of") + " ") + 4, name.length());
            newName = Lookup.localize(true, 13000, "Reflection") + "(" + i + ") " + Lookup.localize(true, 13000, "of") + " " + base;
        }
        obj.setName(newName);
        return obj;
    }
}
