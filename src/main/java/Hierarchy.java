import java.io.Serializable;
import java.util.Arrays;

/**
 * A vector of doubles: a vertex, a point or a direction. A point given in homogeneous coordinates
 * carries w as its last entry. The label names a vertex, as the axes of a coordinate frame.
 */
public class Hierarchy implements Cloneable, Serializable {

    public double[] data;
    public String label;

    /** The reference point that relateTo measures a move from. */
    public Hierarchy linked;

    public Hierarchy(int length) {
        data = new double[length];
    }

    public Hierarchy(double x, double y, double z) {
        data = new double[] { x, y, z };
    }

    public Hierarchy(double x, double y, double z, double w) {
        data = new double[] { x, y, z, w };
    }

    /** Returns a copy of vector. */
    public static Hierarchy copy(Hierarchy vector) {
        return (Hierarchy) vector.clone();
    }

    /**
     * Returns count vectors: those of old, which may be null, and new ones of the given length.
     */
    public static Hierarchy[] createArray(Hierarchy[] old, int count, int length) {
        Hierarchy[] array = new Hierarchy[count];
        for (int i = 0; i < count; i++) {
            array[i] = (old != null && i < old.length) ? old[i] : new Hierarchy(length);
        }
        return array;
    }

    /** Returns s*a + t*b. */
    public static Hierarchy combine(double s, Hierarchy a, double t, Hierarchy b) {
        Hierarchy sum = new Hierarchy(a.data.length);
        sum.setMidpoint(s, a, t, b);
        return sum;
    }

    public static double distance(Hierarchy a, Hierarchy b) {
        double sum = 0.0;
        for (int i = 0; i < Math.min(a.data.length, b.data.length); i++) {
            sum += (a.data[i] - b.data[i]) * (a.data[i] - b.data[i]);
        }
        return Math.sqrt(sum);
    }

    /** The cross product of the first three coordinates of a and b. */
    public static Hierarchy crossProduct(Hierarchy a, Hierarchy b) {
        double[] u = a.data, v = b.data;
        return new Hierarchy(u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]);
    }

    public double getCoord(int index) {
        return data[index];
    }

    /** Takes the values, and the length, of vector. */
    public void set(Hierarchy vector) {
        data = vector.data.clone();
    }

    public void set(double x, double y, double z, double w) {
        data = new double[] { x, y, z, w };
    }

    /** Changes the length, keeping the leading values. */
    public void setDimension(int length) {
        data = Arrays.copyOf(data, length);
    }

    /** Becomes length times the unit vector of the given axis. */
    public void setAxis(int axis, double length) {
        Arrays.fill(data, 0.0);
        data[axis] = length;
    }

    public void add(Hierarchy vector) {
        for (int i = 0; i < Math.min(data.length, vector.data.length); i++) {
            data[i] += vector.data[i];
        }
    }

    public void multiply(double factor) {
        for (int i = 0; i < data.length; i++) {
            data[i] *= factor;
        }
    }

    /** Becomes s*a + t*b. */
    public void setMidpoint(double s, Hierarchy a, double t, Hierarchy b) {
        for (int i = 0; i < data.length; i++) {
            data[i] = s * a.data[i] + t * b.data[i];
        }
    }

    /** Becomes a + t*b. */
    public void interpolate(Hierarchy a, double t, Hierarchy b) {
        setMidpoint(1.0, a, t, b);
    }

    /**
     * Becomes matrix times this vector. A vector shorter than the matrix is taken in homogeneous
     * coordinates, its missing entries 0 and the last one 1, and keeps its length.
     */
    public void transformBy(Cell matrix) {
        int n = matrix.getLength();
        double[] x = new double[n];
        for (int j = 0; j < n; j++) {
            x[j] = j < data.length ? data[j] : (j == n - 1 ? 1.0 : 0.0);
        }
        for (int i = 0; i < Math.min(n, data.length); i++) {
            double sum = 0.0;
            for (int j = 0; j < n; j++) {
                sum += matrix.data[i][j] * x[j];
            }
            data[i] = sum;
        }
    }

    /** Keeps a copy of point, the reference that relateTo measures from. */
    public void setLinked(Hierarchy point) {
        linked = copy(point);
    }

    /** Moves this vector by the difference between point and the point linked to it. */
    public void relateTo(Hierarchy point) {
        for (int i = 0; i < Math.min(data.length, point.data.length); i++) {
            data[i] += point.data[i] - point.linked.data[i];
        }
    }

    public Object clone() {
        try {
            Hierarchy copy = (Hierarchy) super.clone();
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
