/*
 * Holds a mode key with Fixture.keyDown, clicks or drags on the 300 x 300 canvas, and checks the
 * cube's vertices and elements and the selected pipeline's attribute of marked vertices. at maps a
 * cube vertex through the active view's plane cell to its pixel, so that moves can be compared in
 * screen pixels. clickWith keeps its key down across all its clicks, because the element key joins
 * every vertex clicked while it is held.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

/**
 * The user edits vertices and elements and handles the objects of the scene.
 */
class EditTest {

    private static Point at(Viewer viewer, int vertex) {
        return Fixture.screen(viewer, Fixture.cube(viewer).getNode(vertex));
    }

    private static void clickWith(Viewer viewer, int code, Point... points) {
        Fixture.keyDown(viewer, code, 0);
        for (Point p : points) {
            Fixture.click(viewer, p.x, p.y);
        }
        Fixture.keyUp(viewer, code, 0);
    }

    @Test
    void pickedVertexFollowsTheMouseAndTagModeTakesTheMarkedOnes() {
        Viewer viewer = Fixture.viewer();
        Point p = at(viewer, 7);
        // With P held, dragging vertex 7 by (20, 10) pixels moves its drawn position by the same
        // offset and marks nothing.
        Fixture.dragWith(viewer, KeyEvent.VK_P, p.x, p.y, p.x + 20, p.y + 10);
        assertEquals(new Point(p.x + 20, p.y + 10), at(viewer, 7));
        assertEquals(0, viewer.selectedObjectView.getAttribute().size());

        Point q = at(viewer, 6);
        p = at(viewer, 7);
        clickWith(viewer, KeyEvent.VK_M, p, q);
        // With vertices 7 and 6 marked and tag mode on, a P drag of (-15, 5) moves both marked
        // vertices.
        Fixture.key(viewer, KeyEvent.VK_T, Fixture.SHIFT);
        assertTrue(viewer.tagMode);
        Fixture.dragWith(viewer, KeyEvent.VK_P, p.x, p.y, p.x - 15, p.y + 5);
        assertEquals(new Point(p.x - 15, p.y + 5), at(viewer, 7));
        assertEquals(new Point(q.x - 15, q.y + 5), at(viewer, 6));
    }

    @Test
    void addModeAddsAVertexWhereThereIsNoneAndDragsIt() {
        Viewer viewer = Fixture.viewer();
        String log = Fixture.logOf(() -> clickWith(viewer, KeyEvent.VK_A, new Point(20, 30)));
        // An A click on empty canvas appends vertex 8 at the clicked pixel (20, 30) and logs its
        // index.
        assertEquals(9, Fixture.cube(viewer).getCount());
        assertEquals(new Point(20, 30), at(viewer, 8));
        assertTrue(log.contains("new vertex[8]"));
        assertEquals(Color.black.getRGB(), Fixture.draw(viewer).getRGB(20, 30));

        Fixture.dragWith(viewer, KeyEvent.VK_A, 40, 40, 60, 50);
        // An A drag that starts on empty canvas adds vertex 9 and carries it to the release point
        // (60, 50).
        assertEquals(new Point(60, 50), at(viewer, 9));
        // a click on a vertex takes it instead of adding one
        clickWith(viewer, KeyEvent.VK_A, at(viewer, 9));
        // The count stays 10.
        assertEquals(10, Fixture.cube(viewer).getCount());
    }

    @Test
    void markAndUnmarkVerticesAndElements() {
        Viewer viewer = Fixture.viewer();
        Command pipe = viewer.selectedObjectView;
        Point p = at(viewer, 7);
        clickWith(viewer, KeyEvent.VK_M, p);
        // An M click marks vertex 7, which is then drawn red, and a U click on it clears the mark
        // again.
        assertArrayEquals(new int[] { 7 }, pipe.getAttribute().data);
        assertEquals(Color.red.getRGB(), Fixture.draw(viewer).getRGB(p.x, p.y));
        clickWith(viewer, KeyEvent.VK_U, p);
        assertEquals(0, pipe.getAttribute().size());

        Fixture.dragWith(viewer, KeyEvent.VK_M, 1, 1, 299, 299);
        // A drag from (1, 1) to (299, 299) covers all 8 vertices, so M marks them all and U
        // unmarks them all.
        assertEquals(8, pipe.getAttribute().size());
        Fixture.dragWith(viewer, KeyEvent.VK_U, 1, 1, 299, 299);
        assertEquals(0, pipe.getAttribute().size());

        Point q = at(viewer, 6), middle = new Point((p.x + q.x) / 2, (p.y + q.y) / 2);
        viewer.setCurrentMode(10);
        Fixture.drag(viewer, 1, 1, 299, 299, 0);
        // Point middle lies on the edge from vertex 6 to vertex 7. After a whole-canvas drag in
        // mode 10 it is drawn red, and after one in mode 11 it is drawn black again.
        assertEquals(Color.red.getRGB(), Fixture.draw(viewer).getRGB(middle.x, middle.y));
        viewer.setCurrentMode(11);
        Fixture.drag(viewer, 1, 1, 299, 299, 0);
        assertEquals(Color.black.getRGB(), Fixture.draw(viewer).getRGB(middle.x, middle.y));
    }

