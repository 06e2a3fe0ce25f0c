/*
 * Drives a viewer through Fixture's key and mouse events and checks the bounding box, coordinate
 * frame and axes, the display options and the controller. Most tests use Fixture.viewer, a 300 x
 * 300 canvas with Main's cube selected, and read results from viewer fields or from an image drawn
 * by paintScene. The preview and controller tests use Fixture.started instead, because they need
 * the window Main shows. Several Shift keys toggle, so a second press takes away what the first
 * one added.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auxiliary objects, display options and the controller.
 */
class DisplayTest {

    @AfterEach
    void closeWindows() {
        // Each test's windows are disposed here, so the frame count in the controller test starts
        // from none.
        Fixture.closeAll();
    }

    @Test
    void boundingBoxFollowsTheSelectedObject() {
        Viewer viewer = Fixture.viewer();
        Fixture.key(viewer, KeyEvent.VK_B, Fixture.SHIFT);
        // Shift+B adds a box named "bndbox", whose node 0 and node 6 hold the lower and upper
        // corners of the selected cube.
        Box box = (Box) viewer.sceneObjects.get("bndbox");
        assertArrayEquals(new double[] { -1, -1, -1 }, box.getNode(0).data);
        assertArrayEquals(new double[] { 1, 1, 1 }, box.getNode(6).data);
        assertEquals(6, box.numElements);
        // Only one object counts as visible here, so the added box is not among the visible
        // objects.
        assertEquals(1, viewer.getVisibleObjects().length);

        viewer.selectedObjectView.setVertex(7, new Hierarchy(2, 2, 2));
        // Moving vertex 7 to (2, 2, 2) and updating the cube moves the box's upper corner with it.
        Fixture.cube(viewer).update(null);
        assertArrayEquals(new double[] { 2, 2, 2 }, box.getNode(6).data);

        Fixture.key(viewer, KeyEvent.VK_B, Fixture.SHIFT);
        assertFalse(viewer.isContained(box));
        // The second Shift+B removes the box and leaves the cube selected.
        assertSame(Fixture.cube(viewer), viewer.getSelectedObject());
    }

    @Test
    void coordinateFrameHasOneLabelledEdgePerAxis() {
        Viewer viewer = Fixture.viewer();
        Fixture.key(viewer, KeyEvent.VK_F, Fixture.SHIFT);
        // Shift+F adds coordFrame with 4 nodes and 3 elements. Element 2 joins node 0 to node 3,
        // the tip labelled "Z" at (0, 0, 1).
        Box frame = viewer.coordFrame;
        assertTrue(viewer.isContained(frame));
        assertEquals(4, frame.getCount());
        assertEquals(3, frame.numElements);
        assertArrayEquals(new double[] { 0, 0, 1 }, frame.getNode(3).data);
        assertEquals("Z", frame.getNode(3).label);
        assertArrayEquals(new int[] { 0, 3 }, frame.getAttribute(2).data);
        assertArrayEquals(new int[] { 100, 100 }, viewer.scene.getCommand(frame).position);
        // The frame's pipeline sits at pixel (100, 100), and the canvas is black at that pixel.
        assertEquals(Color.black.getRGB(), Fixture.draw(viewer).getRGB(100, 100));
        Fixture.key(viewer, KeyEvent.VK_F, Fixture.SHIFT);
        assertFalse(viewer.isContained(frame));
    }

    @Test
    void axesAndSubViewsHearViewChanges() {
        Viewer viewer = Fixture.viewer();
        Vector<String> heard = new Vector<>();
        // The anonymous sub-view records which hook ran and whether the selection it was given
        // belongs to the active view.
        viewer.addSubView(new SubView(3) {
            public void onChange(Selection selection) {
                heard.add("change " + (selection.document == viewer.activeView));
            }

            public void onDrag(Selection selection) {
                heard.add("drag " + (selection.document == viewer.activeView));
            }
        });
        // A plain F reaches onChange. The drag below reaches onDrag, and it is enough that any of
        // its events did so.
        Fixture.key(viewer, KeyEvent.VK_F, 0);
        assertEquals("change true", heard.lastElement());
        Fixture.drag(viewer, 150, 150, 170, 160, 0);
        assertTrue(heard.contains("drag true"));

        Fixture.key(viewer, KeyEvent.VK_X, Fixture.SHIFT);
        assertTrue(viewer.hasAxes());
        AxisLine x = (AxisLine) viewer.sceneObjects.get("axes frame_0");
        assertTrue(viewer.isContained(x) && viewer.isContained(viewer.axesObject));
        // Axis 0 runs from the cube's lower corner (-1, -1, -1) along x to the upper x of 1.
        assertArrayEquals(new double[] { -1, -1, -1 }, x.getNode(0).data);
        assertArrayEquals(new double[] { 1, -1, -1 }, x.getNode(1).data);
        viewer.selectedObjectView.setVertex(7, new Hierarchy(3, 1, 1));
        Fixture.cube(viewer).update(null);
        Fixture.key(viewer, KeyEvent.VK_C, 0);
        // After vertex 7 moves to x = 3 and C is pressed, the axis is laid again and ends at (3,
        // -1, -1).
        assertArrayEquals(new double[] { 3, -1, -1 }, x.getNode(1).data);
        Fixture.key(viewer, KeyEvent.VK_X, Fixture.SHIFT);
        assertFalse(viewer.isContained(x));
    }

