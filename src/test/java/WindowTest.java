/*
 * Starts the application window through Fixture and checks its title, that changing the width and
 * height parameters resizes the canvas, and that popup menu items change the mode and open and
 * close extra displays. Windows are closed after every test so that frames left by one test do not
 * raise the frame count another test expects.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The window that Main opens, its size parameters and its popup menu.
 */
class WindowTest {

    @AfterEach
    void closeWindows() {
        // Without this, a display opened by one test would make the two-frame count in the popup
        // test fail.
        Fixture.closeAll();
    }

    @Test
    void mainOpensAWindowTitledWithTheCube() {
        Viewer viewer = Fixture.started();
        String title = viewer.getParentFrame().getTitle();
        // The frame title must end with " v", the version from Lookup, then ": Cube".
        assertTrue(title.endsWith(" v" + Lookup.version() + ": Cube"), title);
    }

    @Test
    void sizeParametersResizeTheCanvas() {
        Viewer viewer = Fixture.started();
        viewer.widthParam.value = 500;
        viewer.heightParam.value = 200;
        // The new size shows up later rather than at once, so it is polled with waitFor, and the
        // message reports the size actually reached.
        viewer.contains(viewer.widthParam);
        assertTrue(Fixture.waitFor(() -> viewer.getSize().equals(new Dimension(500, 200))), viewer.getSize().toString());
    }

    @Test
    void popupMenuSetsTheModeAndOpensAndClosesDisplays() {
        Viewer viewer = Fixture.started();
        // The popup is shown through the fixture before menuItems is read, for both the first and
        // the second viewer.
        Fixture.popup(viewer);
        viewer.actionPerformed(new ActionEvent(viewer.menuItems[1], ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(1, viewer.mode);

        viewer.actionPerformed(new ActionEvent(viewer.menuItems[4], ActionEvent.ACTION_PERFORMED, ""));
        // Item 4 opens a second display frame whose viewer holds the same objects as the first.
        assertEquals(2, Fixture.frames().size());
        Frame display = Fixture.frames().lastElement();
        Viewer second = (Viewer) display.getComponent(0);
        assertArrayEquals(viewer.getAllObjects(), second.getAllObjects());

        Fixture.popup(second);
        // Item 10, chosen in the second display, disposes only that frame and leaves the first
        // window open.
        second.actionPerformed(new ActionEvent(second.menuItems[10], ActionEvent.ACTION_PERFORMED, ""));
        assertFalse(display.isDisplayable());
        assertTrue(viewer.getParentFrame().isDisplayable());
    }
}
