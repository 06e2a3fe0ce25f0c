import java.io.Serializable;
import java.util.Arrays;

/**
 * A vector of ints: the vertex indices of an element, a group of picked vertices, coefficients or
 * pixels. Its size is the length of data.
 */
public class Attribute implements Cloneable, Serializable {

    public int[] data;

    public Attribute() {
        this(0);
    }

    public Attribute(int size) {
        data = new int[size];
    }

    /**
     * Returns count entries: those of old, which may be null, and new ones of the given size.
     */
    public static Attribute[] realloc(Attribute[] old, int count, int size) {
        Attribute[] array = new Attribute[count];
        for (int i = 0; i < count; i++) {
            array[i] = (old != null && i < old.length) ? old[i] : new Attribute(size);
        }
        return array;
    }

    public int size() {
        return data.length;
    }

    public int getSize() {
        return size();
    }

    public int get(int index) {
        return data[index];
    }

    public int[] getValues() {
        return data.clone();
    }

    /** Appends value. */
    public void add(int value) {
        data = Arrays.copyOf(data, data.length + 1);
        data[data.length - 1] = value;
    }

    /** Appends index unless it is present already. */
    public void addIndex(int index) {
        for (int value : data) {
            if (value == index) {
                return;
            }
        }
        add(index);
    }

    /** Replaces the values, and the size with them. */
    public void set(int... values) {
        data = values.clone();
    }

    /** Sets entry index, growing the vector when it is too short. */
    public void setValue(int index, int value) {
        if (index >= data.length) {
            data = Arrays.copyOf(data, index + 1);
        }
        data[index] = value;
    }

    public void fill(int value) {
        Arrays.fill(data, value);
    }

    public Object clone() {
        try {
            Attribute copy = (Attribute) super.clone();
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
