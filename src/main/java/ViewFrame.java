import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window that holds a viewer. Closing it disposes it.
 */
public class ViewFrame extends Frame {

    /**
     * @param menuBar the menu bar of the window, or null for none
     */
    public ViewFrame(Viewer viewer, String title, MenuBar menuBar) {
        super(title);
        setMenuBar(menuBar);
        add(viewer);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
    }
}
