import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * On-screen canvas which displays a scene of geometry models and lets the
 * user navigate and edit them with the mouse and the keyboard.
 * The current mouse mode determines the cursor shape and the action
 * performed when the mouse is dragged.
 */
public final class Viewer extends Canvas
                          implements Viewer2,
                                     Runnable,
                                     KeyListener,
                                     MouseListener,
                                     MouseMotionListener,
                                     ActionListener,
                                     Serializable
{
   /** The path to the logo image. */
   public String logoPath = "images/JavaViewLogo.gif";

   /** modeNames holds names of interaction modes */
   public final static String[] modeNames = {
     Lookup.localize(false,31000,"MODE_ORBIT"),
     Lookup.localize(false,31000,"MODE_SCALE"),
     Lookup.localize(false,31000,"MODE_SCALE_RECT"),
     Lookup.localize(false,31000,"MODE_TRANS"),
     Lookup.localize(false,31000,"MODE_TRANS_Z"),
     Lookup.localize(false,31000,"MODE_PICK"),
     Lookup.localize(false,31000,"MODE_INITIAL_PICK"),
     Lookup.localize(false,31000,"MODE_HIGHLIGHT"),
     Lookup.localize(false,31000,"MODE_DISPLAY_PICK"),
     Lookup.localize(false,31000,"MODE_MARK"),
     Lookup.localize(false,31000,"MODE_MARK_ELEMENTS"),
     Lookup.localize(false,31000,"MODE_UNMARK_ELEMENTS"),
     Lookup.localize(false,31000,"MODE_UNMARK"),
     Lookup.localize(false,31000,"MODE_ADD"),
     Lookup.localize(false,31000,"MODE_DELETE"),
     Lookup.localize(false,31000,"MODE_DUPLICATE"),
     Lookup.localize(false,31000,"MODE_ADD_ELEMENT")
   };

   /** commandNames holds names of interaction commands */
   public final static String[] commandNames = {
     Lookup.localize(false,31000,"MODE_RESET"),
     Lookup.localize(false,31000,"MODE_CENTER"),
     Lookup.localize(false,31000,"MODE_FOCUS"),
     Lookup.localize(false,31000,"MODE_START"),
     Lookup.localize(false,31000,"MODE_STOP")
    };

   /** flag indicating whether the mouse is currently on this object. */
   public boolean mouseInside = false;
   /** flag indicating whether we are within a dragging operation. */
   public boolean dragging = false;

   /** The name of this object. */
   public String name;

   /** If false, update notifications are ignored. */
   public boolean updatesEnabled = true;
   /** Applet which might have started this <CODE>Viewer</CODE> object. */
   public transient Applet applet;
   /** The frame passed at construction. */
   public transient Frame               frame;
   /** The controller of this <CODE>Viewer</CODE> object. */
   public transient GeometryListener controller;

   /** viewsByName is a table of all projections with viewname */
   public Hashtable viewsByName;

   /** activeView is the active view object */
   public Document activeView;

   /** infoPanel displays information about this object. */
   public transient InfoPanel infoPanel           = null;
   /** helpPanel displays help information. */
   public transient InfoPanel helpPanel           = null;

   /** scene holds the list of all objects in the scene */
   public Scene scene;

   /** The display pipeline of the currently selected object. */
   public Command selectedObjectView;

   /** title is the title of the currently selected object. */
   public String title;
   /** selectedObject is the currently selected object. */
   public GeometryModel selectedObject;

   /** If false, the scene is fitted into view on the next back buffer update. */
   public boolean initialized;

   /** sceneObjects holds the auxiliary objects (bounding box, frame, axes) by key. */
   public Hashtable sceneObjects;

   /** The <CODE>mode</CODE> describes the current mouse operation. */
   public int mode = 0;

   /** The mode selected by <CODE>setCurrentMode</CODE>. */
   public int modeIndex = 0;

   /** savedMode is restored on reset. */
   public int savedMode = 0;

   /** ignoreUpdates is cleared on reset. */
   public boolean ignoreUpdates;

   /** The interaction viewport. */
   public ItemBase viewport;

   /** The tool type. */
   public int toolType;

   /** toolClass is derived from the <CODE>pickMode</CODE>. */
   public int toolClass;

   /** The current pick mode. */
   public int pickMode = 3;

   /** The current sampling mode. */
   public int sampleCount = 0;

   /** The sub views which are notified on view changes. */
   public transient Vector       subViews;

   /** Picked items. */
   public transient Vector       pickedItems;

   /** Index of the vertex currently under the mouse or being dragged, -1 if none. */
   public int hoverIndex;

   /** vertexGroup holds indices of picked vertices. */
   public Attribute vertexGroup = new Attribute( 3 );

   /** The dragGroup stores the corners of the current mouse drag. */
   public Attribute dragGroup    = new Attribute( 4 );
   /** mousePosition is a position of the mouse in screen coordinates. */
   public Point mousePosition    = new Point();
   /** ndcMapping holds the position of the mouse in ndc coordinates. */
   public double ndcMapping[] = new double[2];

   /** imageLayout is the policy used for display of the background image. */
   public int imageLayout;
   /** Image displayed in the background of the canvas. */
   public transient Image              backgroundImage;
   /** The back buffer image. */
   public transient Image              backBufferImage;
   /** The z-buffer; its last row holds the initial values. */
   public transient int[][]            zBuffer;

   /** viewHeight is the current height of the canvas. */
   public int viewHeight        = -1;
   /** viewWidth is the current width of the canvas. */
   public int viewWidth         = -1;

   /** defaultSize is the size of the canvas when first shown. */
   public static Dimension defaultSize = new Dimension(300,300);

   /** The <CODE>heightParam</CODE> defines the height of the window. */
   public IntParam heightParam;

   /** The <CODE>widthParam</CODE> defines the width of the window. */
   public IntParam widthParam;

   /** bufferHeight is the current height of the backbuffer image. */
   public int bufferHeight         = -1;
   /** bufferWidth is the current width of the backbuffer image. */
   public int bufferWidth          = -1;

   /** lastHeight holds the last height. */
   public int lastHeight;
   /** lastWidth holds the last width. */
   public int lastWidth;

   /** The current state flags, evaluated by <CODE>hasFlag</CODE>. */
   public int flagsSnapshot;

   /** Copy of the state flags, restored on reset. */
   public int flags;

   /** The <CODE>viewIndex</CODE> of this object. */
   public int viewIndex;
   /** Scaling coefficient used in fast rendering. */
   public static float scaleFactor = 1000.0F;

   /** The foreground color parameter. */
   public ColorParam foregroundParam;
   /** The background color parameter. */
   public ColorParam backgroundParam;
   /** The foreground color. */
   public Color foregroundColor;
   /** The background color. */
   public Color backgroundColor;

   /** If true, dragging a picked vertex moves all marked vertices. */
   public boolean tagMode;

   /** Z-buffer state to be restored after a mouse press. */
   public boolean zBufferedFlag;

   /** If false, a wait cursor is shown during z-buffered rendering. */
   public boolean zBufferedRender;
   /** True if a pipeline requires z-buffered rendering. */
   public boolean hasPicks = false;

   /** True if z-buffered rendering was switched on automatically. */
   public boolean snapFlag = false;

   /** If true, the z-buffer is disabled while the mouse is pressed. */
   public boolean rectPicking;

   /** The auto-rotation thread. */
   public transient Thread autoRotateThread;

   /** drawing is a lock against re-rendering. */
   public boolean drawing = false;

   /** dragAxis is the axis in which to drag. */
   public int dragAxis;
   /** axisLocked is a flag determining whether the drag axis has been locked. */
   public boolean axisLocked = false;
   /** lastMouseX is the last released mouse position. */
   public int lastMouseX;
   /** lastMouseY is the last released mouse position. */
   public int lastMouseY;
   /** The x coordinate of the last mouse press. */
   public int pressMouseX;
   /** The y coordinate of the last mouse press. */
   public int pressMouseY;
   /** If a drag operation is in progress <CODE>dragStarted</CODE> is set. */
   public boolean dragStarted = false;
   /** sleepParam is the sleep time within a redraw. */
   public IntParam sleepParam;

   /** If true, the frame rate is measured. */
   public boolean timingEnabled = false;
   /** timingInterval is the interval for frame counts in seconds. */
   public long timingInterval = 2L;
   /** frameCounter is the number of redraws during the timing period. */
   public int frameCounter;

   /** The popup menu. */
   public transient PopupMenu popupMenu;

   /** The items of the popup menu. */
   public transient MenuItem[] menuItems;

   /** The last key code of the last key press. */
   public int lastKeyCode = -1;
   /** The version string drawn on the canvas. */
   public String versionText;

   /** versionTextWidth is the width of the version string. */
   public int versionTextWidth;
   /** versionFont is the font used for the version string. */
   public Font versionFont;

   /** Pixel data of the downsampled image. */
   public transient Attribute       displayPixels;
   /** Source of the downsampled image. */
   public transient MemoryImageSource memoryImageSource;

   /** displayImage is the image drawn onto the canvas. */
   public transient Image             displayImage;

   /** quality is the supersampling factor of the back buffer. */
   public int quality = 1;

   /** graphicsContext used for the double buffering. */
   public transient Graphics graphicsContext;

   /** constructing is true as long as constructor is running. */
   public boolean constructing;

   /** coordFrame is the coordinate frame. */
   public Box coordFrame;
   /** axesObject is a plot of the three coordinate axes. */
   public AxesGroup axesObject;

   /** Used in mouse listener method */
   public boolean firstDrag = true;

   /** True if pipeline flag 50 was already set before the axis mode. */
   public boolean axisFlagPending = false;
   /** Flag is true during axis mode */
   public boolean axisFlag = false;
   /** True if the bounding box was already shown before the picking mode. */
   public boolean boundingBoxPending = false;
   /** True while the bounding box is shown temporarily. */
   public boolean pickingMode = false;

   /** Vertices collected while adding an element. */
   public Attribute pendingGroup;

	/** Copies the view size into the active view. */
	private final void
    updateViewSize()
	{
	  if ((lastWidth != viewWidth) || (lastHeight != viewHeight))
      {
	  	 lastWidth  = viewWidth;
		 lastHeight = viewHeight;

         // A zero-sized view keeps the previous size stored in the active view.
         if (lastWidth > 0 && lastHeight > 0) {
	 	    activeView.viewWidth = lastWidth;
	 	    activeView.viewHeight = lastHeight;
		 }
      }
	}

	/**
	 * Returns the pipelines of all objects which are not auxiliary objects.
	 * @return the pipelines, or <code>null</code> if there are none.
	 */
	public final Command[]
	getVisibleObjects()
	{
		int i, k;

        Command[] pipelines = getObjects();
        if ( pipelines == null ) return null;
        // The count assumes that every value in sceneObjects has exactly one pipeline in the
        // scene. Hashtable.contains compares values, not keys.
        int count = pipelines.length - sceneObjects.size();
		if (count == 0) return null;
        if ( count < 0 ) {
           return null;
        }
        Command[] visiblePipelines = new Command[count];
        for ( i=0, k=0; i < pipelines.length; i++ ) {
            if (!sceneObjects.contains(pipelines[i].getModel()))
                visiblePipelines[k++] = pipelines[i];
        }
		return visiblePipelines;
	}

    /**
	 * Returns the prescribed size of this canvas.
	 * @return a dimension of 350 x 350
     */
    public final Dimension
    getPreferredSize()
    {
 		Dimension d = super.getPreferredSize();
 		// The size is fixed, whatever the layout manager would suggest.
 		d.width = 350;
 		d.height = 350;
 		return d;
 	}

    /**
	 * Returns the prescribed size of this canvas.
	 * @return a dimension of 350 x 350
     */
    public final Dimension
    getMinimumSize()
    {
 		Dimension d = super.getPreferredSize();
 		d.width = 350;
 		d.height = 350;
 		return d;
 	}

	/**
	 * Allocates the z-buffer if its size does not match.
     */
    private final void
    ensureZBuffer( int width, int height )
    {
       // For a nonpositive size the existing buffer is kept as it is.
       if ( (width <=0) || (height <=0) ) return;

       if ( (zBuffer != null)
    	 && ( zBuffer.length == height+1)
    	 && (zBuffer[0].length == width))
             return;

       // One extra row holds the initial depth Integer.MIN_VALUE. clearZBuffer copies it over the
       // other rows.
       zBuffer = new int[height+1][width];

       int row = height;
       for (int i=0; i<width; i++) // initialize buffer values
    	   zBuffer[row][i] = Integer.MIN_VALUE;
	}

    /**
	 * Resets every z-buffer row to the initial values kept in the last row.
     */
    public final void
    clearZBuffer()
    {
       ensureZBuffer( bufferWidth, bufferHeight );

	   // Row bufferHeight is the template row and is never overwritten.
	   for (int row=0;row<bufferHeight; row++)
		  System.arraycopy(zBuffer[bufferHeight], 0, zBuffer[row], 0,
                bufferWidth);
	}

    /**
     * Enables or disables z-buffered rendering.
     * When disabled, the z-buffer is released and the pick state of the scene is cleared.
    */
    public final void
    setZBuffered( boolean zBuffered )
    {
       setFlagAt( 131072, zBuffered );
       zBufferedFlag = zBuffered;

       if (zBuffered) {
          ensureZBuffer( bufferWidth, bufferHeight );
          return;
       }
       // Switching z-buffering off releases the buffer and also clears every pick field of the
       // scene.
       zBuffer = null;

       if ( scene != null ) {
          scene.picked = false;
          scene.pickedIndex = -1;
          scene.pickedValid = false;
          scene.pickedObject = null;
          scene.lastVertex = -1;
          scene.lastElement = -1;
          scene.pickedCell = null;
          scene.pickedHierarchy = null;
       }
	}

    /**
     * Sets the tool type and updates the coordinate frame if it is shown.
     * @param newMode the new tool type.
    */
    public final void
    setToolMode( int newMode )
    {
       toolType = newMode;

       // The coordinate frame is rebuilt only when its dimension differs from toolClass.
       if (isCoordinateFrame() && toolClass != coordFrame.dimension) {
          setupCoordinateFrame( toolClass, pickMode, sampleCount );
          contains(coordFrame);
       }
    }

    /**
     *  Shows the bounding box temporarily, unless it was already shown.
     *  @param picking enable or disable
     */
 	private final void
 	setPickingMode( boolean picking )
 	{
      	if ( pickingMode == picking ) return;

 		// When the bounding box was already shown, the temporary picking mode neither shows it nor
 		// hides it on exit.
 		if (picking)
 			boundingBoxPending=isBoundingBoxShown();

		pickingMode = picking;
		if (boundingBoxPending) return;

		setBoundingBoxShown( picking );
		repaint();
  }

  /**
   * Registers a projection model under one of the projection names.
   * @param name the projection name
   * @param projection the projection model
   * @return the index of the view, or -1
   */
  public final int
  registerView( String name, Document projection )
  {
     if ( (name==null)||(projection==null) ) return -1;

  	 int viewIndex = -1;
  	 // Only names from projectionNames are accepted, and their index is returned. Registering the
  	 // same name again replaces the earlier projection.
  	 for (int i=0;i<projectionNames.length;i++) {
  		if (projectionNames[i].equals(name)) {
  		   viewIndex = i; break;
  		}
  	 }
  	 if (viewIndex == -1) return -1;

  	 viewsByName.put( name, projection );
  	 projection.viewer = this;

     projection.setViewName( name );

 	 return viewIndex;
  }

      /**
       *  Enables or disables highlighting of the vertex under the mouse cursor.
       */
       public final void
       setHighlighting( boolean highlight )
       {
           // When highlighting is switched off, the highlighted vertex is unmarked. hoverIndex is
           // cleared in both cases.
           if ( !highlight && (hoverIndex != -1) && (selectedObjectView != null) )
              selectedObjectView.unmarkVertex( hoverIndex );
           hoverIndex = -1;

	  	  setFlagAt( 4096, highlight );
       }

    /**
     * Returns whether the vertex under the mouse cursor is highlighted.
     */
    public final boolean
    isHighlighting()
    {
    	return hasFlag( 4096 );
	}

    /**
     * Handles mouse drags depending on the current mode.
     * @param event the mouse event.
     */
    public final void
    mouseDragged( MouseEvent event )
    {
       // -- first drag: pause to let the mouse motion settle
       if (firstDrag) {
       	  // The first drag event after a press only waits sleepParam.value milliseconds and is
       	  // then dropped. mousePressed sets firstDrag again for the next press.
       	  firstDrag = false;
          try {
             Thread.sleep(sleepParam.value);
          } catch (InterruptedException e) {}
       	  return;
       }

       if (event.isPopupTrigger()) return;

       int x = event.getX();
       int y = event.getY();
       // This also drops events at the position already stored in mousePosition, so the check has
       // to come before mousePosition is updated below.
       if (!isInsideView(x,y)) return;

       // -- with shift pressed, restrict the drag to one axis
	   if (event.isShiftDown()) {
          // The axis is decided once per press from the first shifted drag event. Example: press
          // at (10,10), drag to (30,15); |20| >= |5| gives axis 2, and y stays at 10.
          if (!axisLocked) {
             dragAxis = (Math.abs(x - pressMouseX)
                >= Math.abs(y - pressMouseY)) ? 2: 1;
             axisLocked = true;
          }
          // The rectangle modes 9, 10, 11, 12 and 2 keep both coordinates, so the drawn rectangle
          // still follows the mouse.
          if (axisLocked && (mode != 9)
            && (mode != 12)
            && (mode != 10) && (mode != 11)
            && (mode != 2) ) {
             if (dragAxis == 2)
                y = pressMouseY;
             else x = pressMouseX;
          }
       }

  	   // Entries 2 and 3 of dragGroup hold the moving corner. Entries 0 and 1 keep the press point
  	   // written in mousePressed.
  	   dragGroup.data[2] = x;
	   dragGroup.data[3] = y;

  	   mousePosition.x = x;
  	   mousePosition.y = y;
  	   computeNdcMapping( ndcMapping, x, y, lastWidth, lastHeight );

  	   switch(mode) {
  	   		case 13:
  	   		case 15: {
                if ( hoverIndex == -1 ) return;
  	   			if (selectedObjectView == null) return;
  	   			// The dragged vertex is placed on the pick ray at the depth stored in entry 2 of
  	   			// vertexGroup.
  	   			Hierarchy[] viewLine = createPickRay( x, y, vertexGroup.get(2) );
    			clipToPlane( selectedObjectView, viewLine[0], viewLine[1] );
    			selectedObjectView.setVertex(hoverIndex,viewLine[0]);
  	   			if (selectedObject != null) {
                    selectedObject.update(selectedObject);
  	   			}
                Log.write( Lookup.localize(true,31000,"move vertex")
                    +"["+hoverIndex+"] = ("
                   +viewLine[0].data[0]+","
                   +viewLine[0].data[1]+","
                   +viewLine[0].data[2]+","
                   +viewLine[0].data[3]);
  	   			repaint();
  	   			break;
  	   		}
  	   		case 6:
              if (drawing) return;
              break;
  	   		case 8:
  	   			break;
  	   		case 5: {
                if ( hoverIndex == -1 ) return;
  	   			if (selectedObjectView == null) return;
  	   			// In pick mode, vertices move only when the selected pipeline is locked.
  	   			if (!selectedObjectView.isLocked) return;
  	   			Hierarchy[] viewLine = createPickRay( x, y, vertexGroup.get(2) );
  	   		    clipToPlane( selectedObjectView, viewLine[0], viewLine[1] );
  	   			Attribute group;
  	   			if (tagMode &&
                (group=selectedObjectView.getAttribute()) != null &&
                group.size() != 0)  {
  	   			   // move all marked vertices relative to the dragged one
  	   			   Hierarchy initPosition = Hierarchy.copy( viewLine[0] );
                   initPosition.setDimension(selectedObjectView.dimension);
                   initPosition.setLinked( selectedObjectView.getNode( hoverIndex ) );
                   int nIndex;
                   Hierarchy current;
                   // Each marked vertex is moved by relateTo against the new position, which is
                   // linked to the dragged vertex.
                   for (int l=0, count=group.size(); l<count; l++)  {
                      nIndex  = group.get(l);
                      current = selectedObjectView.getNode(nIndex);
                      current.relateTo( initPosition );
                      selectedObjectView.setVertex(nIndex,current);
                   }
               }
               else
                  selectedObjectView.setVertex(hoverIndex,viewLine[0]);

               if (selectedObject != null) {
                   selectedObject.update(selectedObject);
  	   			}
  	   			break;
  	   		}
  	   		case 9:
  	   		case 10:
  	   		case 2:
  	   		case 12:
  	   		case 11:
  	   			break;
  	   		default:
 	            // Only tool type 0 passes drag positions to the active view; sub views are
 	            // notified with code 102 in every case.
 	            if (toolType == 0)  {
                  activeView.setDragPosition( x, y, axisLocked );
                  activeView.refresh( activeView );
                }

                notifyViews( 102 );
			    dragStarted = true;
			    break;
  	   }

       repaint();
  	}

	  /**
	   * Records the position of the mouse press and starts the action of the current mode.
	   * @param event the mouse event.
	   */
	  public final void
	  mousePressed(MouseEvent event)
	  {
       // AWT reports the popup trigger on press on some platforms and on release on others. For
       // that reason mousePressed, mouseReleased and mouseClicked all test it.
       if (event.isPopupTrigger()) {
          showPopupMenu(event);
	      return;
       }

       // With rectangle picking, z-buffering is switched off while the button is held.
       // zBufferedFlag keeps the earlier state, and mouseReleased restores it.
       if (rectPicking && isZBuffered()) {
          zBufferedFlag = isZBuffered();
          setFlagAt( 131072, false );
       }

       firstDrag   = true;
       axisLocked  = false;
       hoverIndex = -1;
       dragStarted = false;

       if ((controller != null) && controller.isDisplayRegistered(this))
          controller.canRemoveDisplay( this );

  	   int x = event.getX();
       int y = event.getY();
  	   // A press while the mouse is reported outside, or outside the last known canvas size,
  	   // starts no drag and leaves dragging false.
  	   if ( !mouseInside || (lastWidth == 0)
  		  || (lastHeight == 0) || (x < 0) || (y < 0)
          || (lastWidth <= x) || (lastHeight <= y) ) return;

       // -- record current mouse position.
  	   mousePosition.x = x;
  	   mousePosition.y = y;
       dragging    = true;
       pressMouseX = x;
       pressMouseY = y;

  	   // All four corners start at the press point. A release at the same point is then treated as
  	   // a click in mouseReleased.
  	   dragGroup.data[0] = x;
   	   dragGroup.data[1] = y;
  	   dragGroup.data[2] = x;
   	   dragGroup.data[3] = y;

       // -- Kill any auto-rotation threads.
       if (autoRotateThread != null)
	      autoRotateThread = null;

       activeView.setPressPosition( x, y );
       notifyViews( 101 );

       switch (mode) {
           case 13:
           case 15: {
              if ( selectedObjectView == null ) return;
              // An existing vertex inside the pick box is reused. Otherwise a new vertex is added
              // where the pick ray meets the object.
              hoverIndex = selectedObjectView.findVertexIn( pickBox(x,y) );
              if ( hoverIndex == -1 ) {          /* Add new vertex */
                 Hierarchy[] viewLine = createPickRay(x,y,0);
                 clipToPlane(selectedObjectView,viewLine[0],viewLine[1]);
                 hoverIndex = selectedObjectView.addVertex(viewLine[0]);
                 Log.write( Lookup.localize(true,31000,"new vertex")
                    + "["+hoverIndex+"] = (" + viewLine[0].data[0]+","
                           + viewLine[0].data[1]+","
                           + viewLine[0].data[2]+","
                           + viewLine[0].data[3]);
               }
               else
                  vertexGroup.addIndex( selectedObjectView.vertexIds[hoverIndex] );

               // pendingGroup is non-null only between pressing and releasing E.
               if (pendingGroup != null) pendingGroup.add(hoverIndex);

               if (selectedObject != null) {
                  selectedObject.update(selectedObject);
               }
     	      repaint();
              return;
           }

           case 6:
           case 8:
              return;

           case 10:
           case 11:
              if ( selectedObjectView == null ) return;
              return;

           case 5:
              if ( selectedObjectView == null ) return;
              hoverIndex = selectedObjectView.findVertexIn( pickBox(x,y) );
              if ( hoverIndex == -1 ) return;

  	          // The group stores the entry of vertexIds for the hovered index, not the index
  	          // itself.
  	          vertexGroup.addIndex( selectedObjectView.vertexIds[hoverIndex] );
     	      repaint();
              return;

           default:
              return;
       }
    }

   public final void
   mouseClicked(MouseEvent evt)
   {
	  if ( evt.isPopupTrigger() ) {
         showPopupMenu(evt);
         return;
      }
   }

    /**
     * Returns false if the view has no size or the mouse has not moved.
     */
    public final boolean
	isInsideView( int x, int y )
	{
       if ( (lastWidth == 0)
  		  || (lastHeight == 0) )
          return false;
  	   if ((mousePosition.x == x) && (mousePosition.y == y))
          return false;
       return true;
   }

    /**
     * Marks the pick target of the active view as modified if it
     * lies within the given distance of the position.
     *
     * @param newPosition The position to test.
     * @param pickThreshold The maximal distance.
    */
    public final void
    moveVertex( Hierarchy newPosition, double pickThreshold )
    {
        // The pick target is marked only when it lies within pickThreshold of the position, and
        // only for tool type 0.
        if (!ArrayUtil.intersects( activeView.pickTarget, newPosition, pickThreshold ))
          return;

        if ( toolType == 0 ) {
           activeView.displayModel.markDirty(activeView.pickTarget);
	     }
    }

	/**
	 * Resizes the back buffer to the current view size and repaints it.
	 * @return <code>false</code> if no back buffer image could be created
	 */
	private final boolean
	updateDisplaySize()
	{
        // The back buffer is quality times the canvas size: a 300x200 canvas at quality 2 gives a
        // 600x400 buffer.
        if ( (bufferWidth  == quality * viewWidth )
        &&   (bufferHeight == quality * viewHeight )) return true;

        bufferWidth  = quality * viewWidth;
        bufferHeight = quality * viewHeight;

        activeView.setBufferSize( bufferWidth, bufferHeight );

        backBufferImage = createImage( bufferWidth, bufferHeight );
        if (isZBuffered())
           ensureZBuffer( bufferWidth, bufferHeight );

        if ( backBufferImage == null )
            return false;

        graphicsContext = backBufferImage.getGraphics();

        if ( selectedObjectView != null ) {
            updateTitle( selectedObjectView.getModel().getLabel() );
            // The scene is fitted only once, on the first buffer created while an object is
            // selected. setFitPending(true) asks for this again.
            if ( !initialized ) {
                initialized = true;

                fitToView();
                focusSelection();
            }
        }

    	// drawing stops the auto-rotation thread from advancing the view during this paint.
    	drawing = true;
    	paintScene(graphicsContext);
    	drawing = false;

        return true;
	}

	/**
     * Adds a geometry model to the scene with the given pipeline flag.
     */
	private final boolean
	addObjectInternal(GeometryModel obj, int setting)
	{
		if (obj == null) return false;
    	// Adding an object that is already present reports success without creating a second
    	// pipeline.
    	if (isContained(obj))
    	   return true;

	    obj.isAttachedTo(this);
		Command command = new Command(obj.getDepth());

        command.flag = setting;
		command.viewer = this;
		command.attach( obj );

		scene.addCommand(command);

        if ((scene.count==0)&&(setting!=0))
		      selectObjectInternal(command);
	   	// The first ordinary object becomes the selection and, before the first fit, the view is
	   	// fitted to it.
	   	if ((scene.count==1)&&(setting==0))
		{
			selectObjectInternal(command);
			if (!initialized)
			  fitToView();
		}
    	return true;
   }

    /**
	 * Adds a geometry model to the list of objects
	 * to be displayed in this <CODE>Viewer</CODE>.
	 * @param obj a geometry model object
	 */
	public final boolean
	addObject(GeometryModel obj)
	{
		return addObjectInternal( obj, 0);
	}

	/**
	  * Sets or clears the transformation cells of the pipeline
	  * and the model of the given object.
	*/
	private final void
	setObjectShown( GeometryModel obj, boolean visible )
	{
    	if (obj == null) return;

    	Command pipe = scene.getCommand(obj);
    	if (pipe == null) return;

		// Hiding clears the start cell and the range of the pipeline.
		if (!visible) {
			pipe.setStart(null);
            pipe.setRange(null,null);
            return;
		}

		Cell start=null, clipStart=null;
    	if (selectedObjectView!=null) {
            // Rotation and clip cells are used only for tool type 2. Other types get an empty
            // range.
            if (toolType == 2) {
                start      = selectedObjectView.getRotationCell();
                clipStart  = selectedObjectView.getClipCell();
            }

            Cell planeCell = selectedObjectView.getPlaneCell();
            pipe.setStart(planeCell);
            if (toolType == 2) {
                pipe.setRange(start,clipStart);
    			pipe.sampleCount=sampleCount;
            }
            else
                pipe.setRange(null,null);

           	GeometryModel model = pipe.getModel();
           	if (model==null) return;

           	model.setStart(planeCell);
           	if (toolType == 2)
           	{
                model.setRange(start,clipStart);
           		model.setRenderQuality(sampleCount);
           		return;
           	}
           	model.setRange(null,null);
        }
	}

    /**
       Updates the bounding box object to the corners of the selected object.
    */
    private final void
    syncBoundingBox()
    {
       Box selectedBox = (Box)sceneObjects.get("bndbox");

       // The bounding box is never fitted to itself.
       if ((selectedObjectView==null)||(selectedObjectView.getModel()==selectedBox)) return;

       Hierarchy[] corners = selectedObjectView.getCorners();
       if (corners == null) return;

       if (selectedBox.updating) selectedBox.setUpdating(false);

       // Vertices 0 to 3 lie at the minimum z and 4 to 7 at the maximum z. Each ring runs x0y0,
       // x1y0, x1y1, x0y1. The face table in setBoundingBoxShown depends on this order.
       selectedBox.insertAt( 0, corners[0]);
       selectedBox.insertAt( 1, new Hierarchy( corners[1].data[0], corners[0].data[1], corners[0].data[2]));
       selectedBox.insertAt( 2, new Hierarchy( corners[1].data[0], corners[1].data[1], corners[0].data[2]));
       selectedBox.insertAt( 3, new Hierarchy( corners[0].data[0], corners[1].data[1], corners[0].data[2]));
       selectedBox.insertAt( 4, new Hierarchy( corners[0].data[0], corners[0].data[1], corners[1].data[2]));
       selectedBox.insertAt( 5, new Hierarchy( corners[1].data[0], corners[0].data[1], corners[1].data[2]));
       selectedBox.insertAt( 6, corners[1]);
       selectedBox.insertAt( 7, new Hierarchy( corners[0].data[0], corners[1].data[1], corners[1].data[2]));

       selectedBox.update();
       if (scene != null) {
          Command selectedPipe = scene.getCommand( selectedBox );
          if (selectedPipe != null)
          		selectedPipe.update( selectedBox );
       }
   }

	/**
	 * Returns <CODE>true</CODE> if the given sub view is registered.
	 */
 	public final boolean
 	hasSubView( SubView search )
 	{
		if (subViews == null) return false;
		return subViews.contains(search);
    }

    /**
     * Sets up the axes of the coordinate frame.
     * @param dimension the dimension of the coordinate frame.
	 * @param pickMode the pick mode of the coordinate frame.
	 * @param sampleMode the sample mode of the coordinate frame.
     */
	private final void setupCoordinateFrame(int dimension, int pickMode, int sampleMode)
	{
    	if ( coordFrame == null ) return;

    	coordFrame.mode = pickMode;
    	coordFrame.style = sampleMode;
        coordFrame.setDimension(dimension);
        // Vertex 0 is the origin and vertex i+1 is the end of axis i. The seven labels limit
        // dimension to at most 7.
        coordFrame.setVertexCount(dimension+1);
        coordFrame.setDisplayMode(2);

        coordFrame.setVisibleCount(dimension);
        String[] compNames = { "X", "Y", "Z", "T", "U", "V", "W" };
        Hierarchy root;
        for (int i=0; i<dimension; i++) {
           root = coordFrame.getNode(i+1);
           root.setAxis(i,1.0);
           root.label = compNames[i];
           coordFrame.getAttribute(i).set( 0, i+1 );
         }
 	}

    /**
     * Enables or disables the supersampled preview rendering.
     */
	public final void
	setPreview( boolean enable )
	{
		setFlagAt(64,enable);

        if (enable) {
            quality = 2;
        } else {
            quality = 1;
            displayPixels    = null;
            memoryImageSource= null;
        }
        updateFont();
        updateDisplaySize();
		refreshBackBuffer();
    }

	/**
	  * Sets the title of the enclosing view frame to the given object label.
     */
    private final void
	updateTitle( String title )
	{
		if ((title != null) && (this.title != null) && this.title.equals(title)) return;
		this.title = title;

		Frame viewFrame = getParentFrame();
		if (viewFrame == null) return;
		if (this.title != null)
            viewFrame.setTitle( "JavaView"+" v"+Lookup.version()+": "
                    +this.title);
        else
            viewFrame.setTitle( "JavaView"+" v"+Lookup.version()+": ");
    }

	/**
	 * Returns the transformation cell of the active view for the given item.
     */
    public final Cell
    getItem(int item)
    {
       // As a side effect, shows the coordinate frame, the bounding box and the axes before the
       // cell is returned.
       setFrameShown( toolType != 0 );

       if (isBoundingBoxShown())
          setObjectShown((GeometryModel)sceneObjects.get("bndbox"),true);

       if ( hasAxes() ) {
          setObjectShown((GeometryModel)sceneObjects.get("axes frame"), true);
          setObjectShown((GeometryModel)sceneObjects.get("axes frame_0"), true);
          setObjectShown((GeometryModel)sceneObjects.get("axes frame_1"), true);
          setObjectShown((GeometryModel)sceneObjects.get("axes frame_2"), true);
       }

       switch (item)
       {
    	  case 0:
    	  case 1:
             return activeView.rotationCell;
          case 2:
    	     return activeView.planeCell;
    	  case 4:
    	     return activeView.labelCell;
    	  case 16:
    	  case 32:
    	     return activeView.viewCell;
          case 64:
             return activeView.clipCell;
          case 128:
    	     return activeView.sectionCell;
          default:
             return null;
       }
    }

	/**
	 * Renders the scene into the back buffer and copies it onto the canvas.
	 */
	public final void
	update(Graphics canvasContext)
	{
	   // Flag 1 gates all drawing. run() clears it briefly while it notifies sub views.
	   if ( !hasFlag( 1 ) ) return;
       drawing = true;

	   if ( isCanvasValid() ) {
          paintScene(graphicsContext);

	      if (isPreview() && !hasFlag( 8 ))
	   	     downsampleToBuffer( canvasContext );
	      if (displayImage != null)
             canvasContext.drawImage( displayImage, 0, 0, null );

	      if ( isPreview() && !hasFlag( 8 )
	      && hasFlag(4) && !hasFlag(8))
             InfoPanel.drawBorder( canvasContext, 2,
               new Rectangle( 0, 0, bufferWidth, bufferHeight));
       }

       drawing = false;
	}

    /**
     * Notifies this viewer that the given object has changed.
     * Updates the pipeline of the object, the selection state and the view.
     * @param alert the changed object
     * @return always <code>true</code>
     */
	public final boolean
	contains(Object alert)
	{
	   if (!updatesEnabled) return true;

       // Sleep time changes are read directly by the loops that sleep and need no repaint.
       if ( alert == sleepParam )
          return true;

       Command[] objects = getObjects();
       if ((objects != null) && (objects.length > 0)) {
           for (int i=0; i<objects.length; i++)
           {
               if (objects[i].getModel() == alert)
               {
                  // paintScene draws under the same lock, so a pipeline is never updated in the
                  // middle of a draw.
                  synchronized (scene) {
                  	objects[i].update(alert);

                  	if (selectedObjectView == objects[i])
                  	{
                  	   if (isBoundingBoxShown())
                  	   {
                   	   	   syncBoundingBox();
                       }

                       if (selectedObject == null) {
                           updateTitle( null );
                       } else {
                           updateTitle(selectedObject.getLabel());
                       }
                       if (selectedObjectView.pickMode != pickMode)
                          setInteractionMode(selectedObjectView.pickMode);
                       if (selectedObjectView.sampleCount != sampleCount)
                          setRenderQuality(selectedObjectView.sampleCount);
                    }
                    scene.update(objects[i]);
                  }
                  break;
              }
          }
       }

       hasPicks = false;

       // -- switch z-buffered rendering on if a pipeline requires it
       int i;
       // A pipeline that needs a rebuild or redraw switches z-buffering on and leaves it on. A
       // pipeline with flag 73 switches it on and records this in snapFlag. The loop stops at the
       // first pipeline with flag 73.
       for (i=0; objects != null && i<objects.length; i++) {
          if (!objects[i].hasFlag( 73 )) {
             if ((objects[i].needsRebuild) || (objects[i].needsRedraw)) {
                if ( !isZBuffered() ) {
                   setZBuffered( true );
                 }
               }
          }
          else {
             hasPicks = true;
             if ( !isZBuffered() ) {
                setZBuffered( true );
                snapFlag = true;
             }
             break;
          }
       }
       // Only z-buffering switched on through snapFlag is switched off again, once no pipeline has
       // flag 73.
       if ((!hasPicks)&&(snapFlag)) {
          if (isZBuffered()) {
             setZBuffered( false );
             snapFlag = false;
          }
       }

	   if (alert == this) {
           if (helpPanel != null && helpPanel.isShowing()) {
           }
       }
       else if (alert != helpPanel) {
          if (alert == activeView)
             notifyViews( 101 );
          else if (alert != backgroundParam && alert != foregroundParam
                && (alert == heightParam || alert == widthParam)) {
	         // Changes of the width or height parameter resize the enclosing frame.
	         setViewSize( widthParam.value, heightParam.value );
          }
       }

       repaint();
       return true;
	}

	/**
     *  Downsamples the back buffer into the pixels of the display image
     *  by a gaussian filter.
     */
	public final void
	downsampleToBuffer( Graphics canvasContext )
	{
		// Skipped until refreshBackBuffer has built a pixel array of exactly viewWidth*viewHeight
		// entries, as after a resize before the new display image exists.
		if ((displayPixels == null) ||
             (displayPixels.size() != viewWidth*viewHeight))
			return;

	    int[] sourcePixels = ImageGrabber.toPixels(backBufferImage);
		int[] targetPixels = displayPixels.data;
		int   rgbValue;
		int   r, g, b;
		int   i, j, k =0, index;                 /* index = first row pixel offset */

      	if ( false )
		{
		   // average the four pixels 00, 10, 01, 11
	   	for ( i=0, index = 0; i<bufferHeight; i+=quality, index+=(2*bufferWidth))
	   	{
	   	    for ( j=0; j<bufferWidth; j+=quality)
		    {
                rgbValue =  sourcePixels[index+j];
		        r=  (rgbValue >> 16) & 255;
		        g=  (rgbValue >>  8) & 255;
		        b=   rgbValue        & 255;

		        rgbValue =  sourcePixels[index+j+1];
		        r+=  (rgbValue >> 16) & 255;
		        g+=  (rgbValue >>  8) & 255;
		        b+=   rgbValue        & 255;

		        rgbValue =  sourcePixels[index+bufferWidth+j];
		        r+=  (rgbValue >> 16) & 255;
		        g+=  (rgbValue >>  8) & 255;
		        b+=   rgbValue        & 255;

		        rgbValue =  sourcePixels[index+bufferWidth+j+1];
		        r+=  (rgbValue >> 16) & 255;
		        g+=  (rgbValue >>  8) & 255;
		        b+=   rgbValue        & 255;

				targetPixels[k++] = -16777216
					   + (((r >> 2) & 255) << 16) + (((g >> 2) & 255) << 8) + (b >> 2);
	    	}
	   	}
		}

		else
		{
		   // Each output pixel is a 3x3 neighbourhood weighted 1,2,1 / 2,4,2 / 1,2,1. The weights
		   // sum to 16, so each channel sum is shifted right by 4. Rows are read two at a time
		   // through stride2, which matches a back buffer built with quality 2.
		   int stride2 = 2*bufferWidth;

		   // With quality 2 this fills exactly viewWidth*viewHeight entries: viewHeight-1 rows,
		   // each with viewWidth-1 filtered pixels and one edge pixel, then a final row of
		   // viewWidth pixels. Example: viewWidth 3 gives bufferWidth 6, j takes 0 and 2, plus one
		   // edge pixel, so 3 per row.
		   for ( i=0, index = 0; i<bufferHeight-2; i+=quality, index+=stride2)
		   {
	    	   for (j=0; j<bufferWidth-2; j+=quality)
			   {
                    // gaussian convolution using 3x3 matrix with weights
                    //		1/16 * { {1,2,1}, {2,4,2}, {1,2,1} }

                    rgbValue =  sourcePixels[index+j];
			        r=  (rgbValue >> 16) & 255;
			        g=  (rgbValue >>  8) & 255;
			        b=   rgbValue        & 255;

			        rgbValue =  sourcePixels[index+j+2];
			        r+=  (rgbValue >> 16) & 255;
			        g+=  (rgbValue >>  8) & 255;
			        b+=   rgbValue        & 255;

			        rgbValue =  sourcePixels[index+stride2+j];
			        r+=  (rgbValue >> 16) & 255;
			        g+=  (rgbValue >>  8) & 255;
			        b+=   rgbValue        & 255;

			        rgbValue =  sourcePixels[index+stride2+j+2];
			        r+=  (rgbValue >> 16) & 255;
			        g+=  (rgbValue >>  8) & 255;
			        b+=   rgbValue        & 255;

			        rgbValue =  sourcePixels[index+j+1];
			        r+=  ((rgbValue >> 16) & 255)<<1;
			        g+=  ((rgbValue >>  8) & 255)<<1;
			        b+=  (rgbValue         & 255)<<1;

                    rgbValue =  sourcePixels[index+bufferWidth+j];
			        r+=  ((rgbValue >> 16) & 255)<<1;
			        g+=  ((rgbValue >>  8) & 255)<<1;
			        b+=  (rgbValue         & 255)<<1;

			        rgbValue =  sourcePixels[index+bufferWidth+j+2];
			        r+=  ((rgbValue >> 16) & 255)<<1;
			        g+=  ((rgbValue >>  8) & 255)<<1;
			        b+=  (rgbValue         & 255)<<1;

			        rgbValue =  sourcePixels[index+stride2+j+1];
			        r+=  ((rgbValue >> 16) & 255)<<1;
			        g+=  ((rgbValue >>  8) & 255)<<1;
			        b+=  (rgbValue         & 255)<<1;

			        rgbValue =  sourcePixels[index+bufferWidth+j+1];
			        r+=  ((rgbValue >> 16) & 255)<<2;
			        g+=  ((rgbValue >>  8) & 255)<<2;
			        b+=  (rgbValue         & 255)<<2;

					// -16777216 is 0xFF000000, the opaque alpha byte. A white neighbourhood sums
					// to 255*16 = 4080 per channel, and 4080>>4 is 255 again.
					targetPixels[k++] = -16777216 + (((r >> 4) & 255) << 16) +
							            (((g >> 4) & 255) << 8) + (b >> 4);
		        }

			 // The rightmost display column has no full neighbourhood. It takes the last pixel of
			 // the second source row of the pair unfiltered.
			 targetPixels[k++] = sourcePixels[index+stride2-1];
		  }

		   // index now points at the last back buffer row. The final display row copies its odd
		   // columns unfiltered: bufferWidth 6 gives columns 1, 3 and 5.
		   index += bufferWidth;
		   for (j=1;j<bufferWidth; j+=quality)
		   {
			 targetPixels[k++] = sourcePixels[index+j];
		   }

		}

	   	// The source was made animated in refreshBackBuffer, so newPixels hands the changed array
	   	// to displayImage without creating a new image.
	   	memoryImageSource.newPixels();
	}

    /**
	 * Sets flag 50 of the selected pipeline temporarily, unless it was already set.
     */
	private final void
	setAxisMode( boolean axisMode )
	{
		if (axisFlag == axisMode)
			return;

    	if (selectedObjectView == null)
			return;

		// When flag 50 was already set, the temporary axis mode leaves it alone and does not clear
		// it on exit.
		if (axisMode)
			axisFlagPending = selectedObjectView.hasFlag(50);
		axisFlag = axisMode;
		if (axisFlagPending) return;

       	selectedObjectView.setFlag( 50, axisMode );
        selectedObject.update( null );
    	repaint();
	}

    /**
       Makes the projection with the given index the active view,
       registering it first if needed.
       @return <code>false</code> if the index is not a valid projection index
    */
    public final boolean
    isVisible(int enumValue)
    {
       if ((enumValue < 0)||(projectionNames.length <= enumValue))
          return false;

       // A projection is created and registered the first time its index is used.
       if (getSection(enumValue)==null)
          registerView( projectionNames[enumValue],
            new Document(this,enumValue) );

       activeView = getSection(enumValue);

       activeView.setBufferSize(bufferWidth, bufferHeight);

       if (lastWidth > 0 && lastHeight > 0) {
         activeView.viewWidth = lastWidth;
         activeView.viewHeight = lastHeight;
       }

       activeView.mode = mode;

       if (infoPanel != null) {
         if ( !activeView.hasPanel("Info")) {
            activeView.addPanel("Info",infoPanel);
		 }
       }

       notifyViews( 101 );
       viewIndex = enumValue;
       return true;
 	}

    /**
       Returns the projection with the given index, or the active view
       if the index is invalid.
    */
   public final Document
   getSection( int enumValue )
   {
      // An invalid index returns the active view, not null.
      if ((enumValue < 0) || (projectionNames.length <= enumValue))
         return activeView;

	  String viewName = projectionNames[enumValue];
      return (Document) viewsByName.get(viewName);
   }

    /**
       Returns true if a projection with the given index is registered.
    */
    public final boolean
    hasObject( int enumValue )
    {
      if ((enumValue < 0) || (projectionNames.length <= enumValue))
         return false;

      String viewName = projectionNames[enumValue];
      return viewsByName.get(viewName) != null;
    }

   /**
	Returns the scale of the current view.
	*/
    public final double
    getScale()
   {
      return activeView.scaleParam.getValue();
	}

	/**
	Returns the viewing radius of the current view.
	*/
    public final double
    getRadius()
    {
       return activeView.radiusParam.getValue();
	}

    /**
	  Restores the mouse mode and finishes key operations.
    */
   public final void
   keyReleased( KeyEvent evt )
   {
   	  // Releasing shift alone keeps the current mode, so shift can be held for axis-locked drags.
   	  if ( evt.getKeyCode() == KeyEvent.VK_SHIFT )
		return;

	  lastKeyCode = -1;
      // Every other release returns to the mode chosen by setCurrentMode, ending the temporary
      // mode set in keyPressed.
      setModeAndCursor(modeIndex);
      activeView.setPressPosition( mousePosition.x, mousePosition.y );
      if (activeView!=null)
         activeView.mode = mode;
      Log.write(modeNames[mode]);
      dragStarted = false;

      if (evt.isShiftDown()) return;
      switch ( evt.getKeyCode() )
	  {
         case KeyEvent.VK_A:
            setAxisMode(false);
            setHighlighting(false);
            return;

         case KeyEvent.VK_E:
            if (selectedObjectView != null)
            {
               // The collected vertices are passed on only when at least two were gathered. The
               // group is discarded in every case.
               if ((pendingGroup != null)&&(pendingGroup.size() > 1))
               {
                  selectedObjectView.removeGroup(pendingGroup);
                  selectedObjectView.unmarkAll();
                  selectedObject.update(selectedObject);
               }
               pendingGroup = null;

               setAxisMode(false);
               return;
            }
            break;

		 case KeyEvent.VK_M:
		 case KeyEvent.VK_U:
		 case KeyEvent.VK_X:
			repaint();
			return;

		 case KeyEvent.VK_P:
       	    setHighlighting(false);
            return;

         default:
            break;
      }
   }

    /**
	 * Sets the rotation center of the active view to the center
	 * of the bounding box of the scene.
     */
    public final void
    focusSelection()
    {
		if (scene == null)
            return;

	   	Hierarchy[] box = scene.getCorners();
        if (box==null) return;

        Hierarchy pivot = new Hierarchy(3);
        pivot.setMidpoint(0.5, box[0], 0.5, box[1]);

        activeView.setRotationCenter(pivot);

        notifyViews( 101 );
    }

    /**
       Records the mouse position, starts auto-rotation after a drag
       and highlights the vertex under the mouse.
    */
   public final void
   mouseMoved( MouseEvent event )
   {
       int x = event.getX();
       int y = event.getY();

       if (!isInsideView(x,y)) return;

  	   mousePosition.x = x;
  	   mousePosition.y = y;

       if (dragStarted)
       {
            // After a drag, a mouse position that differs from the last release starts
            // auto-rotation, but only while the auto-rotation flag is set.
            if ((Math.abs(lastMouseX-x) > 0) || (Math.abs(lastMouseY-y) > 0))
            {
               if ( isAutoRotating() )
               		startAutoRotate();
            }
            dragStarted = false;
        }

		if ( hasFlag(256) )
           repaint();

	 	if ((selectedObjectView != null) && hasFlag(4096))
	 	{
            boolean result = false;
            // The previously highlighted vertex is unmarked before the new search, so at most one
            // vertex is highlighted at a time.
            if (hoverIndex != -1) {
                selectedObjectView.unmarkVertex( hoverIndex );
                result = true;
            }
            hoverIndex = selectedObjectView.findVertexIn( pickBox(x,y) );
            if (hoverIndex != -1)
                result = true;

            if(result)
                repaint();
		}
   }

    public final void
    keyTyped( KeyEvent evt )
    {
    }

    /**
       Sets flag 32768.
    */
    public final void
    setModified( boolean modified )
    {
       setFlagAt(32768,modified);
    }

    /**
		Returns the state of flag 32768.
	*/
	public final boolean
    isModified()
    {
       return ( hasFlag( 32768 ) );
    }

	/**
	 * Displays the popup menu at the mouse position.
	 * @param event The mouse event.
     */
	private final void
	showPopupMenu( MouseEvent event )
	{
	  // The menu is built anew on each trigger, after the one of the last trigger is taken off the
	  // canvas. actionPerformed compares events against the items of the latest build.
	  if ( popupMenu != null )
		  remove( popupMenu );
      popupMenu = new PopupMenu(Lookup.localize(false,21000,"pTitle"));

	  menuItems = new MenuItem[ 20 ];
	  menuItems[0] = new MenuItem(Lookup.localize(false,21000,"pOrbit"));
	  menuItems[1] = new MenuItem(Lookup.localize(false,21000,"pScale"));
	  menuItems[2] = new MenuItem(Lookup.localize(false,21000,"pTranslate"));
	  menuItems[3] = new MenuItem(Lookup.localize(true,21000,"Pick Vertex"));
	  menuItems[4] = new MenuItem(Lookup.localize(false,21000,"pDisplay"));
      menuItems[5] = new MenuItem(Lookup.localize(false,21000,"pEPS"));
	  menuItems[6] = new MenuItem(Lookup.localize(false,21000,"pConsole"));
	  menuItems[7] = new MenuItem(Lookup.localize(false,21000,"pControl"));
	  menuItems[8] = new MenuItem(Lookup.localize(false,21000,"pHelp"));
	  menuItems[9] = new MenuItem(Lookup.localize(false,21000,"pAbout"));
	  menuItems[10] = new MenuItem(Lookup.localize(false,21000,"pClose"));
	  menuItems[11] = new MenuItem(Lookup.localize(false,21000,"pExit"));

	  for (int i=0; i < menuItems.length; i++)
		if (menuItems[i] != null)
            menuItems[i].addActionListener(this);

	  popupMenu.add(menuItems[0]);
	  popupMenu.add(menuItems[1]);
	  popupMenu.add(menuItems[2]);
	  popupMenu.add(menuItems[3]);
      popupMenu.addSeparator();

	  popupMenu.add(menuItems[4]);
      if (controller != null)
          popupMenu.add(menuItems[7]);

	  popupMenu.addSeparator();

      popupMenu.add(menuItems[8]);
      if (getParentFrame() != null)
          popupMenu.add(menuItems[10]);
      if (Lookup.standalone) {
          popupMenu.add(menuItems[11]);
       }

      add(popupMenu);

	  popupMenu.show(this, event.getX(), event.getY() );
  }

    /**
       Returns a pick ray at the given screen position, transformed
       by the view cell of the active view.
       @return the start point and the direction of the ray.
    */
   private final Hierarchy[]
   createPickRay(int x, int y, int z)
   {
      // Screen positions are scaled by quality into back buffer coordinates. w = 1 marks the start
      // as a point, and w = 0 marks the second entry as a direction along -z.
      Hierarchy zoomStart = new Hierarchy((x*quality), (y*quality), z, 1.0);
      Hierarchy zoomTarget= new Hierarchy( 0.0, 0.0, -1000.0, 0.0);

      if (activeView!=null) {
         zoomStart.transformBy(activeView.viewCell);
         zoomTarget.transformBy(activeView.viewCell);
      }
	   return new Hierarchy[] {zoomStart, zoomTarget};
	}

	/**
	 * Sets the mouse mode and the matching cursor.
     * @param mode the new mouse mode
     */
    private final void
    setModeAndCursor( int mode )
    {
	   this.mode = mode;
	   switch (this.mode)
	   {
          case 0:
              setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              return;
          case 1:
              setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
              return;
          case 2:
          case 5:
          case 6:
          case 8:
          case 9:
          case 12:
          case 13:
          case 15:
    	  	  setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    	   	  return;
  	   	  case 3:
  	   		  setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  	   		  return;
  	   	  case 4:
  	   		  setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
  	   		  return;
		  default:
              setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              return;
  	   }
   }

  /**
   * Sets flag 65536.
   */
   public final void
   setSelected( boolean enabled )
   {
        setFlagAt( 65536, enabled );
   }

	/**
   	  Returns whether z-buffered rendering is enabled.
    */
    public final boolean
    isZBuffered()
    {
       return hasFlag( 131072 );
    }

    public final Dimension
    getSize()
    {
        return super.getSize();
    }

    /**
   	  Sets flag 2097152.
    */
    public final void
    setCentered( boolean enabled )
    {
        setFlagAt(2097152,enabled);
    }

	/**
   	  Returns the state of flag 2097152.
    */
    public final boolean
    isCentered()
    {
       return hasFlag( 2097152 );
    }

    /**
     * Returns a small square in back buffer coordinates around the
     * given mouse position.
    */
    private final Rectangle
    pickBox( int x, int y )
    {
      // The radius is 3 screen pixels in back buffer units. Quality 2 at (10,10) gives
      // Rectangle(14,14,12,12).
      int dist = 3 * quality;
      x *= quality;
      y *= quality;

      return new Rectangle( x - dist, y - dist, 2*dist, 2*dist );
	}

    /**
       Converts the corners of a drag into a rectangle in back buffer coordinates.
    */
    public final Rectangle
    rectFromCorners( int[] corners )
    {
      Rectangle rect = new Rectangle();
      // The result does not depend on the drag direction. Corners (40,10) and (20,30) at quality 1
      // give x 20, y 10, width 20, height 20.
      rect.x      = Math.min(corners[0],corners[2]) * quality;
      rect.y      = Math.min(corners[1],corners[3]) * quality;
      rect.width  = Math.abs(corners[2]-corners[0]) * quality;
      rect.height = Math.abs(corners[3]-corners[1]) * quality;
      return rect;
    }

    /**
     * Signals that the mouse has left the component.
     * @param evt The mouse event.
     */
    public final void
    mouseExited(MouseEvent evt)
    {
        mouseInside = false;
  	}

    /**
     * Signals that the mouse has entered the component and requests the focus.
     * @param evt The mouse event.
     */
    public final void
    mouseEntered(MouseEvent evt)
    {
        mouseInside = true;
        requestFocus();
    }

    /**
       Sets the sampling mode of the viewer and the selected object.
    */
    public final void
    setRenderQuality( int enumValue )
    {
	   if (selectedObjectView != null) {
          selectedObjectView.sampleCount = enumValue;
	      if ( selectedObject != null)
              selectedObject.setRenderQuality( enumValue );
    	}

  	   sampleCount = enumValue;
    }

	/**
	  Starts or stops the auto-rotation.
	*/
   public final void
   setAutoRotation( boolean rotate )
   {
   	   setFlagAt(262144,rotate);
   	   if (rotate)
  		    startAutoRotate();
  	   else
  			if (autoRotateThread != null) autoRotateThread = null;
   }

    /**
       Returns the state of the auto-rotation flag.
    */
    public final boolean
    isAutoRotating()
    {
       return hasFlag(262144);
    }

	/**
	Makes the given pipeline the selected one.
	*/
    private final synchronized void
    selectObjectInternal( Command pipeline )
    {
        if (pipeline == null)
        {
            selectedObjectView = null;
		    selectedObject = null;
        }

		else
        {
			// With flag 2048, the previous non-auxiliary selection is reopened before the switch.
			if ((hasFlag(2048))
			&& (selectedObjectView != null) && (selectedObjectView != pipeline))
			{
				GeometryModel oldObject = selectedObjectView.getModel();
                if (!sceneObjects.contains(oldObject))
                {
					if (oldObject.isComplete())
						oldObject.setClosed(false);
				    if (selectedObjectView.isLocked)
           				selectedObjectView.setClosed(false);
                }
           }

           selectedObjectView = pipeline;
           if (!selectedObjectView.isLocked)
             selectedObjectView.setClosed(true);

           selectedObject = pipeline.getModel();
       }

       if ((selectedObjectView != null)&&isBoundingBoxShown())
          syncBoundingBox();

       if (pipeline == null)
           updateTitle( null );
       else
          updateTitle(selectedObject.getLabel());
   }

    public final void
    keyPressed(KeyEvent evt)
    {
       // With control held, only Tab is handled. It cycles the selection through the non-auxiliary
       // objects and wraps at the end.
       if (evt.isControlDown()) {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          switch (evt.getKeyCode()) {
          case KeyEvent.VK_TAB:
              // select the next visible object
              GeometryModel selectedObj = getSelectedObject();
              Command[] pipelines = getVisibleObjects();
              if (pipelines == null) return;
              int selection = -1;
              for (int i=0; i<pipelines.length; i++)
              {
                  if (selectedObj == pipelines[i].getModel())
                  {
                      selection = i;
                      break;
                  }
               }

              if (selection != -1)
              {
                 for (int i=0; i<pipelines.length; i++)
                 {
                   // The modulo wraps the search: with 4 pipelines and the selection at index 2,
                   // the candidates are 3, 0, 1 and 2 in that order.
                   GeometryModel obj = pipelines[(selection+i+1)%pipelines.length].getModel();
                   if ((obj == selectedObj) || sceneObjects.contains(obj)) continue;
                   selectObject( obj );
    			   contains(this);
                   return;
                  }
               }
               // Reached when the selected object is not among the visible pipelines; the first
               // pipeline is selected instead.
               if ((pipelines.length > 0)&&(pipelines[0] != null))
               {
                   GeometryModel obj = pipelines[0].getModel();
                   if (obj != selectedObj)
                   {
                       selectObject( obj );
        			   contains(this);
                       return;
                   }
               }
               break;
          default:
               break;
          }
      	  return;
       }
    	int kc = evt.getKeyCode();

        // Key auto-repeat is ignored. keyReleased sets lastKeyCode back to -1, so only the next
        // real press of the same key is processed.
        if ( kc == lastKeyCode ) return;
        lastKeyCode = kc;

        activeView.setPressPosition( mousePosition.x, mousePosition.y );

        // -- Save internal flag fields.
        int savedFlags = flags;

        // The toggles below change both flag fields, but flags is set back to savedFlags after the
        // switch. The change therefore lives only in flagsSnapshot, which hasFlag reads, and the
        // next reset() rebuilds the state from flags and undoes it.
        if ( evt.isShiftDown() )
        {
            switch ( kc )
            {
			case KeyEvent.VK_A:
				setCentered(!isCentered());
			 	break;

			case KeyEvent.VK_B:
   				setBoundingBoxShown(!isBoundingBoxShown());
 		  		break;

			case KeyEvent.VK_C:
            	setFlagAt( 16, !hasFlag(16));
				break;

			case KeyEvent.VK_D:
   				setMaximized(!isMaximized());
 		  		break;

			case KeyEvent.VK_E:
				setCentered(!isCentered());
			 	break;

      	    case KeyEvent.VK_F:
          		setCoordinateFrameShown(!isCoordinateFrame());
          		break;

            case KeyEvent.VK_G:
               setModified(!isModified());
               break;

            case KeyEvent.VK_H:
                if (hasFlag(256))
                {
   		          Log.write(modeNames[mode]);
                  setFlagAt( 256, false);
                  break;
                }
       		    Log.write(modeNames[7]);
                setFlagAt( 256, true);
 		        break;

			case KeyEvent.VK_I:
       			setBackgroundImageShown(!isBackgroundImageShown());
       			break;

            case KeyEvent.VK_L:
                setFlagAt( 4, !hasFlag(4) );
 		  		break;

      	    case KeyEvent.VK_M:
          		setHighlighting(!isHighlighting());
          		break;

       	  	case KeyEvent.VK_P:
        	    setSelected(!isSelected());
        	    break;

		    case KeyEvent.VK_R:
      			setVersionShown(!isVersionShown());
  			    break;

		    case KeyEvent.VK_S:
      			setPreview(!isPreview());
  			    break;

	        case KeyEvent.VK_T:
	            tagMode = !tagMode;
                Log.write( Lookup.localize(true,31000,"tag mode")
                          + " = " + tagMode);
   		        break;

			case KeyEvent.VK_X:
       		    setAxesShown(!hasAxes());
			    break;

	        case KeyEvent.VK_Y:
		        rectPicking = !rectPicking;
		    	break;

			case KeyEvent.VK_Z:
               setZBuffered(!isZBuffered());
               break;

            default:
               return;
		}
		// Every handled shift key ends with a change notification for the whole viewer. Unhandled
		// keys return in the default branch without one.
		contains(this);
       }
       else
       {
          switch ( kc )
          {
            case KeyEvent.VK_BACK_SPACE:
				setModeAndCursor(14);
   		        Log.write(modeNames[14]);
                break;

            case KeyEvent.VK_A:
                setModeAndCursor(13);
                setAxisMode(true);
                setHighlighting(true);
         	    Log.write(modeNames[mode]);
      	        break;

			case KeyEvent.VK_C: {		// Recompute center
			     Log.write(commandNames[1]);

			     focusSelection();
    			 repaint();
    			 break;
			}

            case KeyEvent.VK_D:
				setModeAndCursor(15);
   		        Log.write(modeNames[mode]);

                // cut the visible objects by a plane through the marked vertices
                if (selectedObjectView != null)
                {
                    Attribute selection = selectedObjectView.getAttribute();
                    if ((selection == null) || (selection.size() == 0)) break;

                    int count = selection.size();
                    Hierarchy profile[] = new Hierarchy[count];
                    for (int i=0;i<count;i++) {
                        profile[i] = selectedObjectView.getNode(selection.get(i));
                    }

                    selectedObjectView.unmarkAll();

                    Cell clippingPlane = null;
                    boolean markIn = true;
                    // One marked vertex gives a plane from that point alone. Two give a plane
                    // through the first with their cross product as normal. Three give the plane
                    // through all of them. Four or more give no plane, and nothing is cut.
                    switch (count)
                    {
                        case 1:
                            clippingPlane = ArrayUtil.planeFromPoint(profile[0]);
                            markIn = true;
                            break;

                        case 2: {
                            Hierarchy normal = Hierarchy.crossProduct(profile[1],profile[0]);
                            clippingPlane = ArrayUtil.planeFromPointAndDir(profile[0],normal);
                            markIn = false;
                            break;
                        }

                        case 3:
                            clippingPlane = ArrayUtil.planeFromThree( profile[0], profile[1], profile[2] );
                            markIn = false;
                            break;

                        default:
                            break;
                    }
                    if (clippingPlane != null)
                    {
                        Command pipes[] = getVisibleObjects();
                        if (pipes != null)
                        {
                            for (int i=0; i < pipes.length; i++)
                            {
                                // Only locked pipelines are cut. Each cut adds a new object built
                                // by createView, with the side chosen by the sign of the plane
                                // offset.
                                if (pipes[i].isLocked)
                                {
                                    addObject( pipes[i].getModel().createView(clippingPlane, markIn, clippingPlane.getOffset() < 0.0) );
                                }
                            }
                            contains(this);
                        }
                    }
                }
                break;

		    case KeyEvent.VK_E:
               if (selectedObjectView != null)
               {
             		setModeAndCursor(15);
               		// A new group is started on every E press. mousePressed appends each picked or
               		// added vertex to it until the key is released.
               		pendingGroup = new Attribute();
                    setAxisMode(true);
          	        Log.write(modeNames[mode]);
			   }
			   break;

			case KeyEvent.VK_F:		// Focus on contents
		        Log.write(commandNames[2]);
                fitToView();
			    repaint();
			    break;

			case KeyEvent.VK_H:
		       if (hasFlag(256))
               {
   		          Log.write(modeNames[mode]);
                  setFlagAt( 256, false);
                  break;
               }
       		   Log.write(modeNames[7]);
               setFlagAt( 256, true);
 		       break;

			case KeyEvent.VK_I:
                setModeAndCursor(6);
   		        Log.write(modeNames[mode]);
                break;

			case KeyEvent.VK_M:
                setModeAndCursor(9);
          	    Log.write(modeNames[mode]);
				break;

            case KeyEvent.VK_O:
      			setModeAndCursor(0);
			    Log.write(modeNames[mode]);
				break;

			case KeyEvent.VK_P:
           		setModeAndCursor(5);
                setHighlighting(true);
                Log.write(modeNames[mode]);
				break;

		    case KeyEvent.VK_Q:
           	    Log.write(commandNames[4]);
                setAutoRotation(false);
                contains(this);
	  		    break;

			case KeyEvent.VK_R:
               reset();
               Log.write(commandNames[0]);
       		   break;

            case KeyEvent.VK_S:
                setModeAndCursor(1);
   		        Log.write(modeNames[mode]);
		        break;

            case KeyEvent.VK_T:
               setModeAndCursor(3);
   		       Log.write(modeNames[mode]);
			   break;

			case KeyEvent.VK_U:
                setModeAndCursor(12);
   		        Log.write(modeNames[mode]);
                break;

			case KeyEvent.VK_W:
  		        Log.write(commandNames[3]);
                setAutoRotation(true);
                contains(this);
	  		    break;

			case KeyEvent.VK_X:
               setModeAndCursor(2);
   		       Log.write(modeNames[mode]);
			   break;

			case KeyEvent.VK_Y:
               zBufferedRender = !zBufferedRender;
               Log.write( Lookup.localize(true,31000,"new z-buffered rendering")
                          + " = " + zBufferedRender);
               break;

			case KeyEvent.VK_Z:
               setModeAndCursor(4);
      		   Log.write(modeNames[mode]);
			   break;

            case KeyEvent.VK_DELETE:
                setModeAndCursor(14);
        	    Log.write(modeNames[14]);
	            break;

            default:
                return;
		  }
      }

	  // -- Reset any flags which may have been set in the switch.
      flags = savedFlags;
      if (activeView!=null)
         activeView.mode = mode;

      dragStarted = false;
      repaint();
    }

    /**
     * Returns <CODE>true</CODE> if the given model is part of the scene.
	 */
	public final boolean
	isContained(GeometryModel model)
	{
		if (model==null)
		   return false;

		return scene.contains(model);
	}

    /**
     * Scales the version font by the rendering quality.
     */
    private final void
    updateFont()
    {
      Font font = Lookup.font(0);
      // The font grows with quality, so the version string keeps its screen size after
      // downsampling.
      versionFont = new Font(font.getName(), font.getStyle(), font.getSize() * quality);
      versionTextWidth = getFontMetrics(versionFont).stringWidth(versionText);
    }

	/**
	  Shows or hides the bounding box of the selected object.
	*/
	public final void
	setBoundingBoxShown(boolean shown)
	{
		if (shown)
		{
		    if (!sceneObjects.containsKey("bndbox"))
		    {
           		Box selectedBox = new Box();

           		selectedBox.setDimension(3);
           		selectedBox.setName(Lookup.localize(false,15000,"BoundingBox"));
           		selectedBox.axesEnabled = false;
           		selectedBox.setFilled(true);
           		selectedBox.setLineWidth(1.0);
           		selectedBox.lineColor = Color.blue;

               	selectedBox.setDimension(3);
                selectedBox.setVertexCount(8);
           		selectedBox.allocateAttributes(3);
    			selectedBox.setFaceCount(6);
    			// The faces index the vertex order written by syncBoundingBox.
    			selectedBox.getAttribute(0).set(0,3,2,1);       /* Z=0 */
    			selectedBox.getAttribute(1).set(0,1,5,4);       /* Y=0 */
    			selectedBox.getAttribute(2).set(1,2,6,5);       /* X=1 */
    			selectedBox.getAttribute(3).set(2,3,7,6);       /* Y=1 */
    			selectedBox.getAttribute(4).set(3,0,4,7);       /* X=0 */
    			selectedBox.getAttribute(5).set(4,5,6,7);       /* Z=1 */

	           	// Pipeline flag 1 and the "bndbox" key keep the box out of getVisibleObjects and
	           	// the Tab cycle.
	           	addObjectInternal(selectedBox,1);

	        	sceneObjects.put("bndbox",selectedBox);
		    }

         	syncBoundingBox();
		}
      	else {             // remove bounding box
	         if (sceneObjects.containsKey("bndbox")) {
           		removeObjectSafe((GeometryModel)sceneObjects.get("bndbox"));
	           	sceneObjects.remove("bndbox");
        	 }
      	}

      	setFlagAt( 128, shown );
      	contains(this);
   	}

	/**
   	  Returns whether the bounding box is shown.
    */
	public final boolean
	isBoundingBoxShown()
	{
		return hasFlag( 128 );
	}

    /**
	 * Notifies all sub views of a change of the active view.
     */
    public final void
    notifyViews( int viewChange )
    {
        if (activeView == null)
            return;

        if (subViews != null)
        {
		    Selection notification = new Selection(this, 3);

            notification.document = activeView;

            notification.setPosition( mousePosition );
		    // The ray starts at depth 10000 below the mouse position and is cut to three
		    // coordinates for the notification.
		    Hierarchy[] viewRay = createPickRay( mousePosition.x, mousePosition.y, 10000 );

			viewRay[0].setDimension(3);
            notification.setRoot(viewRay[0]);

            Enumeration elements = subViews.elements();
            // Only code 101 (onChange) and code 102 (onDrag) reach sub views. Other codes, such as
            // 103 from the zoom rectangle, notify nobody.
            if (viewChange == 101)
    		    while (elements.hasMoreElements())
    		       ((SubView) elements.nextElement()).onChange(notification);

            else if (viewChange == 102)
    		    while (elements.hasMoreElements())
    		       ((SubView) elements.nextElement()).onDrag(notification);
        }
   	}

	/**
	 * Returns the enclosing view frame.
	 * @return the first <CODE>ViewFrame</CODE> among the parents, or
	 *      <CODE>null</CODE> if another <CODE>Frame</CODE> comes first.
	 */
    public final Frame
    getParentFrame()
    {
		Component aFrame=getParent();

   		while (aFrame != null) {
       	 	// A plain Frame found before any ViewFrame makes the result null.
       	 	if (aFrame instanceof ViewFrame)
           	return (Frame)aFrame;
       	 	else if (aFrame instanceof Frame)
           	return null;

       	 	aFrame = aFrame.getParent();
    	}
    	return null;
    }

	/**
	 * Adds a SubView to this object's list of sub view objects.
	 * If the list already contains the object nothing happens.
	 * @param other The sub view to be added.
     */
	public final void
	addSubView( SubView other )
	{
		// A sub view is never added twice.
		if (subViews==null) {
			subViews = new Vector();
		} else if (hasSubView(other))
			return;

		subViews.addElement( other );
    }

    /**
       If the argument is true, the scene is fitted into view on the
       next back buffer update.
    */
    public final void
    setFitPending(boolean refit)
	{
      initialized = !refit;
  	}

    /**
       Shows or hides the version string.
    */
    public final void
    setVersionShown( boolean visible )
    {
  	    setFlagAt( 524288, visible );
    }

    /**
   	  Returns whether the version string is shown.
   	*/
    public final boolean
    isVersionShown()
    {
       return hasFlag( 524288 );
   	}

	/**
	 * Returns whether supersampled preview rendering is enabled.
     */
	public final boolean
	isPreview()
	{
		return hasFlag(64);
	}

	/**
	 * Returns the pipelines of all objects in the scene.
	 */
	public final Command[]
	getObjects()
	{
	   return scene.getAllCommands();
	}

    /**
     * Sets the current mouse mode of this object.
     */
    public final void
    setCurrentMode( int option )
    {
  	   modeIndex = option;
       setModeAndCursor( modeIndex );

       if (activeView != null)
          activeView.mode = modeIndex;
  	   Log.write( modeNames[modeIndex] );
    }

	/**
	 * Draws the display image onto the canvas.
	 */
	public final void
	paint(Graphics canvasContext)
	{
	    if ( !hasFlag( 1 ) ) return;
        drawing = true;

	    if (isCanvasValid() && (displayImage != null)) {
          canvasContext.drawImage( displayImage, 0, 0, null );
        }

        drawing = false;
	}

	/**
	 * @param applet The applet if the Viewer object is used in an applet
	 *        and <CODE>null</CODE> otherwise.
	 * @param frame the enclosing frame.
     */
    public Viewer( Applet applet, Frame frame )
    {
        this.frame       = frame;
        this.applet      = applet;
        this.sceneObjects= new Hashtable(3);
        this.viewsByName = new Hashtable(4);

        // -- Register the default 3D viewer.
        registerView( projectionNames[0], new Document(this,0) );

		// -- instantiate preference parameters.
        foregroundParam = new ColorParam( Lookup.localize(false,24000,"foregroundColor"), this );
        backgroundParam = new ColorParam( Lookup.localize(false,24000,"backgroundColor"), this );

        // -- initialize the string of information.
        versionText = "Copyright 1999-2002" + ", " + "JavaView" + " v." + Lookup.version();
        versionFont = Lookup.font( 0 );
        versionTextWidth = getFontMetrics(versionFont).stringWidth(versionText);

        scene = new Scene();

	    sleepParam = new IntParam(Lookup.localize(false,24000,"sleep"),this);
       	heightParam = new IntParam(Lookup.localize(false,24000,"height"),this);
       	heightParam.minimum = 0;
       	heightParam.maximum = 1024;
       	heightParam.lineIncrement = 1;
       	heightParam.blockIncrement = 10;
       	heightParam.defaultValue = defaultSize.height;
       	heightParam.reset();
       	widthParam = new IntParam(Lookup.localize(false,24000,"width"),this);
       	widthParam.minimum = 0;
       	widthParam.maximum = 1280;
       	widthParam.lineIncrement = 1;
       	widthParam.blockIncrement = 10;
       	widthParam.defaultValue = defaultSize.width;
       	widthParam.reset();

        setInteractionMode(pickMode);

        // -- Initializes the Event listeners.
        enableEvents( AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
        addKeyListener                 (this);
        // Tab and Ctrl+Tab reach keyPressed instead of moving the focus.
        setFocusTraversalKeysEnabled(false);
     	addMouseListener               (this);
      	addMouseMotionListener         (this);

        // foregroundParam and backgroundParam must exist before the colour setters write to them.
        setForegroundInternal(Color.black);

        Component parentApplet = Lookup.applet;
        if ((!Lookup.standalone) && (parentApplet != null)
                                && (parentApplet.getBackground() !=null))
           setBackgroundInternal(parentApplet.getBackground());
        else setBackgroundInternal(Color.lightGray);

        // The active view must exist before the flag setters below, several of which use
        // activeView.
        isVisible(0);

        // -- Sets the initial drawing state.
        flagsSnapshot = 0;
        // 8199 sets bits 1, 2, 4 and 8192 in one call.
        flags = 0;
        setFlagAt(8199, true);

        rectPicking = false;
        setZBuffered( false );
        zBufferedRender = true;

        setAutoRotation( false );
        setBackgroundImageShown( false );
        setBoundingBoxShown( false );
        setVersionShown( false );
        setMaximized( true );
        setCentered( false );
        setLabelsOn( true );
        setCoordinateFrameShown( false );
        setAxesShown( false );
        setModified( false );
        setPreview( false );
        setSelected( true );
        activeView.focused = false;

        constructing = true;
        reset();
        constructing = false;
    }

    /**
       Sets or clears the given state flags.
    */
   public final synchronized void
   setFlagAt( int flag, boolean value )
    {
	   // Every bit is written to both flags and flagsSnapshot. hasFlag reads only flagsSnapshot,
	   // while reset() restores from flags. Code that assigns one of the two fields directly, as
	   // keyPressed and actionPerformed do, lets them differ.
	   if ( value )
       {
          flags |= flag;
          flagsSnapshot |= flag;

          // Bit 8 multiplies the rotation cell of the active view by scaleFactor and sets
          // Command.scale to match. The return means the bit 0x800 handling below is skipped when
          // both bits are passed in one call.
          if ((flag & 8) != 0)
          {
             if (activeView != null)
           	   activeView.rotationCell.scale(scaleFactor);
			 Command.scale = (int)scaleFactor;
			 return;
		  }

          // Bit 0x800 passed without bit 1 reopens every complete pipeline that is neither the
          // selected one nor an auxiliary object, together with its model.
          if (((flag & 1) == 0) && ((flag & 0x800) != 0))
		  {
	     	  Command[] pipes = getVisibleObjects();

             	if (pipes == null) return;

			    for (int i=0; i < pipes.length; i++)
                {
           		    if (pipes[i].isLocked)
      		        {
		                GeometryModel model = pipes[i].getModel();
                        if ((pipes[i] != selectedObjectView) &&
                        !sceneObjects.contains(model))
                        {
							pipes[i].setClosed(false);
                			model.setClosed(false);
                        }
                    }
                }
                return;
           }
       }

	   else
       {
          // hasFlag(8) is read before the bit is cleared, so clearing bit 8 while it is already
          // off does not divide the rotation cell a second time.
          if (hasFlag(8) && ((flag & 8) != 0))
          {
             if (activeView != null)
           	   activeView.rotationCell.scale(1.0/scaleFactor);
			 Command.scale = 1;
		  }

           flags &= ~flag;
	       flagsSnapshot &= ~flag;
		}
      }

    /**
       setForegroundInternal sets the foreground color.
    */
    public final void
    setForegroundInternal( Color c )
    {
        foregroundColor = c;
		foregroundParam.setColor( c );
        super.setForeground(c);
    }

    /**
	 * Loads the background image from the given file path.
	 */
	public final void
	setTitle(String filePath)
	{
		Image image;
      	if (!Lookup.standalone) {
      		image = Lookup.applet.getImage(Lookup.applet.getCodeBase(), filePath);
		}

        else
      		image = Toolkit.getDefaultToolkit().getImage(filePath);

        if ( image == null ) return;
		setImageObject(image);
    }

	/**
     * Checks if the size of the canvas is valid and, if it changed,
     * allocates a new backbuffer of the applicable size.
	 * @return <code>true</code> if valid
     */
	private final boolean
	isCanvasValid()
	{
	   Dimension dim = getSize();
       // Before layout the size is zero. false then makes paint and update draw nothing.
       if ((dim.width == 0) || (dim.height == 0))
          return false;

       if ( (backBufferImage != null) && (dim.width == viewWidth) && (dim.height == viewHeight))
          return true;

	   // The size seen on the first valid call becomes the static defaultSize, which is shared by
	   // all viewers.
	   if (viewHeight == -1) {
		  defaultSize = dim;
       }

       viewHeight = dim.height;
	   viewWidth  = dim.width;

       heightParam.setValue( dim.height );
       widthParam .setValue( dim.width  );
       boolean isInFrame = getParentFrame() != null;

       heightParam.setActive( isInFrame );
       widthParam .setActive( isInFrame );

       // The order matters. The views get the new size first, then the back buffer is sized from
       // it, and the display image is built on that buffer last.
       updateViewSize();
       updateDisplaySize();

       refreshBackBuffer();
       return true;
     }

     /**
       Sets the name of this object.
      @param nameStr A name describing this object.
     */
    public final void
    setName( String nameStr )
    {
        this.name = nameStr;
    }

    /**
      Returns the name of this object.
      @return this object's name
    */
    public final String
    getName()
    {
        return name;
    }

    /**
     * Computes the corners of the dragged rectangle and a viewing
     * direction, transformed by the view cell of the active view.
     @param dragCorners The drag vector of the mouse positions.
     */
     private final Hierarchy[]
     computeSelectionBox(Attribute dragCorners)
     {
        Hierarchy[] rect = Hierarchy.createArray( null, 5, 4 );

        // Entries 0 to 3 run around the rectangle starting at minimum x and y. Entry 4 is the
        // viewing direction. All of them are cut to three coordinates after the view transform.
        rect[0].set(
           Math.min(dragCorners.data[0],dragCorners.data[2]) * quality,
           Math.min(dragCorners.data[1],dragCorners.data[3]) * quality, 0.0, 1.0);

        rect[1].set(
           Math.max(dragCorners.data[0],dragCorners.data[2]) * quality,
           Math.min(dragCorners.data[1],dragCorners.data[3]) * quality, 0.0, 1.0);

        rect[2].set(
           Math.max(dragCorners.data[0],dragCorners.data[2]) * quality,
           Math.max(dragCorners.data[1],dragCorners.data[3]) * quality, 0.0, 1.0);

        rect[3].set(
           Math.min(dragCorners.data[0],dragCorners.data[2]) * quality,
           Math.max(dragCorners.data[1],dragCorners.data[3]) * quality, 0.0, 1.0);

        rect[4].set(0.0, 0.0, -1000.0, 0.0);

        for (int i=0; i<rect.length; i++) {
           rect[i].transformBy(activeView.viewCell);
           rect[i].setDimension(3);
        }

        return rect;
     }

    /**
     * Starts the auto-rotation thread if it is not running.
     */
    public final void
    startAutoRotate()
    {
   		if (autoRotateThread == null)
        {
        	autoRotateThread = new Thread
                (this,"JavaView" + ": " + Lookup.localize(true,12000,"Auto-Rotation") );

        	autoRotateThread.setPriority( Thread.NORM_PRIORITY );
        	autoRotateThread.start();
    	}
    }

    /**
       Handles the items of the popup menu.
       @param event The action event.
    */
    public final void
    actionPerformed( ActionEvent event )
    {
      Object  srcObj      = event.getSource();

	  if (isHighlighting()) setHighlighting(false);

	  if (srcObj == menuItems[0]) {
          setCurrentMode( 0 );
          return;
	  }

      if (srcObj == menuItems[1]) {
          setCurrentMode( 1 );
          return;
      }

      if (srcObj == menuItems[2]) {
          setCurrentMode( 3 );
          return;
      }

	  if (srcObj == menuItems[3]) {
          setCurrentMode( 5 );
		  setHighlighting( true );
          return;
      }

      // -- open a new display showing the same objects
      if (srcObj == menuItems[4]) {
		  if (controller != null) {
             controller.openDisplay();
             return;
          }
          Viewer viewer = new Viewer(this.applet, frame);
          ViewFrame viewFrame = new ViewFrame(viewer, "JavaView", null);
          viewer.frame = viewFrame;
          GeometryModel[] objects = getAllObjects();
          if (objects != null) {
             for (int i=0; i<objects.length; i++)
                viewer.addObject(objects[i]);
             GeometryModel selected = getSelectedObject();
             if (selected != null && viewer.isContained(selected))
                viewer.selectObject(selected);
          }
          // The flags are copied before reset(), and reset() then applies the copied bits to the
          // new viewer through their setters.
          viewer.flags = flagsSnapshot;
          viewer.flagsSnapshot = flagsSnapshot;
          viewer.setBackgroundInternal(backgroundParam.getColor());
          viewer.setForegroundInternal(foregroundParam.getColor());
          viewer.setCurrentMode(modeIndex);
          viewer.isVisible(getActiveViewIndex());
          viewer.reset();
          viewFrame.setBounds(new Rectangle(50, 50, 400, 300));
          viewFrame.setVisible(true);
          return;
      }

      if (srcObj == menuItems[5]) {
         if (controller != null)
            controller.isKeyHandled(46);
      } else if (srcObj == menuItems[6]) {
         if (controller != null)
            controller.isKeyHandled(25);
      } else if (srcObj == menuItems[7]) {
         if (controller != null)
            controller.isKeyHandled(24);
      } else if (srcObj == menuItems[8]) {
          if (controller != null) {
            controller.isKeyHandled(26);
            return;
          }
		  Applet applet = Lookup.applet;
          if (!Lookup.standalone && (applet != null)) {
            boolean dispatched = false;
            try {
                   // Opening the stream checks that the page exists. Any failure falls back to
                   // help.html, and if that fails too, nothing is shown.
                   URL url = new URL(Lookup.baseUrl + "jars/help.html");
                   url.openConnection();
                   url.openStream().close();

                   applet.getAppletContext().showDocument(
                   url, Lookup.localize(true,24000,"Help on Viewer"));
                   dispatched = true;
            }
            catch( MalformedURLException e) { }
            catch ( IOException e) { }
            catch (Exception e) { }

            if (!dispatched) {
            	try {
                   URL url = new URL(Lookup.baseUrl+"help.html");

                   url.openConnection();
                   url.openStream().close();

                   applet.getAppletContext().showDocument(
                   url, Lookup.localize(true,24000,"Help on Viewer"));
            	}
           	 	catch( MalformedURLException e) { }
            	catch ( IOException e) { }
				catch (Exception e) { }
            }
          }
      }
      else if (srcObj == menuItems[9]) {
          return;
      }
      else if (srcObj == menuItems[10]) {
		  if (controller!=null&&controller.isDisplayRegistered(this)) {
	  	     controller.acceptDisplay( this );
             return;
          }

		  Frame viewFrame = getParentFrame();
          if (viewFrame != null)
             viewFrame.dispose();
      }
      else if (srcObj == menuItems[11]) {
          if (controller != null) {
		  	 controller.reset();
		  	 return;
          }
          System.exit(0);
      }
    }

    /**
       Returns the number of the active view, or 0 if there is none.
    */
    public final int
    getActiveViewIndex()
    {
       if (activeView == null)
          return 0;
       return activeView.viewNumber;
    }

	/**
   	  Returns the state of flag 65536.
    */
    public final boolean
    isSelected()
    {
       return hasFlag( 65536 );
    }

    /**
     * Advances the view until the auto-rotation thread is stopped.
     */
   public final void
   run()
   {
        double startTime = 0, fps = 0;
        if (timingEnabled) {
           frameCounter = 0;
           startTime = new Date().getTime();
        }

        // The loop ends only when autoRotateThread becomes null, which mousePressed,
        // setAutoRotation(false) and reset() do. The thread is never interrupted.
        while (autoRotateThread != null) {

        	// The view is not advanced while a paint holds the drawing flag.
        	if (!drawing) {
                if (toolType == 0)
                    activeView.advance();
                boolean wasVisible = hasFlag( 1 );
                // Flag 1 is cleared while sub views are notified, so paint, update and paintScene
                // draw nothing until it is restored to its previous value.
                setFlagAt( 1, false );
                notifyViews( 101 );
                setFlagAt( 1, wasVisible );
                repaint();
            }

            if (autoRotateThread == null) return; // thread closed down meanwhile

            try {
               Thread.sleep(sleepParam.value);
            } catch (InterruptedException e) {
            }

            // Frame rate display:
            if (timingEnabled) {
               double newTime = new Date().getTime();

               // Set fps as mean value of current fps and old fps.
               if (newTime - startTime > timingInterval*1000L) {
		 			// The new rate is averaged with the previous one. Example: 60 frames in 2 s
		 			// with a previous value of 20 gives (20+30)/2 = 25.
		 			fps=(fps+(frameCounter/
                  ((newTime-startTime)/1000.0)))/2.0;
		 			startTime = newTime;
		 			frameCounter = 0;
               }
            }
        }
    }

    /**
     Allocates the display image for preview rendering, or uses the
     back buffer as display image otherwise.
    */
    private final void
    refreshBackBuffer()
    {
    	// In preview mode without fast rendering, the canvas shows a downsampled image of
    	// viewWidth*viewHeight pixels. Otherwise the back buffer itself is shown.
    	if (isPreview() && !hasFlag( 8 )) {
            if ((displayPixels != null) && (displayPixels.size() == viewWidth*viewHeight))
                return;
			displayPixels    = new Attribute(viewWidth * viewHeight);
			memoryImageSource= new MemoryImageSource(
			   viewWidth,viewHeight,displayPixels.data,0,viewWidth);

			memoryImageSource.setAnimated(true);
			displayImage     = createImage(memoryImageSource);

      	    if (isPreview() && !hasFlag( 8 ))
	   	       downsampleToBuffer( graphicsContext );
        }
        else {
    	   if (displayImage != backBufferImage)
              displayImage = backBufferImage;
        }
    }

    /**
      Returns the selected object, or null if none is selected.
      @return the selected object
    */
    public final GeometryModel
    getSelectedObject()
    {
       return selectedObjectView == null
                 ? null : selectedObjectView.getModel();
    }

    /**
       Makes the given object the selected object.
       @return false if the object is not part of the scene.
    */
    public final boolean
    selectObject(GeometryModel obj)
    {
       if (obj != null && !isContained(obj))
          return false;

       selectObjectInternal(scene.getCommand(obj));
       if (selectedObjectView != null) {
          setInteractionMode(selectedObjectView.pickMode);
          setRenderQuality(selectedObjectView.sampleCount);
          if (isCoordinateFrame() && toolClass != coordFrame.dimension) {
             setupCoordinateFrame( toolClass, pickMode, sampleCount );
             contains(coordFrame);
          }
       }
       if (controller != null)
          controller.onUpdate(obj);
       scene.select(selectedObjectView);
       activeView.refresh(activeView);
       return true;
    }

    /**
       Moves the pipeline of the given object into the scene again with another flag.
    */
    public final void
    setObjectFlag(int flag, GeometryModel obj)
    {
       if (!isContained(obj))
          return;

       Command pipe = scene.getCommand(obj);
       scene.removeCommand(pipe);
       pipe.flag = flag;
       scene.addCommand(pipe);
    }

    /**
       Removes the given object from the scene and selects
       another object if needed.
       @return true if the object was removed or is null.
    */
   public final boolean
   removeObjectSafe(GeometryModel obj)
   {
	   if (obj == null) return true;

       if (!isContained(obj)) return false;
       obj.canRender(this);
       Command pipe = scene.getCommand(obj);

       Command unselected = scene.removeCommand(pipe);
       if (selectedObjectView != unselected) {
          if (unselected != null && unselected.getModel() != null)
             selectObject(unselected.getModel());
          else
             selectObject(null);
       }
	   return true;
    }

    /**
     * Resets the parameters and, unless called from the constructor,
     * restores the state from the saved flags.
     */
    public final void
    reset()
    {
      ignoreUpdates = false;
      axisLocked = false;
      updatesEnabled = true;
      setToolMode(0);
      hoverIndex = -1;

      vertexGroup.set(0,0,0);
      sleepParam.minimum = 0;
      sleepParam.maximum = 100;
      sleepParam.lineIncrement = 1;
      sleepParam.blockIncrement = 5;
      sleepParam.defaultValue = 40;
      sleepParam.setActive(false);
      sleepParam.reset();

      // During construction only the parameters are reset. The flag restore below needs the state
      // that the constructor is still building.
      if ( !constructing ) {

         if (autoRotateThread != null)
            autoRotateThread = null;

         setForegroundInternal(foregroundColor);
         setBackgroundInternal(backgroundColor);

         isVisible( viewIndex );
         // Each bit is applied through its own setter, so side effects such as creating the
         // bounding box or coordinate frame happen again.
         setFlagAt(1,    (flags & 1)    != 0 );
         setFlagAt(2,    (flags & 2)    != 0 );
         setFlagAt(4,    (flags & 4)    != 0 );
         setFlagAt(8192, (flags & 0x2000) != 0 );

         rectPicking = false;
         setZBuffered( (flags & 0x20000) != 0 );

         zBufferedRender = true;
         setAutoRotation( (flags & 0x40000) != 0 );

         setBackgroundImageShown( (flags & 0x20) != 0 );
         setBoundingBoxShown( (flags & 0x80) != 0 );
         setVersionShown( (flags & 0x80000) != 0 );
         setMaximized( (flags & 0x400000) != 0 );
         setCentered( (flags & 0x200000) != 0 );
         setLabelsOn( (flags & 0x100000) != 0 );
         setCoordinateFrameShown( (flags & 0x200) != 0 );
         setAxesShown( (flags & 0x400) != 0 );

         setModified( (flags & 0x8000) != 0 );
         setPreview( (flags & 0x40) != 0 );
         setSelected( (flags & 0x10000) != 0);

         imageLayout = 1;
         setCurrentMode( savedMode );

         activeView.reset();

         fitToView();

  	     repaint();
     }
   }

    public final Frame
    getFrame()
    {
        return frame;
    }

    /**
       Sets flag 1048576.
    */
    public final void
    setLabelsOn( boolean labels )
    {
	    setFlagAt(1048576, labels);
    }

	/**
	  Returns the state of flag 1048576.
	*/
   public final boolean
   isLabelsOn()
   {
       return hasFlag( 1048576 );
   }

    /**
       Shows or hides the coordinate frame.
    */
    public final void
	setCoordinateFrameShown( boolean shown )
	{
		if (shown)
       	{
            if (!sceneObjects.containsKey("frame"))
            {
           	   coordFrame = new Box();
           	   coordFrame.setName(Lookup.localize(false,15000,"CoordinateFrame"));
           	   coordFrame.setPolar(true);
           	   coordFrame.pickable=true;
           	   coordFrame.reversed=true;
           	   coordFrame.showTicks=false;
           	   coordFrame.showLabels=true;
               coordFrame.setAxisLength(1.0);
               coordFrame.axisColor=Color.black;

		       setupCoordinateFrame(toolClass,pickMode,sampleCount);

               addObjectInternal(coordFrame,1);
               sceneObjects.put("frame",coordFrame);

               Command pipe = scene.getCommand(coordFrame);
               // The frame pipeline gets position (100,100) only if it has none yet.
               if (pipe.position == null)
                    pipe.position = new int[] { 100, 100 };
        	}
    	}

      	else if (sceneObjects.containsKey("frame")) {
          	removeObjectSafe((GeometryModel)sceneObjects.get("frame"));
          	sceneObjects.remove("frame");
        }

		setFlagAt(512, shown);
      	contains(this);
      }

    /**
      	Returns whether the coordinate frame is shown.
    */
   public final boolean
   isCoordinateFrame()
   {
    	return hasFlag( 512 );
   }

    /**
       Sets or clears the transformation cells of the coordinate frame if it is shown.
    */
    public final void
    setFrameShown( boolean show )
    {
       if (isCoordinateFrame())
          setObjectShown((GeometryModel)sceneObjects.get("frame"), show);
    }

	/**
     * Returns all objects which are not auxiliary objects.
	 * @return the objects, or <code>null</code> if there are none.
	 */
	public final GeometryModel[]
	getAllObjects()
	{
	   Command[] pipes = getVisibleObjects();
       if (pipes == null || pipes.length == 0) return null;

	   GeometryModel[] objects = new GeometryModel[pipes.length];

       for (int i=0;i<pipes.length;i++)
           objects[i] = pipes[i].getModel();

	   return objects;
	}

    /**
       Transforms a pick ray into the coordinates of the object and,
       for two-dimensional objects, moves the point onto the plane z=0.
       @param obj The object to match against
       @param screenCoord The start point of the ray.
       @param viewDir The direction of the ray.
    */
    private final void
    clipToPlane(GeometryModel obj, Hierarchy screenCoord, Hierarchy viewDir)
    {
        if (obj == null)
            return;

		// For bounded objects, both the point and the direction are transformed by a cell rooted
		// at the object's root.
		if (obj.isBounded()) {
	  	   Cell screenTransform = new Cell(4);
	  	   screenTransform.setRoot(obj.getRoot());

           if (screenCoord != null) {
	   		  screenCoord.transformBy(screenTransform);
           }
           if (viewDir != null) {
	   		  viewDir.transformBy(screenTransform);
           }
	  	}

        // For two-dimensional objects, the point is moved along the ray onto z = 0. Start z 5 and
        // direction z -1000 give t = 0.005. A direction almost parallel to the plane leaves t at 0
        // and the point unchanged.
        if (obj.getDepth() == 2 && screenCoord != null && viewDir != null) {
	       	double t = 0.0;
	       	if (Math.abs(viewDir.getCoord(2))> 1.0E-09) t= -screenCoord.getCoord(2)/viewDir.getCoord(2);
			screenCoord.interpolate( screenCoord, t, viewDir);
   		}
   }

    private final void
    clipToPlane( Command pipe, Hierarchy screenCoord, Hierarchy viewDir)
    {
        if (pipe == null)
            return;

        clipToPlane( pipe.getModel(), screenCoord, viewDir );
    }

    /**
     * Enables or disables the processing of update notifications.
     */
    public final void
    setUpdatesEnabled( boolean enabled )
    {
        this.updatesEnabled = enabled;
    }

    /**
       Sets the pick mode and derives the tool class from it.
       @param enumValue The pick mode.
    */
    public final void
    setInteractionMode(int enumValue)
    {
      if (selectedObjectView != null) {
         if (selectedObjectView.pickMode != enumValue)
         {
            selectedObjectView.pickMode = enumValue;
            if (selectedObject!=null)
               selectedObject.setInteractionMode(enumValue);
      	  }
      }

      int format;
      // Example: pick mode 7 gives tool class 4. Pick mode 3, or any value not listed, gives 3.
      switch (enumValue) {
         case 0:
            format = 1;
            break;

         case 1:
         case 2:
        	format = 2;
            break;

         case 6:
         case 7:
         case 8:
            format = 4;
            break;

         case 9:
         case 10:
         case 11:
        	format = 5;
        	break;

         default: format = 3;
      }
      toolClass=format;
      pickMode = enumValue;
   }

    public static void
    computeNdcMapping( double ndcMapping[], int x1, int y1, int dx, int dy ) {
        // Pixel centres are used, and y is flipped so values grow upwards. The shorter side spans
        // roughly -1 to 1. Example: 100x100 with x1 0 gives about -0.98, and x1 99 gives about
        // 1.02.
        double gx = x1+0.5;
        double gy = dy-1.0-y1-0.5;

        double grectSize = Math.min(dx,dy);
        // A zero-sized view maps every position to the origin.
        if ( grectSize < 1.0E-10 ) {
            ndcMapping[1] = ndcMapping[0] = 0.0;
            return;
        }

        ndcMapping[0] = (2.0/(grectSize-1.0))*gx - (dx-1.0)/grectSize;
        ndcMapping[1] = (2.0/(grectSize-1.0))*gy - (dy-1.0)/grectSize;
    }

    /**
	 * Returns the axes object, creating it on first use.
	 */
	public final AxesGroup
	getAxes()
	{
        if (axesObject == null)
        {
            if (!sceneObjects.containsKey("axes frame"))
            {
                SubView view = new SubView(3);

                axesObject = view.axes;
                axesObject.setVisible(true);
                axesObject.setName(Lookup.localize(false,15000,"Axes"));
		        view.setScene(scene);
		        addSubView( view );

                view.update( scene );
            }
        }

        return axesObject;
    }

	/**
	  Shows or hides the axes.
     * @see #hasAxes
	*/
	public final void
	setAxesShown( boolean shown )
	{
	   if (shown) {
          if (axesObject == null)
          		getAxes();

          AxisLine[] axes = axesObject.children;
          for (int i=0; i<axes.length; i++)
          {
             addObjectInternal( axes[i], 1);
             sceneObjects.put( "axes frame" + "_" + String.valueOf(i), axes[i]);
          }

          addObjectInternal( axesObject, 1);
          sceneObjects.put( "axes frame", axesObject);

          notifyViews( 101 );
      	}

      	else if (sceneObjects.containsKey("axes frame"))
      	{
         	AxisLine[] axes = axesObject.children;
         	if (axes!=null)
         		for (int i=0; i<axes.length; i++)
                {
	 		       String key = "axes frame" + "_" + String.valueOf(i);

	               removeObjectSafe(axes[i]);
			 	   sceneObjects.remove(key);
                }
            removeObjectSafe(axesObject);
			sceneObjects.remove("axes frame");
       }

		setFlagAt(1024,shown);
        contains(this);
	}

	/**
      Returns whether the axes are shown.
    */
    public final boolean
    hasAxes()
    {
        return hasFlag(1024);
    }

    /**
     * Renders the current view.
     */
    public final void
    paintScene(Graphics canvasContext)
    {
        // Frames are counted even when flag 1 stops the drawing.
        frameCounter++;
        if ( !hasFlag( 1 ) ) return;

    	boolean faster = hasFlag( 8 );
    	int scale=1;
        if ( faster ) scale = (int)scaleFactor;

        // -- fill the background and draw the background image
        if (hasFlag( 8192 ))
        {
	        if (hasFlag( 2 ) && !faster) {
                canvasContext.setColor(backgroundParam.getColor());
                canvasContext.fillRect( 0, 0, bufferWidth, bufferHeight );

			    // -- reset color.
			    canvasContext.setColor(foregroundParam.getColor());
     	    }
            if (isBackgroundImageShown() && backgroundImage != null) {
	            int width  = quality * backgroundImage.getWidth( this );
	            int height = quality * backgroundImage.getHeight( this );
	            switch ( imageLayout ) {
  	               case 0:		// centered
	                  canvasContext.drawImage(
                        backgroundImage,(bufferWidth-width)/2,(bufferHeight-height)/2,width,height,null,this);
	                  break;

   		           case 1: {	// tiled
   		      		  // One extra tile covers the remainder: a 600-pixel buffer with a 128-pixel
   		      		  // image gives 5 columns.
   		      		  int dx = 1 + bufferWidth / width;
   		      		  int dy = 1 + bufferHeight / height;
	      	      	  for (int i = 0; i < dy; i++)
	      	      	     for (int j = 0; j < dx; j++)
       		      		    canvasContext.drawImage(backgroundImage,j*width,i*height,width,
                                height,null,this);
                      break;
                   }

	         	   case 2:	// scaled
	            	  canvasContext.drawImage(backgroundImage,0,0,bufferWidth,
                                            bufferHeight,this);
	            	  break;

	               default:
	                  break;
	        	}
	     	}
   	    }

        Cursor cursor = null;
        // The wait cursor is shown only for z-buffered rendering when zBufferedRender is off. The
        // saved cursor is restored at the end.
        if (isZBuffered() && !zBufferedRender) {
           cursor = getCursor();
           setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        int defaultDrawMode = Command.ZBUFFERED;
        if (isZBuffered() || rectPicking && zBufferedFlag) {
           clearZBuffer();
           defaultDrawMode = scene.prepare( bufferWidth,bufferHeight, this,hasPicks);
        }

	    synchronized(scene)
	    {
    	   if (scene != null && selectedObjectView != null)
    	      scene.draw(canvasContext, this);
	    }

        if ( isZBuffered() || rectPicking && zBufferedFlag )
    	   scene.drawWith( canvasContext, defaultDrawMode, this );

        // Picking mode lasts for one paint only.
        if (pickingMode) setPickingMode(false);
        if( isVersionShown() )
        {
           canvasContext.setFont(versionFont);
           canvasContext.setColor(Color.black);
           canvasContext.drawString( versionText,
              scale*(bufferWidth - versionTextWidth)/2, scale*(bufferHeight - 10 * quality));
        }

        // -- draw the border
        if ( hasFlag( 4 ) && !faster )
   	       InfoPanel.drawBorder(
                 canvasContext, 2, new Rectangle( 0,0,bufferWidth, bufferHeight) );

        // -- draw the selection rectangle during a drag
        if ( ((mode == 9)
             ||(mode == 12)
             ||(mode == 10)
             ||(mode == 11)
             ||(mode == 2)) && dragging ) {
           drawSelectionRect(canvasContext,rectFromCorners(dragGroup.data));
        }

        if (isZBuffered() && !zBufferedRender) {
    	   setCursor(cursor);
        }
	}

    public static void
    drawSelectionRect( Graphics canvasContext, Rectangle rect ) {
        if (rect == null)
            return;

        int x=rect.x + rect.width;
        int y=rect.y + rect.height;

        canvasContext.drawLine( rect.x, rect.y, x,      rect.y );
        canvasContext.drawLine( x,      rect.y, x,      y );
        canvasContext.drawLine( x,      y,      rect.x, y );
        canvasContext.drawLine( rect.x, y,      rect.x, rect.y );
    }

    /**
       Finishes the action of the current mode when the mouse is released.
       @param event the mouse event.
    */
    public final void
    mouseReleased( MouseEvent event )
    {
       dragging = false;
       // Restores the z-buffer state saved in mousePressed. The comparison avoids a flag change
       // and repaint when nothing was switched.
       if (rectPicking && isZBuffered() != zBufferedFlag) {
          setFlagAt( 131072, zBufferedFlag );
          repaint();
       } else if (isPreview()) {
          repaint();
       }

       if (event.isPopupTrigger()) {
          showPopupMenu(event);
          return;
       }

       int x = event.getX();
       int y = event.getY();
       dragGroup.data[2] = x;
       dragGroup.data[3] = y;
       mousePosition.x = x;
       mousePosition.y = y;

       if ((Math.abs(x - pressMouseX) <= 2) || (Math.abs(y - pressMouseY) <= 2))
          dragStarted = false;
       lastMouseX = x;
       lastMouseY = y;

       // A release at exactly the press position counts as a click. Any movement counts as a
       // rectangle.
       boolean isClick = (dragGroup.data[0] == dragGroup.data[2]) && (dragGroup.data[1] == dragGroup.data[3]);
       switch (mode) {
          case 6:
          case 8:
             dragStarted = false;
             return;

          case 5:
             if (selectedObjectView != null && !tagMode) {
                selectedObjectView.unmarkVertex(hoverIndex);
                if (selectedObject != null)
                   selectedObject.update(selectedObject);
             }
             dragStarted = false;
             return;

          case 14:
             return;

          case 9:
             if (selectedObjectView != null) {
                if (isClick)
                   selectedObjectView.findVertexIn(pickBox(x,y));
                else
                   selectedObjectView.markVertices(rectFromCorners(dragGroup.data));
             }
             if (selectedObject != null)
                selectedObject.update(selectedObject);
             dragStarted = false;
             repaint();
             // Clearing the corners keeps the next paint from drawing an old selection rectangle.
             dragGroup.fill(0);
             return;

          case 10:
             if (selectedObjectView != null) {
                if (isClick)
                   selectedObjectView.findVertexIn(pickBox(x,y));
                else
                   selectedObjectView.markElements(rectFromCorners(dragGroup.data));
             }
             if (selectedObject != null)
                selectedObject.update(selectedObject);
             dragStarted = false;
             repaint();
             dragGroup.fill(0);
             return;

          case 11:
             if (selectedObjectView != null)
                selectedObjectView.unmarkElements(rectFromCorners(dragGroup.data));
             if (selectedObject != null)
                selectedObject.update(selectedObject);
             dragStarted = false;
             repaint();
             dragGroup.fill(0);
             return;

          case 2: {
             // zoom into the dragged rectangle
             dragStarted = false;
             // Corners 0 and 2 of the box are opposite. Their midpoint is the new rotation centre,
             // and their distance becomes the view distance.
             Hierarchy[] box = computeSelectionBox(dragGroup);
             Hierarchy center = Hierarchy.combine(0.5, box[0], 0.5, box[2]);
             activeView.setRotationCenter(center);
             double distance = Hierarchy.distance(box[0], box[2]);
             // A rectangle of almost no size only recentres the view; the distance stays
             // unchanged.
             if (distance < 0.0001) {
                repaint();
                return;
             }
             activeView.setViewDistance(distance);
             notifyViews( 103 );
             repaint();
             dragGroup.fill(0);
             return;
          }

          case 12:
             if (selectedObjectView != null) {
                if (isClick) {
                   int index = selectedObjectView.findVertexIn(pickBox(x,y));
                   if (index != -1)
                      selectedObjectView.unmarkVertex(index);
                } else
                   selectedObjectView.unmarkVertices(rectFromCorners(dragGroup.data));
             }
             if (selectedObject != null)
                selectedObject.update(selectedObject);
             dragStarted = false;
             repaint();
             dragGroup.fill(0);
             return;

          default:
             return;
       }
    }

	/**
   	  Returns whether any of the given state flags is set.
    */
  public final boolean
  hasFlag(int flag)
  {
  	  // True when any bit of the argument is set in flagsSnapshot, not only when all of them are;
  	  // 8199, for instance, tests four bits at once.
  	  if ((flagsSnapshot & flag) == 0)
       return false;

    return true;
  }

  public final void
  setFlag(int flag, boolean value)
  {
    setFlagAt( flag, value );
  }

  public final void
  setModel(int flag, GeometryModel obj)
  {
    setObjectFlag( flag, obj );
  }

	/**
    * Returns the current background color.
    */
    public final Color
    getBackgroundColor()
    {
        return backgroundParam.getColor();
    }

	/**
     * setBackgroundInternal sets the background color.
	 * @param c The background color.
    */
    public final void
    setBackgroundInternal( Color c )
    {
       backgroundColor = c;
       backgroundParam.setColor(c);
   	   super.setBackground(c);
	}

    /**
       Resizes the enclosing view frame so that the canvas gets the given size.
    */
    public final void
    setViewSize( int width, int height )
    {
	    if ((height < 0) || (width < 0)) return;

        Frame viewFrame = getParentFrame();
        if (viewFrame == null) return;

        Dimension size = viewFrame.getSize();
        // The difference between frame and canvas is kept. A 320x340 frame around a 300x300 canvas
        // keeps 20x40, so a request for 400x300 sets the frame to 420x340.
        int deltaX = size.width - viewWidth;
        int deltaY = size.height - viewHeight;
        // Before the first layout the view size is still -1, so the frame insets are used as the
        // difference instead.
        if (viewWidth < 0 || (viewHeight < 0))
        {
            Insets insets = viewFrame.getInsets();
            deltaX = insets.left + insets.right;
            deltaY = insets.top  + insets.bottom;
        }

        viewFrame.setSize( deltaX + width, deltaY + height );

        isCanvasValid();
        viewFrame.validate();
    }

    /**
       Sets the background image and shows it, or hides it if the image is null.
    */
    public final void
    setImageObject( Image image )
    {
       if (image==null) {
          backgroundImage = null;
          setBackgroundImageShown( false );
          return;
       }

       backgroundImage = image;
       setBackgroundImageShown( true );
   }

    /**
   	  Sets flag 4194304.
    */
    public final void
    setMaximized( boolean enabled )
    {
         setFlagAt(4194304,enabled);
    }

    /**
   	Returns the state of flag 4194304 if the active view is view 0,
   	and false otherwise.
    */
    public final boolean
    isMaximized()
    {
        if (activeView.viewNumber == 0)
           return hasFlag(4194304);
        return false;
    }

	/**
      Fits the bounding box of the scene into the active view and
      sets the rotation center to its midpoint.
    */
    public final void
    fitToView()
    {
	    if (scene == null)
            return;

        // Nothing is fitted before a back buffer exists.
        if (bufferHeight <= 0)
        	 return;

    	Hierarchy[] box = scene.getCorners();
        if (box==null) return;

        // Example: corners (0,0,0) and (3,4,0) give view distance 5 and rotation centre (1.5,2,0).
        activeView.setViewDistance(Hierarchy.distance(box[0], box[1]));
        Hierarchy pivot = new Hierarchy(3);
        pivot.setMidpoint(0.5, box[0], 0.5, box[1]);

        activeView.setRotationCenter(pivot);

        notifyViews( 101 );
    }

	/**
	 * @return the focused state of the active view
	 */
	public final boolean
	isFocused()
	{
		return activeView.focused;
	}

	/**
   	  Shows or hides the background image.
    */
    public final void
    setBackgroundImageShown( boolean hasBackgroundImage )
    {
        setFlagAt(32, hasBackgroundImage);
    }

	/**
   	  Returns whether the background image is shown.
    */
    public final boolean
    isBackgroundImageShown()
    {
		 return hasFlag(32);
    }
}
