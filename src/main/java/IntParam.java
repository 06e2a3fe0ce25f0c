/**
 * An int setting of a viewer with its range, increments and default. Setting the value tells
 * nobody: who changes it tells the viewer with Viewer.contains(param).
 */
public class IntParam extends ItemBase {

    public int value;
    public int minimum;
    public int maximum;
    public int lineIncrement;
    public int blockIncrement;
    public int defaultValue;

    /** True while the setting can be changed by the user. */
    public boolean active;

    public IntParam(String name, Viewer owner) {
        setName(name);
    }

    /** Sets the value back to the default. */
    public void reset() {
        value = defaultValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
