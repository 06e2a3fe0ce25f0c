import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * A viewer of 300 x 300 pixels, or the one Main shows in its window, and the key and mouse events
 * a user sends it.
 */
final class Fixture {

    static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
    static final int CTRL = InputEvent.CTRL_DOWN_MASK;

    /** The viewer of Main, sized as a shown canvas is, with the mouse inside it. */
    static Viewer viewer() {
        Viewer viewer = new Viewer(null, null);
        viewer.setSize(300, 300);
        viewer.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
        viewer.mouseInside = true;
        viewer.addObject(Main.createCube());
        return viewer;
    }

    /** The viewer that Main starts in its window, once the window shows it. */
    static Viewer started() {
        Main.main(new String[0]);
        Viewer viewer = (Viewer) frames().lastElement().getComponent(0);
        waitFor(() -> viewer.displayImage != null);
        return viewer;
    }

    /** The windows that are open. */
    static Vector<Frame> frames() {
        Vector<Frame> open = new Vector<>();
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable()) {
                open.add(frame);
            }
        }
        return open;
    }

    static void closeAll() {
        for (Frame frame : frames()) {
            frame.dispose();
        }
    }

    /** Waits up to five seconds for the window system and the event queue to make done true. */
    static boolean waitFor(BooleanSupplier done) {
        try {
            for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
                Thread.sleep(50);
                EventQueue.invokeAndWait(() -> { });
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return done.getAsBoolean();
    }

    /** The right button press that opens the popup menu. */
    static void popup(Viewer viewer) {
        viewer.mousePressed(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 100, 100, 1, true, MouseEvent.BUTTON3));
    }

    static Box cube(Viewer viewer) {
        return (Box) viewer.getSelectedObject();
    }

    static BufferedImage draw(Viewer viewer) {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        viewer.paintScene(image.getGraphics());
        return image;
    }

    /** The pixel that point is drawn at. */
    static Point screen(Viewer viewer, Hierarchy point) {
        Hierarchy p = Hierarchy.copy(point);
        p.transformBy(viewer.activeView.planeCell);
        return new Point((int) Math.round(p.data[0]), (int) Math.round(p.data[1]));
    }

    static void keyDown(Viewer viewer, int code, int modifiers) {
        viewer.keyPressed(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void keyUp(Viewer viewer, int code, int modifiers) {
        viewer.keyReleased(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void key(Viewer viewer, int code, int modifiers) {
        keyDown(viewer, code, modifiers);
        keyUp(viewer, code, modifiers);
    }

    static MouseEvent mouse(Viewer viewer, int id, int x, int y, int modifiers) {
        return new MouseEvent(viewer, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1);
    }

    static void click(Viewer viewer, int x, int y) {
        viewer.mousePressed(mouse(viewer, MouseEvent.MOUSE_PRESSED, x, y, 0));
        viewer.mouseReleased(mouse(viewer, MouseEvent.MOUSE_RELEASED, x, y, 0));
    }

    /** Presses at (x0, y0), drags to (x1, y1) and releases there; the first drag event only waits. */
    static void drag(Viewer viewer, int x0, int y0, int x1, int y1, int modifiers) {
        viewer.mousePressed(mouse(viewer, MouseEvent.MOUSE_PRESSED, x0, y0, modifiers));
        viewer.mouseDragged(mouse(viewer, MouseEvent.MOUSE_DRAGGED, x0, y0, modifiers));
        viewer.mouseDragged(mouse(viewer, MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers));
        viewer.mouseReleased(mouse(viewer, MouseEvent.MOUSE_RELEASED, x1, y1, modifiers));
    }

    /** Holds key while dragging, as the mouse modes are used. */
    static void dragWith(Viewer viewer, int code, int x0, int y0, int x1, int y1) {
        keyDown(viewer, code, 0);
        drag(viewer, x0, y0, x1, y1, 0);
        keyUp(viewer, code, 0);
    }

    /** What action prints to the console. */
    static String logOf(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }
}
