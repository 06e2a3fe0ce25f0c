/*
 * Holds one named colour setting, which getColor returns as last given to setColor, or null before
 * that.
 */
import java.awt.Color;

/**
 * A colour setting of a viewer.
 */
public class ColorParam extends ItemBase {

    public Color color;

    public ColorParam(String name, Viewer owner) {
        setName(name);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
