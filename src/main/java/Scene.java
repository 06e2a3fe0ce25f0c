import java.awt.Graphics;
import java.io.Serializable;
import java.util.Vector;

/**
 * The display pipelines of a viewer, drawn in the order they were added, and the one among them
 * that is selected. The z-buffered pass (prepare, drawWith) is a plain stand-in for a z-buffer
 * renderer: the scene is drawn by draw in every mode, and the pass adds nothing to it.
 */
public class Scene implements Serializable {

    /** The number of ordinary pipelines, those of flag 0. */
    public int count;

    /** The state of a pick in the z-buffered pass. */
    public boolean picked;
    public int pickedIndex = -1;
    public boolean pickedValid;
    public GeometryModel pickedObject;
    public int lastVertex = -1;
    public int lastElement = -1;
    public Cell pickedCell;
    public Hierarchy pickedHierarchy;

    private final Vector commands = new Vector();
    private Command selected;

    /**
     * Adds command. As in Viewer.addObjectInternal, the first ordinary pipeline becomes the
     * selected one, and so does an auxiliary one while there is no ordinary one.
     */
    public void addCommand(Command command) {
        commands.addElement(command);
        if (command.flag == 0) {
            count++;
        }
        if (command.flag == 0 ? count == 1 : count == 0) {
            selected = command;
        }
    }

    /**
     * Removes command and returns the pipeline selected afterwards: the same as before, or the
     * first ordinary one left when command was selected, or null.
     */
    public Command removeCommand(Command command) {
        if (!commands.removeElement(command)) {
            return selected;
        }
        if (command.flag == 0) {
            count--;
        }
        if (selected == command) {
            selected = null;
            for (int i = 0; i < commands.size() && selected == null; i++) {
                Command other = (Command) commands.elementAt(i);
                if (other.flag == 0) {
                    selected = other;
                }
            }
        }
        return selected;
    }

    public Command getCommand(GeometryModel model) {
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getModel() == model) {
                return command;
            }
        }
        return null;
    }

    public boolean contains(GeometryModel model) {
        return getCommand(model) != null;
    }

    public Command[] getAllCommands() {
        Command[] array = new Command[commands.size()];
        commands.copyInto(array);
        return array;
    }

    public void select(Command command) {
        selected = command;
    }

    /** The pipelines are read afresh on every draw, so a changed one needs nothing here. */
    public void update(Command command) {
    }

    /** The lower and upper corners of the box around the ordinary objects, or null. */
    public Hierarchy[] getCorners() {
        Hierarchy[] box = null;
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            Hierarchy[] corners = command.flag == 0 ? command.getCorners() : null;
            if (corners != null) {
                box = Command.enclose(Command.enclose(box, corners[0]), corners[1]);
            }
        }
        return box;
    }

    public void draw(Graphics g, Viewer viewer) {
        for (int i = 0; i < commands.size(); i++) {
            ((Command) commands.elementAt(i)).draw(g);
        }
    }

    /** Stand-in: prepares no z-buffer and returns the draw mode of the pass. */
    public int prepare(int width, int height, Viewer viewer, boolean hasPicks) {
        return Command.ZBUFFERED;
    }

    /** Stand-in: the scene is already drawn by draw. */
    public void drawWith(Graphics g, int drawMode, Viewer viewer) {
    }
}
