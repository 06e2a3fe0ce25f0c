/**
 * What geometry models (GeometryModel) and their displays (Viewer2) have in common.
 */
public interface Base {
}
