/**
 * Model class for geometry description.
 *
 */
public interface GeometryModel
    extends Base, Cloneable
{
    /* class initialization */
    boolean tablesInitialized=initTables();

    // builds the space and projection name tables
    static boolean initTables()
    {
        // initTables is a static interface method, so it is called through GeometryModel and is
        // not inherited by implementing classes. This table has twelve rows grouped under the
        // labels R1 to R5 as one, two, three, three and three rows; the R1 row has one name, the
        // R2 rows two, and all later rows three. Every entry is fetched with the same first two
        // Lookup.getString arguments, so only the key differs between calls.
        final String[][] rTables=
        {
            // R1
            { Lookup.getString(false,24000,"R1Euclidean"),
            },

            // R2
            { Lookup.getString(false,24000,"R2Euclidean"),
              Lookup.getString(false,24000,"S1Hypersphere")
            },
            // R2
            { Lookup.getString(false,24000,"R2Euclidean"),
              Lookup.getString(false,24000,"S1Hypersphere")
            },
            
            // R3
            { Lookup.getString(false,24000,"R3Euclidean"),
              Lookup.getString(false,24000,"S2Hypersphere"),
              Lookup.getString(false,24000,"H2Hyperbolic")         
            },
            // R3
            { Lookup.getString(false,24000,"R3Euclidean"),
              Lookup.getString(false,24000,"S2Hypersphere"),
              Lookup.getString(false,24000,"H2Hyperbolic")
            },
            // R3
            { Lookup.getString(false,24000,"R3Euclidean"),
              Lookup.getString(false,24000,"S2Hypersphere"),
              Lookup.getString(false,24000,"H2Hyperbolic")         
            },
            
            // R4
            { Lookup.getString(false,24000,"R4Euclidean"),
              Lookup.getString(false,24000,"S3Hypersphere"),
              Lookup.getString(false,24000,"H3Hyperbolic")
            },
            // R4
            { Lookup.getString(false,24000,"R4Euclidean"),
              Lookup.getString(false,24000,"S3Hypersphere"),
              Lookup.getString(false,24000,"H3Hyperbolic")
            },
            // R4
            { Lookup.getString(false,24000,"R4Euclidean"),
              Lookup.getString(false,24000,"S3Hypersphere"),
              Lookup.getString(false,24000,"H3Hyperbolic")
            },
            
            // R5
            { Lookup.getString(false,24000,"R5Euclidean"),
              Lookup.getString(false,24000,"S4Hypersphere"),
              Lookup.getString(false,24000,"H4Hyperbolic")
            },
            // R5
            { Lookup.getString(false,24000,"R5Euclidean"),
              Lookup.getString(false,24000,"S4Hypersphere"),
              Lookup.getString(false,24000,"H4Hyperbolic")
            },
            // R5
            { Lookup.getString(false,24000,"R5Euclidean"),
              Lookup.getString(false,24000,"S4Hypersphere"),
              Lookup.getString(false,24000,"H4Hyperbolic")
            }
        };

        // Twelve rows in the same label order as rTables. Most rows hold two names and the R1 row
        // one, while the last row of each of the R3, R4 and R5 groups holds four, with
        // PoincareBall, KleinBall and UpperHalfspace after Parallel instead of Stereographic. The
        // trailing comma in the first R5 row is permitted by Java array initializers and adds no
        // element.
        final String[][] pTables=
        {
            // R1
            { Lookup.getString(false,24000,"Parallel")
            },
            
            // R2
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R2
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },            
            
            // R3
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R3
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R3
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"PoincareBall"),
              Lookup.getString(false,24000,"KleinBall"),
              Lookup.getString(false,24000,"UpperHalfspace")
            },

            // R4
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R4
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R4
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"PoincareBall"),
              Lookup.getString(false,24000,"KleinBall"),
              Lookup.getString(false,24000,"UpperHalfspace")
            },

            // R5
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic"),
            },
            // R5
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"Stereographic")
            },
            // R5
            { Lookup.getString(false,24000,"Parallel"),
              Lookup.getString(false,24000,"PoincareBall"),
              Lookup.getString(false,24000,"KleinBall"),
              Lookup.getString(false,24000,"UpperHalfspace")
            }
        };

        // No path returns false, so tablesInitialized is true whenever interface initialization
        // completes; an exception thrown by any lookup above would instead make that
        // initialization fail.
        return true;
    }

    /**
     * Interface methods are implicitly public and abstract, so these modifiers change nothing, and
     * implementing classes must declare each of them public.
     */
    public abstract PgGeometry createView(Cell item,boolean link,boolean empty);
    public abstract Cell getRoot();        
    public abstract Hierarchy getNode(int index);

    public abstract int getCount();
    public abstract boolean isClosed();
    public abstract int getRenderQuality();

    public abstract int indexOfNode(final Hierarchy node);
    public abstract int lookupIndex(final Attribute attribute);
    public abstract int indexOfAttribute(final Attribute attribute);

    /**
     * Both this and canRender take the Viewer2 interface, whose setModel in turn receives a
     * GeometryModel, so models and viewers refer to each other only through these interfaces.
     */
    public abstract boolean isAttachedTo(Viewer2 viewer);
    public abstract void setInteractionMode(int mode);
    public abstract void setPair(int x,int y);
    public abstract void setRange(int min,int max);
    public abstract void setRenderQuality(int quality);

    public abstract boolean canRender(Viewer2 viewer);
    public abstract String getLabel();
    public abstract void setClosed(boolean closed);
    public abstract void addCommand(Command command);
    public abstract boolean insertAt(int index,Hierarchy node);

    /**
     * setRange is overloaded for an int pair and a Cell pair; a call passing the null literal for
     * both arguments resolves to this Cell version, since int cannot take null.
     */
    public abstract void setRange(Cell start,Cell clipStart);
    public abstract void setStart(Cell start);
    public abstract void setFlagAt(int index,boolean active);
    public abstract void setOffset(int x,int y);
     
    public abstract void setSpan(int first,int last);
    public abstract boolean isComplete();

    public abstract int getDepth();
    public abstract boolean isBounded();
    public abstract boolean update(Object arg);
}
