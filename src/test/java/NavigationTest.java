/*
 * Drives a fresh Viewer from Fixture through mouse drags, drags with a key held, key presses and
 * clicks, then checks where cube corners land on screen, which pixels are drawn, and the view's
 * rotation, scale and radius. Each test builds its own viewer, so no view state carries over
 * between tests. Screen positions are compared with (150,150), the point to which the active
 * view's root node projects at the start, so a shift there means the content moved rather than
 * turned.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/**
 * The viewer shows the cube and the user moves the view.
 */
class NavigationTest {

    @Test
    void showsTheCubeWithBorderAndTitle() {
        Viewer viewer = Fixture.viewer();
        BufferedImage image = Fixture.draw(viewer);
        assertEquals("Cube", viewer.title);
        // All eight corner nodes of the cube must be painted black at their projected points, so
        // each one is both drawn and inside the canvas.
        for (int i = 0; i < 8; i++) {
            Point p = Fixture.screen(viewer, Fixture.cube(viewer).getNode(i));
            assertEquals(Color.black.getRGB(), image.getRGB(p.x, p.y), "vertex " + i);
        }
        // The corner pixel (0,0) must be the dark gray border, and (5,5), just inside it, the
        // light gray background.
        assertEquals(Color.lightGray.getRGB(), image.getRGB(5, 5));
        assertEquals(Color.darkGray.getRGB(), image.getRGB(0, 0));
    }

    @Test
    void dragOrbitsAboutTheRotationCentreAndShiftKeepsOneAxis() {
        Viewer viewer = Fixture.viewer();
        Hierarchy corner = Fixture.cube(viewer).getNode(1);
        Point before = Fixture.screen(viewer, corner);
        Fixture.drag(viewer, 150, 150, 190, 170, 0);
        assertNotEquals(before, Fixture.screen(viewer, corner));
        // The root node stays at (150,150) after the drag, so the plain drag turns the view about
        // that point instead of shifting it.
        assertEquals(new Point(150, 150), Fixture.screen(viewer, viewer.activeView.getRootNode()));

        // Row 1 of the rotation matrix is saved before the shift drag and must come back unchanged
        // to within 1e-12, while the corner still moves.
        double[] up = viewer.activeView.rotationCell.data[1].clone();
        before = Fixture.screen(viewer, corner);
        Fixture.drag(viewer, 150, 150, 190, 160, Fixture.SHIFT);
        assertArrayEquals(up, viewer.activeView.rotationCell.data[1], 1e-12);
        assertNotEquals(before, Fixture.screen(viewer, corner));
    }

    @Test
    void scaleModeZoomsWhileTheKeyIsHeld() {
        Viewer viewer = Fixture.viewer();
        // Holding S and dragging upward (y from 150 to 120) raises the scale above 1, and dragging
        // downward (y to 200) lowers it below 1.
        Fixture.dragWith(viewer, KeyEvent.VK_S, 150, 150, 150, 120);
        assertTrue(viewer.getScale() > 1.0);
        // After the key is released the mode is back to 0, so scale mode lasts only while S is
        // held.
        assertEquals(0, viewer.mode);
        Fixture.dragWith(viewer, KeyEvent.VK_S, 150, 150, 150, 200);
        assertTrue(viewer.getScale() < 1.0);
    }

    @Test
    void translateMovesTheContentWithTheMouseAndAlongTheViewAxis() {
        Viewer viewer = Fixture.viewer();
        Hierarchy corner = Fixture.cube(viewer).getNode(7);
        Point before = Fixture.screen(viewer, corner);
        Fixture.dragWith(viewer, KeyEvent.VK_T, 150, 150, 180, 140);
        // With T held, the corner shifts by exactly the drag offset: (180-150, 140-150) gives
        // (+30, -10) pixels.
        assertEquals(new Point(before.x + 30, before.y - 10), Fixture.screen(viewer, corner));

        double radius = viewer.getRadius();
        // With Z held, a 20-pixel upward drag must make the radius smaller.
        Fixture.dragWith(viewer, KeyEvent.VK_Z, 150, 150, 150, 130);
        assertTrue(viewer.getRadius() < radius);
    }

    @Test
    void zoomRectangleCentresAndFitsItsDiagonal() {
        Viewer viewer = Fixture.viewer();
        // The two drag corners, (100,100) and (160,140), are mapped through the view cell, so the
        // expected radius and centre are worked out in the same space as the scene.
        Hierarchy a = new Hierarchy(100, 100, 0, 1), b = new Hierarchy(160, 140, 0, 1);
        a.transformBy(viewer.activeView.viewCell);
        b.transformBy(viewer.activeView.viewCell);
        Fixture.dragWith(viewer, KeyEvent.VK_X, 100, 100, 160, 140);
        assertEquals(Hierarchy.distance(a, b), viewer.getRadius(), 1e-9);
        // The midpoint of the mapped corners, which is screen point (130,120), must move to
        // (150,150), and the radius must equal the full diagonal between the corners.
        assertEquals(new Point(150, 150), Fixture.screen(viewer, Hierarchy.combine(0.5, a, 0.5, b)));
    }

