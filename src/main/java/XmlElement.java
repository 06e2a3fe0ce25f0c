/*
 * Represents one XML element as a tree node with a name, an attribute table, text, a separate
 * mixed-content list and a singly linked child list, and serializes such trees back to indented
 * XML text. Children are chained through next from firstChild, with lastChild kept for
 * constant-time appends, and each child points back through parent. The empty flag chooses what
 * appendXml writes: when false, text and the child list; when true, only the content list in its
 * order. escape is applied to text and attribute values on output, and findDescendant serves the
 * searches in XmlUtil.
 */
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement
    implements Serializable
{
    public String name;
    public Hashtable attributes;
    public String text;
    public Vector content;

    public boolean active;
    /**
     * When true, appendXml writes the content list instead of text and children; the constructor
     * sets it false.
     */
    public boolean empty;

    public XmlElement next;
    public XmlElement parent;

    public XmlElement firstChild;
    public XmlElement lastChild;


    public final boolean isEmpty()    
    {
        return empty;
    }

    public final boolean hasChildNamed(final String name)
    {
        // Scans direct children only and skips unnamed ones; deeper levels are not searched.
        for(XmlElement element=firstChild; element!=null; element=element.next) {
            final String key=element.name;
            if(key!=null && key.equals(name))
                return true;
        }
        return false;
    }

    public final boolean hasText()
    {
        // Only a null text counts as absent, so an empty string still returns true.
        if(this.text!=null)
            return true;
        
        return false;
    }

    public XmlElement(final String name)
    {
        // Only name and the two flags are set; attributes, text, content and children stay null
        // until first added.
        this.name=name;
        this.active=true;
        this.empty=false;
    }

    public final String getAttribute(final String name)
    {
        if(attributes==null)
            return null;

        // Null when there is no table yet or no entry for name; setAttribute only ever stores
        // String values.
        return (String)attributes.get(name);
    }

    public final XmlElement appendChild(final XmlElement child)
    {
        if(child==null)
            return null;
        
        child.parent=this;

        // The first child sets both ends; later ones are linked after lastChild, keeping document
        // order without walking the list.
        if(firstChild==null) {
            firstChild=lastChild=child;
        } else {
            lastChild.next=child;
            lastChild=child;
        }

        return child;
    }
    
    public final void setAttribute(
        final String name,
        final String value)
    {
        // A null or empty value is ignored and an existing entry for name is left as it was, so
        // this method cannot clear an attribute.
        if(value==null || value.equals("")) {
            return;
        }

        if(attributes==null)
            attributes=new Hashtable();

        attributes.put(name,value);
    }

    public final XmlElement[] getChildren(final String name)
    {
        Vector children=null;
        XmlElement element=firstChild;
        while(element!=null) {
            if(element.name.equals(name)) {
                if(children==null)
                    children=new Vector();
                children.addElement(element);
            }
            element=element.next;
        }

        // Returns null rather than an empty array when nothing matches, so every caller must test
        // for null, as XmlUtil and the readers do.
        if(children!=null) {
            final XmlElement[] array=new XmlElement[children.size()];
            children.copyInto(array);
            return array;
        }
        
        return null;
    }

    /**
     * Adds an object to the content list.
     */
    public final void addContent(final Object content)
    {
        // The list is created on first use and kept apart from the child list; appendXml reads it
        // only when empty is true.
        if(this.content==null)
            this.content=new Vector();

        this.content.addElement(content);
    }

    /**
     * Sets next node in linear child list.
     */
    public final void setNext(final XmlElement next)
    {
        if(next==null) {
            this.next=null;
            return;
        }
        
        // Only next and the sibling's parent change; the parent's lastChild stays where it was.
        this.next=next;
        next.parent=parent;
    }

    /**
     * Appends text to the XML element.
     */
    public final String appendText(final String text)
    {
            // Text accumulates by concatenation, so appending ab then cd leaves abcd, and the
            // combined text is returned.
            if(this.text==null) {
                this.text=text;
            } else {
                this.text=this.text.concat(text);
            }
            return this.text;
    }

    public final String getText()
    {
        return text;
    }


    public final Enumeration getContent()
    {
        // Null rather than an empty enumeration when nothing was added; otherwise it walks the
        // live list.
        if(content==null)
            return null;
        else
            return content.elements();
    }


    public static StringBuffer appendXml(
        StringBuffer buffer,
        final XmlElement root,
        final String pre)
    {
        // A null buffer is replaced by a new one and the buffer in use is returned, so callers
        // must keep the returned reference; a null root adds nothing.
        if(buffer==null)
            buffer=new StringBuffer("");
        
        if(root==null)
            return buffer;

        // open tag with name and attributes...

        buffer.append(pre+"<"+root.name);
        
        if(root.attributes!=null) {
            // Attributes come out in Hashtable enumeration order, which need not match the order
            // they were set; values are escaped, names are not.
            final Enumeration names=root.attributes.keys();
            while(names.hasMoreElements()) {
                final String key=(String)names.nextElement();
                final String value=escape(root.getAttribute(key));
                buffer.append(" "+key+"=\""+value+"\"");
            }
        }


        // text and child elements...
        if(!root.isEmpty()) {
            final String text=escape(root.getText());
            final XmlElement child=root.getFirstChild();
            // Without text or children the tag closes itself as />, and an empty string counts as
            // no text.
            if( ( text!=null && !text.equals("") ) || ( child!=null ) ) {
                buffer.append(">");

                int indexEndLine=-1;
                int index=0;
                boolean singleLine=true;

                if(text!=null)
                    indexEndLine=text.indexOf('\n');
                
                // A newline in the text or any child switches to multi-line layout, with content
                // on its own lines one tab deeper and pre before the closing tag; with pre empty,
                // text a\nb gives <p>\n\ta\n\tb\n</p>\n, while text hi alone gives <p>hi</p>\n.
                if( (text!=null && indexEndLine>-1) || (child!=null) ) {
                    singleLine=false;
                    buffer.append("\n");
                }


                // append text, add linebreaks for multi line section...
                
                if(text!=null) {
                    final String indent="\t";
                    final String space=pre+indent;
                    if(indexEndLine!=-1) {
                        final String endLine="\n";
                        do {
                            // Each line keeps its own newline, and any remainder after the last
                            // one gets a newline added, so the text section ends at a line break.
                            buffer.append(space+text.substring(index,indexEndLine+1));
                            index=indexEndLine+1;
                            indexEndLine=text.indexOf('\n',indexEndLine+1);
                        } while(indexEndLine!=-1);

                        // leftover at end of text...
                        if(index<text.length())
                            buffer.append(space+text.substring(index,text.length())+endLine);
                    } else {
                        // Text without a newline but with children goes on its own indented line;
                        // an empty text here yields a line holding only the indent.
                        if(!singleLine)
                            buffer.append(space);
                        buffer.append(text);
                        if(!singleLine)
                            buffer.append("\n");

                    }
                }

                
                // append children...
                if(child!=null) {
                    // Children are written one tab deeper by recursion, in list order.
                    buffer=appendXml(buffer,child,pre+"\t");
                    XmlElement element=child.next;
                    while(element!=null) {
                        buffer=appendXml(buffer,element,pre+"\t");
                        element=element.next;
                    }
                }

                if(!singleLine)
                    buffer.append(pre);
                
                // close tag
                buffer.append("</"+root.name+">\n");        
            } else {
                // no text and no children...
                buffer.append("/>\n");
            }
        } else {
            // Mixed content: strings and elements are written in list order. Nested elements keep
            // the current indentation, because indent is empty.
            final Enumeration enumeration=root.getContent();
            // A missing or empty content list closes the tag as />, whatever text or children the
            // node has.
            if(enumeration!=null && enumeration.hasMoreElements()) {
                buffer.append(">");


                // section is single line, so keep everything going in
                // same line...
                boolean singleLine=true;
                // special tabulation for new elements...
                final String indent="";
                
                while(enumeration.hasMoreElements()) {
                    final Object object=enumeration.nextElement();
                    if(object instanceof String) {
                        final String text=escape((String)object);
                        int indexEndLine=-1;
                        int index=0;

                        if(text!=null)
                            indexEndLine=text.indexOf('\n');

                        // The test uses the child list, not the content list, and once singleLine
                        // turns false it stays false for the rest of this element.
                        if( (text!=null && indexEndLine>-1) || (root.getFirstChild()!=null) )
                            singleLine=false;

                        if(text!=null) {
                            final String space=pre+indent;
                            if(indexEndLine!=-1) {
                                final String endLine="\n";
                                do {
                                    buffer.append(space+text.substring(index,indexEndLine+1));
                                    index=indexEndLine+1;
                                    indexEndLine=text.indexOf('\n',indexEndLine+1);
                                } while(indexEndLine!=-1);

                                // leftover at end of text...
                                if(index<text.length())
                                    buffer.append(space+text.substring(index,text.length())+endLine);
                            } else {
                                // punctuation is attached to the preceding text...
                                if(text.length()==1 && (text.equals(".") ||text.equals(",") ||
                                                        text.equals("?") ||text.equals("!") ||
                                                        text.equals(";") ||text.equals(":"))) {
                                    // A single punctuation character removes a newline just
                                    // written, so after a nested <b>x</b> a period gives
                                    // <b>x</b>.\n; other strings without newlines are followed by
                                    // one space.
                                    if(buffer.charAt(buffer.length()-1)=='\n')
                                        buffer.setLength(buffer.length()-1);
                                    buffer.append(text+"\n");
                                } else {
                                    if(!singleLine)
                                        buffer.append(space);
                                    
                                    buffer.append(text);
                                    buffer.append(" ");
                                }
                                        
                            }
                        }
                    } else {
                        final XmlElement element=(XmlElement)object;
                        if(element!=null)
                            buffer=appendXml(buffer,element,pre+indent);
                    }
                }
                if(!singleLine)
                    buffer.append(pre);
                
                // close tag
                buffer.append("</"+root.name+">\n");        

            }
            else
                buffer.append("/>\n");        
        }

        return buffer;            
    }

    /**
     * Writes ampersand, less-than, greater-than and double quote as entities, so that text and
     * attribute values read back as they were set. Null stays null.
     */
    public static String escape(final String text)
    {
        if(text==null)
            return null;

        // The ampersand is replaced first so that entities created by the later replacements are
        // not escaped again: a<b becomes a&lt;b, not a&amp;lt;b.
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }

    public final XmlElement getFirstChild()
    {
        return firstChild;
    }

    /**
     * Checks all direct children before descending, then searches each child's subtree in list
     * order, so a direct child beats any deeper match, but below that level the first subtree
     * holding a match wins even if a later one has it closer; this node's own name is never
     * tested.
     */
    public final XmlElement findDescendant(final String name)
    {
        // first check child level
        for(XmlElement child=firstChild; child!=null; child=child.next) {
            final String key=child.name;
            if(key!=null && key.equals(name)) {
                return child;
            }
        }
        // second pass of descending into tree...
        for(XmlElement child=firstChild; child!=null; child=child.next) {
            XmlElement element=child.findDescendant(name);
            if(element!=null)
                return element;
        }
        
        return null;
    }
}
