/**
 * Fills an abstract string, a secondary list and a keyword list from an XML header, in one of two
 * layouts. With msc null everything is read under header; otherwise secondary and keywords come
 * from msc and only the abstract comes from header. loadFromXml starts with reset on every call,
 * so a load replaces earlier data rather than merging with it. clone gives the copy its own
 * arrays, so either object's lists can be edited without affecting the other, while the immutable
 * strings inside are shared.
 */
public final class ArticleMetadata
    extends ItemBase
{
    /**
     * Escaped text of detail followed by one segment per p child; stays null until a detail
     * element is found.
     */
    public String abstractText;
    /**
     * One entry per secondary element in document order; null texts become empty strings, so the
     * array never holds null entries.
     */
    public String[] secondary;
    public String[] keywords;

    public final Object clone()
    {
        final ArticleMetadata copy=(ArticleMetadata)super.clone();
        // A null from the superclass clone is returned as is, before any array is touched.
        if(copy==null)
            return null;
        
        // copy members...
        if(keywords!=null)
            copy.keywords=keywords.clone();
        if(secondary!=null)
            copy.secondary=secondary.clone();

        return copy;
    }

    public final void reset()
    {
        super.reset();
        abstractText=null;

        secondary=null;
        keywords=null;
    }


    public final void loadFromXml(final XmlElement header,
                                  XmlElement msc)
    {
        // Clearing first means every early return below leaves unread fields null instead of
        // holding values from a previous load.
        reset();
        if(header==null)
            return;        

        // Here abstract, secondary and keywords are all searched under header, and each missing
        // node ends the load, so without an msc2000 element the keywords are never read even when
        // present.
        if(msc==null) {
            // get abstract...
            final XmlElement detail=XmlUtil.findChild(header,"detail");
            if(detail==null)
                return;

            // Starting from the empty string keeps the concatenations below off null; a detail
            // with no text and no p children still yields an empty abstract rather than null.
            abstractText="";
            if(detail.getText()!=null)
                abstractText=XmlElement.escape(detail.getText());

            final XmlElement[] paragraph_array=XmlUtil.getChildren(detail,"p");
            if( (paragraph_array!=null) && (paragraph_array.length>0) ) {
                for(int i=0; i<paragraph_array.length; ++i) {
                    // A p not flagged empty contributes only its own text, escaped and wrapped in
                    // p tags, and its child elements are dropped; for example text a<b gives
                    // <p>a&lt;b</p> and a newline.
                    if(!paragraph_array[i].isEmpty()) {
                        if(paragraph_array[i].getText()==null)
                            abstractText+="<p></p>\n";
                        else
                            abstractText+="<p>"+XmlElement.escape(paragraph_array[i].getText())+"</p>\n";
                    } else {
                        // A p flagged empty holds mixed content, so the whole element, tags
                        // included, is serialized by appendXml and appended as written.
                        final StringBuffer buffer=XmlElement.appendXml(new StringBuffer(""),paragraph_array[i],"");
                        if(buffer!=null)
                            abstractText+=buffer.toString();
                    }
                }
            }

            // get MSC node...
            final XmlElement msc_node=XmlUtil.findChild(header,"msc2000");
            // findChild tests header itself and then searches its whole subtree, so msc2000 need
            // not be a direct child.
            if(msc_node==null)
                return;

            // get secondary MSC...
            final XmlElement[] secondary_array=XmlUtil.getChildren(msc_node,"secondary");
            if( (secondary_array!=null) && (secondary_array.length>0) ) {
                secondary=new String[secondary_array.length];

                for(int i=0; i<secondary.length; ++i) {
                    secondary[i]=secondary_array[i].getText();
                    if(secondary[i]==null)
                        secondary[i]="";
                }
            }

            // get keywords...
            final XmlElement keywords=XmlUtil.findChild(header,"keywords");
            if(keywords==null)
                return;

            final XmlElement[] keyword_array=XmlUtil.getChildren(keywords,"keyword");
            if(keyword_array!=null && keyword_array.length!=0) {
                this.keywords=new String[keyword_array.length];
                for(int i=0; i<this.keywords.length; ++i) {
                    this.keywords[i]=keyword_array[i].getText();
                    if(this.keywords[i]==null)
                        this.keywords[i]="";
                }
                return;
            }
            return;
        }

        // get secondary MSC...
        final XmlElement[] secondary_array=XmlUtil.getChildren(msc,"secondary");
        // In this layout secondary comes from msc, and keywords below are read even when no
        // secondary element exists.
        if( (secondary_array!=null) && (secondary_array.length>0) ) {
            secondary=new String[secondary_array.length];

            for(int i=0; i<secondary.length; ++i) {
                secondary[i]=secondary_array[i].getText();
                if(secondary[i]==null)
                    secondary[i]="";
            }
        }


        // get keywords...
        final XmlElement keywords=XmlUtil.findChild(msc,"keywords");
        if(keywords!=null) {
            final XmlElement[] keyword_array=XmlUtil.getChildren(keywords,"keyword");
            if( (keyword_array!=null) && (keyword_array.length>0) ) {
                this.keywords=new String[keyword_array.length];
                for(int i=0; i<this.keywords.length; ++i) {
                    // The element's own name is keyword, so getText returns its text directly, the
                    // same value the first layout reads with a plain getText.
                    this.keywords[i]=XmlUtil.getText(keyword_array[i],"keyword");
                    if(this.keywords[i]==null)
                        this.keywords[i]="";
                }
            }
        }


        // get abstract...
        final XmlElement detail=XmlUtil.findChild(header,"detail");
        // The abstract is read last and only from header; without a detail element abstractText
        // stays null.
        if(detail!=null) {
            abstractText="";
            if(detail.getText()!=null)
                abstractText=XmlElement.escape(detail.getText());

            final XmlElement[] paragraph_array=XmlUtil.getChildren(detail,"p");
            if( (paragraph_array!=null) && (paragraph_array.length>0) ) {
                for(int i=0; i<paragraph_array.length; ++i) {
                    if(!paragraph_array[i].isEmpty()) {
                        if(paragraph_array[i].getText()==null)
                            abstractText+="<p></p>\n";
                        else
                            abstractText+="<p>"+XmlElement.escape(paragraph_array[i].getText())+"</p>\n";
                    } else {
                        final StringBuffer buffer=XmlElement.appendXml(new StringBuffer(""),paragraph_array[i],"");
                        if(buffer!=null)
                            abstractText+=buffer.toString()+"\n";
                    }
                }
                return;
            }
        }
    }

    public ArticleMetadata()
    {
        // Running reset here puts a new instance in the same state as one cleared at the start of
        // a load.
        reset();
    }
}
