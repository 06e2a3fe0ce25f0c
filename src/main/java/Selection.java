/*
 * Pairs one document reference with a view position and a Hierarchy, forwarding root requests to
 * the document and root changes to the hierarchy.
 */
import java.awt.Point;
import java.io.Serializable;

/**
 * Document/viewer combination.
 */
public final class Selection
    implements Serializable
{
    public Document document;

    public Point position=new Point();
        
    public Hierarchy hierarchy;

    public final Hierarchy getRootNode()
    {
        // The constructor never assigns document, so it must be set before this call.
        return document.getRootNode();
    }

    /**
     * Establishes new (sub-)root node of document.
     */
    public final void setRoot(final Hierarchy item)
    {
        hierarchy.set(item);
    }


    public Selection(Viewer2 viewer,final int count)
    {
        hierarchy=new Hierarchy(count);
    }
    

    /**
     * Sets the position of this view.
     */
    public final void setPosition(final Point position)
    {
        // Copies the coordinates into the Point held here, so the caller's Point is not kept.
        this.position.setLocation(position);
    }
}