    @Test
    void highlightFollowsTheMouse() {
        Viewer viewer = Fixture.viewer();
        Fixture.key(viewer, KeyEvent.VK_M, Fixture.SHIFT);
        // Shift+M turns highlighting on.
        assertTrue(viewer.isHighlighting());
        Point p = at(viewer, 7);
        viewer.mouseMoved(Fixture.mouse(viewer, MouseEvent.MOUSE_MOVED, p.x, p.y, 0));
        assertEquals(7, viewer.hoverIndex);
        // hoverIndex follows the vertex under the mouse, and vertex 7 gets a red highlight 4
        // pixels to its left. Moving over empty canvas resets hoverIndex to -1 and marks nothing.
        assertEquals(Color.red.getRGB(), Fixture.draw(viewer).getRGB(p.x - 4, p.y));
        viewer.mouseMoved(Fixture.mouse(viewer, MouseEvent.MOUSE_MOVED, 10, 10, 0));
        assertEquals(-1, viewer.hoverIndex);
        assertEquals(0, viewer.selectedObjectView.getAttribute().size());
    }

    @Test
    void elementKeyJoinsTheClickedVertices() {
        Viewer viewer = Fixture.viewer();
        clickWith(viewer, KeyEvent.VK_E, at(viewer, 0), at(viewer, 7), at(viewer, 4));
        Box cube = Fixture.cube(viewer);
        assertEquals(7, cube.numElements);
        // The three clicked vertices become element 6 in click order, after the cube's 6 faces,
        // and the marks are cleared afterwards.
        assertArrayEquals(new int[] { 0, 7, 4 }, cube.getAttribute(6).data);
        assertEquals(0, viewer.selectedObjectView.getAttribute().size());
        // one vertex is no element
        clickWith(viewer, KeyEvent.VK_E, at(viewer, 1));
        assertEquals(7, cube.numElements);
    }

    @Test
    void reflectionCopiesJoinTheScene() {
        Viewer viewer = Fixture.viewer();
        clickWith(viewer, KeyEvent.VK_M, at(viewer, 7));
        Fixture.key(viewer, KeyEvent.VK_D, 0);
        GeometryModel[] objects = viewer.getAllObjects();
        assertEquals(2, objects.length);
        // One marked vertex is enough for a reflection. The copy is named after the cube and added
        // last, and the marks are cleared.
        assertEquals("Reflection(0) of Cube", objects[1].getLabel());
        assertEquals(0, viewer.selectedObjectView.getAttribute().size());
        // no marked vertex, or four, give no plane
        Fixture.key(viewer, KeyEvent.VK_D, 0);
        clickWith(viewer, KeyEvent.VK_M, at(viewer, 0), at(viewer, 1), at(viewer, 2), at(viewer, 4));
        Fixture.key(viewer, KeyEvent.VK_D, 0);
        assertEquals(2, viewer.getAllObjects().length);
        // three give the plane through them; the copy is not open, so only the cube is copied
        clickWith(viewer, KeyEvent.VK_M, at(viewer, 0), at(viewer, 1), at(viewer, 2));
        Fixture.key(viewer, KeyEvent.VK_D, 0);
        objects = viewer.getAllObjects();
        assertEquals(3, objects.length);
        assertEquals("Reflection(0) of Cube", objects[2].getLabel());
    }

    @Test
    void objectsAreAddedSelectedCycledAndRemoved() {
        Viewer viewer = Fixture.viewer();
        Box cube = Fixture.cube(viewer);
        Box second = Main.createCube();
        second.setName("Second");
        assertTrue(viewer.addObject(second));
        // Adding a second ordinary object keeps the first one selected, since Scene.addCommand
        // only selects the first.
        assertSame(cube, viewer.getSelectedObject());
        assertTrue(viewer.selectObject(second));
        assertEquals("Second", viewer.title);
        Fixture.key(viewer, KeyEvent.VK_TAB, Fixture.CTRL);
        // Ctrl+Tab cycles the selection back to the cube, and the title follows it.
        assertEquals("Cube", viewer.title);

        assertTrue(viewer.removeObjectSafe(cube));
        assertFalse(viewer.isContained(cube));
        assertFalse(cube.containsDisplay(viewer));
        // Removing the selected cube detaches it from the viewer and moves the selection to the
        // first ordinary pipeline left.
        assertSame(second, viewer.getSelectedObject());
        assertEquals("Second", viewer.title);
        // A second removal finds nothing and returns false.
        assertFalse(viewer.removeObjectSafe(cube));

        viewer.setModel(1, second);
        // Flag 1 takes "Second" out of the ordinary pipelines, so Scene.count drops to 0. Flag 0
        // restores it to 1.
        assertEquals(0, viewer.scene.count);
        viewer.setObjectFlag(0, second);
        assertEquals(1, viewer.scene.count);
    }
}