    @Test
    void recentreFitAndReset() {
        Viewer viewer = Fixture.viewer();
        // The rotation is copied before anything moves, so that after R the first row can be
        // compared with its starting value.
        double[][] start = Cell.copyOf(viewer.activeView.rotationCell).data;
        Hierarchy origin = new Hierarchy(3);
        Fixture.dragWith(viewer, KeyEvent.VK_T, 150, 150, 200, 150);
        Fixture.key(viewer, KeyEvent.VK_C, 0);
        // After a 50-pixel translate, C must bring the scene origin back to (150,150).
        assertEquals(new Point(150, 150), Fixture.screen(viewer, origin));

        Fixture.dragWith(viewer, KeyEvent.VK_S, 150, 150, 150, 100);
        Fixture.key(viewer, KeyEvent.VK_F, 0);
        // F undoes the earlier zoom: the scale goes back to exactly 1 and the radius to 2*sqrt(3),
        // about 3.464.
        assertEquals(1.0, viewer.getScale());
        assertEquals(2 * Math.sqrt(3), viewer.getRadius(), 1e-9);

        Fixture.drag(viewer, 150, 150, 200, 200, 0);
        // Shift+B turns the bounding box on. R must then hide it, remove the "bndbox" scene object
        // and restore the rotation changed by the drag.
        Fixture.key(viewer, KeyEvent.VK_B, Fixture.SHIFT);
        assertTrue(viewer.isBoundingBoxShown());
        Fixture.key(viewer, KeyEvent.VK_R, 0);
        assertFalse(viewer.isBoundingBoxShown());
        assertFalse(viewer.sceneObjects.containsKey("bndbox"));
        assertArrayEquals(start[0], viewer.activeView.rotationCell.data[0], 1e-12);
    }

    @Test
    void autoRotationTurnsUntilStopped() throws Exception {
        Viewer viewer = Fixture.viewer();
        Fixture.key(viewer, KeyEvent.VK_W, 0);
        // The thread is kept in a local variable because the viewer's field may be changed once
        // rotation stops, and the test still needs the thread to join it.
        Thread thread = viewer.autoRotateThread;
        assertNotNull(thread);
        double[] row = viewer.activeView.rotationCell.data[0].clone();
        // The test depends on timing: within 300 ms the rotating thread must have changed the
        // matrix at least once.
        Thread.sleep(300);
        assertNotEquals(row[0], viewer.activeView.rotationCell.data[0][0]);
        Fixture.key(viewer, KeyEvent.VK_Q, 0);
        thread.join(1000);
        assertFalse(thread.isAlive());
        // After Q and a successful join, the matrix must stay exactly equal over 100 ms, with no
        // tolerance, so no step may happen after the stop.
        row = viewer.activeView.rotationCell.data[0].clone();
        Thread.sleep(100);
        assertArrayEquals(row, viewer.activeView.rotationCell.data[0]);

        Fixture.key(viewer, KeyEvent.VK_W, 0);
        // A mouse click also stops auto-rotation and clears the thread field to null.
        Fixture.click(viewer, 10, 10);
        assertNull(viewer.autoRotateThread);
    }

    @Test
    void projectionsBecomeTheActiveView() {
        Viewer viewer = Fixture.viewer();
        double radius = viewer.getRadius();
        // Object 2 does not exist until isVisible(2) is called; that call creates it and makes its
        // section the active view.
        assertFalse(viewer.hasObject(2));
        assertTrue(viewer.isVisible(2));
        assertTrue(viewer.hasObject(2));
        assertSame(viewer.getSection(2), viewer.activeView);
        assertEquals(2, viewer.getActiveViewIndex());
        // The new view takes over the previous radius and starts at scale 1.
        assertEquals(radius, viewer.getRadius());
        assertEquals(1.0, viewer.getScale());
        Box cube = Fixture.cube(viewer);
        // X-Z: z points up, y points away from the viewer
        Point top = Fixture.screen(viewer, cube.getNode(7)), bottom = Fixture.screen(viewer, cube.getNode(3));
        assertEquals(top.x, bottom.x);
        assertTrue(top.y < bottom.y);
        // Nodes 7 and 5 land on the same screen point, as the y axis points straight away from the
        // viewer in this projection.
        assertEquals(top, Fixture.screen(viewer, cube.getNode(5)));
        assertEquals(Color.black.getRGB(), Fixture.draw(viewer).getRGB(top.x, top.y));
        // the projections do not turn
        Fixture.drag(viewer, 150, 150, 190, 170, 0);
        assertEquals(top, Fixture.screen(viewer, cube.getNode(7)));
        // Index 4 is reported as not visible once projection 2 is active.
        assertFalse(viewer.isVisible(4));
    }
}
