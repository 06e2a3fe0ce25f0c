/**
 * Keeps per-author data as six parallel string arrays, one per column constant, each sized to
 * count, and fills them from an authors XML element. loadAuthors checks the element name, sizes
 * every column through resize, then fills row i of each column from the i-th author child. Cells
 * are read by XmlUtil text lookups, so a missing child leaves null there, except the address
 * column, which loadAuthors sets to a string in every row.
 */
public final class AuthorList
    extends ItemBase
{
    public int count;
    /**
     * One slot per column constant 0 to 5; reset nulls the slots but keeps this outer array.
     */
    public String[][] fields=new String[6][];

    protected static final int FIRSTNAME=0;
    protected static final int LASTNAME=1;
    protected static final int INSTITUTION=2;
    protected static final int ADDRESS=3;
    protected static final int EMAIL=4;
    protected static final int WEBPAGE=5;


    public final void resize(final int size)
    {
        count=size;

        // Every column receives the same count, which keeps the six arrays parallel.
        for(int i=0; i<fields.length; ++i) {
            fields[i]=StringArrays.resize(fields[i],count);
        }
    }

    
    public final Object clone()
    {
        final AuthorList copy=(AuthorList)super.clone();
        if(copy==null)
            return null;
        
        // copy members...
        if(fields!=null)
            copy.fields=ArrayUtil.copy(fields);

        return copy;
    }

    public final void reset()
    {
        super.reset();
        count=0;
        for(int i=0; i<fields.length; ++i) {
            fields[i]=null;
        }
    }


    public final void loadAuthors(final XmlElement authors)
    {
        if(authors==null)
            return;
        
        final String name=authors.name;
        // A missing or wrong name only logs and returns; nothing is reset on this path, so earlier
        // rows and count remain.
        if( (name==null) || (name.equals("authors")==false) ) {
            MessageLog.log("source node has wrong type = "+name);
            return;
        }

        final XmlElement[] author_array=XmlUtil.getChildren(authors,"author");
        // getChildren gives null rather than an empty array when no author child exists, so this
        // is the empty-list case.
        if(author_array==null) {
            resize(0);
            return;
        }
        
        resize(author_array.length);

        for(int i=0; i<count; ++i) {
            fields[FIRSTNAME][i]=XmlUtil.getText(author_array[i],"firstname");
            fields[LASTNAME][i]=XmlUtil.getText(author_array[i],"lastname");
            fields[INSTITUTION][i]=XmlUtil.getText(author_array[i],"organization");

            XmlElement address=XmlUtil.findChild(author_array[i],"address");
            XmlElement[] line_array=XmlUtil.getChildren(address,"line");
            if(line_array==null) {
                // The older l tag is read only when no line child exists, so the two tags are
                // never combined.
                line_array=XmlUtil.getChildren(address,"l");
                if(line_array!=null)
                    MessageLog.log("usage of old address <l> element tag found.\n"+
                                   "\tPlease, replace all occurances of <l> with with new tag <line>.");
            }
            fields[ADDRESS][i]="";
            if( (line_array!=null) && (line_array.length>0) ) {
                for(int j=0; j<line_array.length; ++j) {
                    if(line_array[j].getText()!=null) {
                        // Lines are joined by newlines and lines without text are skipped, so
                        // lines A and B give A\nB with no trailing newline; a missing address
                        // leaves the empty string.
                        if( (fields[ADDRESS][i]!=null) && (fields[ADDRESS][i].equals("")==false) )
                            fields[ADDRESS][i]+="\n";
                        fields[ADDRESS][i]+=line_array[j].getText();
                    }
                }
            }
            fields[EMAIL][i]=XmlUtil.getText(author_array[i],"email");
            fields[WEBPAGE][i]=XmlUtil.getText(author_array[i],"url");
        }
    }

    public AuthorList()
    {
        reset();
    }
}
