import java.io.Serializable;

/**
 * A node of the structure a geometry belongs to, kept in PgGeometry.context.
 */
public class Node implements Serializable {
}
