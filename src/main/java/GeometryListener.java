/*
 * A key listener whose extra callbacks all have defaults: the label is null, every boolean query
 * returns false, and the update, reset and open-display hooks do nothing.
 */
import java.awt.event.KeyListener;

public interface GeometryListener extends KeyListener {

    default String getLabel() {
        return null;
    }

    default void onUpdate(GeometryModel model) {
    }

    default boolean acceptDisplay(Viewer2 viewer2) {
        return false;
    }

    default boolean isDisplayRegistered(Viewer2 viewer2) {
        return false;
    }

    default void reset() {
    }

    default boolean canRemoveDisplay(Viewer2 viewer2) {
        return false;
    }

    default boolean isKeyHandled(int key) {
        return false;
    }

    default void openDisplay() {
    }
}
