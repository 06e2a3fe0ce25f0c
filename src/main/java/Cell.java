import java.io.Serializable;

/**
 * A square matrix of size n, a transform in homogeneous coordinates when n is the dimension plus
 * one. A plane (ArrayUtil) is a Cell whose column n-2 holds its unit normal and column n-1 a
 * point on it.
 */
public class Cell implements Cloneable, Serializable {

    public double[][] data;

    /** A zero matrix of size n. */
    public Cell(int n) {
        data = new double[n][n];
    }

    public static Cell copyOf(Cell cell) {
        return (Cell) cell.clone();
    }

    public int getLength() {
        return data.length;
    }

    /** Becomes the identity. */
    public void init() {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data.length; j++) {
                data[i][j] = i == j ? 1.0 : 0.0;
            }
        }
    }

    /** Takes the values, and the size, of cell. */
    public void assign(Cell cell) {
        data = copyOf(cell).data;
    }

    public void setRoot(Cell cell) {
        assign(cell);
    }

    public void scale(double factor) {
        for (double[] row : data) {
            for (int j = 0; j < row.length; j++) {
                row[j] *= factor;
            }
        }
    }

    /**
     * The signed distance of the plane this cell holds from the origin: its normal, column n-2,
     * times its point, column n-1.
     */
    public double getOffset() {
        int n = data.length;
        double offset = 0.0;
        for (int i = 0; i < n - 1; i++) {
            offset += data[i][n - 2] * data[i][n - 1];
        }
        return offset;
    }

    public Object clone() {
        try {
            Cell copy = (Cell) super.clone();
            copy.data = new double[data.length][];
            for (int i = 0; i < data.length; i++) {
                copy.data[i] = data[i].clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
