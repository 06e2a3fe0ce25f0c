/**
 * Copies of arrays, distances and planes.
 */
public final class ArrayUtil {

    /** A copy whose rows are copies too; the strings are shared. */
    public static String[][] copy(String[][] array) {
        String[][] copy = new String[array.length][];
        for (int i = 0; i < array.length; i++) {
            copy[i] = array[i] == null ? null : array[i].clone();
        }
        return copy;
    }

    /** A copy whose entries are copies too. */
    public static Attribute[] copyArray(Attribute[] array) {
        Attribute[] copy = new Attribute[array.length];
        for (int i = 0; i < array.length; i++) {
            copy[i] = (Attribute) array[i].clone();
        }
        return copy;
    }

    /** True when both points exist and lie within distance of each other. */
    public static boolean intersects(Hierarchy a, Hierarchy b, double distance) {
        return a != null && b != null && Hierarchy.distance(a, b) <= distance;
    }

    /** The plane through point that is normal to the direction of point from the origin. */
    public static Cell planeFromPoint(Hierarchy point) {
        return planeFromPointAndDir(point, point);
    }

    public static Cell planeFromPointAndDir(Hierarchy point, Hierarchy normal) {
        Cell plane = new Cell(4);
        plane.init();
        double length = Math.sqrt(normal.data[0] * normal.data[0] + normal.data[1] * normal.data[1]
                                  + normal.data[2] * normal.data[2]);
        for (int i = 0; i < 3; i++) {
            plane.data[i][2] = normal.data[i] / length;
            plane.data[i][3] = point.data[i];
        }
        return plane;
    }

    public static Cell planeFromThree(Hierarchy a, Hierarchy b, Hierarchy c) {
        Hierarchy normal = Hierarchy.crossProduct(Hierarchy.combine(1.0, b, -1.0, a), Hierarchy.combine(1.0, c, -1.0, a));
        return planeFromPointAndDir(a, normal);
    }
}
