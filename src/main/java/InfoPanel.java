import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A panel that shows information about a viewer.
 */
public class InfoPanel extends Panel {

    /**
     * Draws a dark grey border of the given width along the inside of rect.
     */
    public static void drawBorder(Graphics g, int width, Rectangle rect) {
        g.setColor(Color.darkGray);
        for (int i = 0; i < width; i++) {
            g.drawRect(rect.x + i, rect.y + i, rect.width - 1 - 2 * i, rect.height - 1 - 2 * i);
        }
    }
}