    @Test
    void displayOptionsShowOnTheCanvas(@TempDir File dir) throws Exception {
        Viewer viewer = Fixture.viewer();
        BufferedImage plain = Fixture.draw(viewer);
        Fixture.key(viewer, KeyEvent.VK_L, Fixture.SHIFT);
        // With Shift+L on, the corner pixel is light grey.
        assertEquals(Color.lightGray.getRGB(), Fixture.draw(viewer).getRGB(0, 0));
        Fixture.key(viewer, KeyEvent.VK_R, Fixture.SHIFT);
        assertTrue(viewer.isVersionShown());
        // Showing the version changes at least one pixel compared with the plain drawing.
        assertFalse(Arrays.equals(pixels(plain), pixels(Fixture.draw(viewer))));
        Fixture.key(viewer, KeyEvent.VK_R, Fixture.SHIFT);
        Fixture.key(viewer, KeyEvent.VK_L, Fixture.SHIFT);

        Fixture.key(viewer, KeyEvent.VK_Z, Fixture.SHIFT);
        // The next three keys set the z-buffered mode, viewer flag 256 and rectangle picking.
        assertTrue(viewer.isZBuffered());
        Fixture.key(viewer, KeyEvent.VK_H, 0);
        assertTrue(viewer.hasFlag(256));
        Fixture.key(viewer, KeyEvent.VK_Y, Fixture.SHIFT);
        assertTrue(viewer.rectPicking);


        File file = new File(dir, "background.png");
        BufferedImage yellow = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        yellow.getGraphics().setColor(Color.yellow);
        yellow.getGraphics().fillRect(0, 0, 20, 20);
        ImageIO.write(yellow, "png", file);
        // Setting the title to an image file's path makes it the background image. The image loads
        // in the background, so the MediaTracker waits for it before anything is drawn.
        viewer.setTitle(file.getPath());
        MediaTracker tracker = new MediaTracker(viewer);
        tracker.addImage(viewer.backgroundImage, 0);
        tracker.waitForAll();
        assertTrue(viewer.isBackgroundImageShown());
        // Pixel (141, 141) is compared with the image's own pixel (0, 0).
        assertEquals(yellow.getRGB(0, 0), Fixture.draw(viewer).getRGB(141, 141));
        Fixture.key(viewer, KeyEvent.VK_I, Fixture.SHIFT);
        assertFalse(viewer.isBackgroundImageShown());
    }

    @Test
    void previewDownsamplesTheShownCanvas() {
        Viewer viewer = Fixture.started();
        Point p = Fixture.screen(viewer, Fixture.cube(viewer).getNode(0));
        Fixture.key(viewer, KeyEvent.VK_S, Fixture.SHIFT);
        assertEquals(2, viewer.quality);
        // The window's preview is filled in later by the event queue, so waitFor polls until pixel
        // (20, 20) is light grey and the pixel of cube vertex 0 is not.
        assertTrue(Fixture.waitFor(() -> pixel(viewer, 20, 20) == Color.lightGray.getRGB() && pixel(viewer, p.x, p.y) != Color.lightGray.getRGB()));
    }

    @Test
    void controllerHearsSelectionPressAndMenu() {
        Viewer viewer = Fixture.started();
        Vector<String> heard = new Vector<>();
        // The controller records each callback, and the test checks their order.
        viewer.controller = new GeometryListener() {
            public void onUpdate(GeometryModel model) {
                heard.add(model.getLabel());
            }

            public boolean isDisplayRegistered(Viewer2 display) {
                heard.add("press");
                return false;
            }

            public void openDisplay() {
                heard.add("display");
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }
        };
        viewer.selectObject(Fixture.cube(viewer));
        Fixture.click(viewer, 10, 10);
        Fixture.popup(viewer);
        viewer.actionPerformed(new ActionEvent(viewer.menuItems[4], ActionEvent.ACTION_PERFORMED, ""));
        // Selecting gives the label "Cube", the click gives "press", and menu item 4 from the
        // popup gives "display".
        assertEquals(Arrays.asList("Cube", "press", "display"), heard);
        // The overridden openDisplay opens no window, so only Main's frame remains.
        assertEquals(1, Fixture.frames().size());
    }

    /** The pixel at (x, y) of the canvas's downsampled preview. */
    private static int pixel(Viewer viewer, int x, int y) {
        // The preview is row-major with viewWidth entries per row: (x, y) = (20, 20) reads index
        // 20 * viewWidth + 20.
        return viewer.displayPixels.data[y * viewer.viewWidth + x];
    }

    private static int[] pixels(BufferedImage image) {
        // Reads every ARGB value row by row into one array, so Arrays.equals can compare two
        // drawings.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
