/*
 * Declares the operations a model view offers, such as flags, colors, scale, visibility and frame
 * toggles, and attaches a GeometryModel through setModel. By extending the AWT key, mouse and
 * mouse-motion listener interfaces it also requires every implementation to handle those input
 * events.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Interface definitions for model graphic views...
 */
public interface Viewer2
    extends Base,
            KeyListener, MouseListener, MouseMotionListener 
{
    /**
     * Four labels fetched once when the interface is initialized; unlike the GeometryModel tables
     * these calls pass true as the first Lookup argument. The array reference is final, but its
     * elements can still be reassigned.
     */
    public final static String projectionNames[]={
        Lookup.getString(true,24000,"Perspective"),
        Lookup.getString(true,24000,"X-Y Projection"),
        Lookup.getString(true,24000,"X-Z Projection"),
        Lookup.getString(true,24000,"Y-Z Projection")
    };
    void setZBuffered(boolean value);
    
    boolean hasFlag(int flag);
    void setFlag(int flag,boolean value);

    void setBackground(Color color);
    void setHighlighting(boolean value);

    double getScale();

    void setName(String text);
    String getName();
    
    void setEnabled(boolean value);
    
    Cell getItem(int index);
    boolean contains(Object item);
    
    boolean isSelected();
    boolean isVisible(int index);
    
    Document getSection(int index);
    void setModel(int max,GeometryModel model);
        
    double getRadius();
    Frame getFrame();

    void setCoordinateFrameShown(boolean enabled);
    void setUpdatesEnabled(boolean enabled);
    void setModified(boolean enabled);
    void setSelected(boolean enabled);
    void setAxesShown(boolean enabled);

    void setCentered(boolean enabled);

    boolean isCentered();

    void setForeground(Color color);
    Color getForeground();
    
    void setAutoRotation(boolean value);
    void setSize(int width,int height);
    void setTitle(String name);

    void setMaximized(boolean enabled);
    void setBoundingBoxShown(boolean enabled);
    boolean isBoundingBoxShown();
    boolean isMaximized();
    boolean isFocused();

    void setBackgroundImageShown(boolean enabled);
    boolean isBackgroundImageShown();

    void setFitPending(boolean pending);
    boolean isValid();
}
