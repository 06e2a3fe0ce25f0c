import java.io.Serializable;

/**
 * Base of the named items: geometries, their display pipelines, parameters and article data.
 */
public class ItemBase implements Base, Cloneable, Serializable {

    public String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, or "" when there is none, so that a label can always be compared.
     */
    public String getLabel() {
        return name == null ? "" : name;
    }

    /**
     * Brings the item back to its initial state; subclasses add their own part in onReset.
     */
    public void reset() {
        onReset();
    }

    public void onReset() {
    }

    /**
     * Tells the item that arg has changed; true when the change was taken.
     */
    public boolean update(Object arg) {
        return true;
    }

    /**
     * A shallow copy, or null when copying fails.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        return "\t ******* ItemBase ***********\n\t name = " + name + "\n";
    }
}
