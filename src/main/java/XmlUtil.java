/*
 * Provides null-tolerant static lookups over an XmlElement tree: a null root yields null, or 0
 * from the number readers. findChild and getText test the root's own name before searching below
 * it, and getInt and getDouble build on getText.
 */
import java.io.Serializable;

public class XmlUtil
    implements Serializable
{
    public XmlElement root=null;

    /**
     * Returns the direct children with the specified name.
     */
    public static XmlElement[] getChildren(final XmlElement root,final String key)
    {
        if(root==null)
            return null;
        
        return root.getChildren(key);
    }

    public static int getInt(
        final XmlElement root,
        final String key)
    {
        final String text=getText(root,key);

        // Missing, empty and unparsable text all give 0, so 0 cannot be told apart from an absent
        // value; Integer.parseInt does not trim, so text such as " 12" also gives 0.
        if(text==null || text.equals(""))
            return 0;
        
        try { return Integer.parseInt(text); }
        catch(NumberFormatException x) { return 0; }
    }
        
    public static double getDouble(
        final XmlElement root,
        final String key)
    {
        final String text=getText(root,key);
        if(text==null || text.equals(""))
            return 0;

        // Double.parseDouble ignores surrounding whitespace, so " 1.5" reads as 1.5, unlike the
        // int case.
        try { return Double.parseDouble(text); }
        catch (NumberFormatException x) { return 0; }
    }


    /**
     * Searches for XML elements with the specified name.
     */
    public static XmlElement findChild(final XmlElement root,final String key)
    {
        if(root==null)
            return null;

        final String name=root.name;
        // A root named key is itself the result; only otherwise is its subtree searched.
        if(name!=null && name.equals(key)) {
            return root;
        }
        
        return root.findDescendant(key);
    }


    /**
     * Searches for XML elements with the specified name.
     */
    public static String getText(
        final XmlElement root,
        final String key)
    {
        if(root==null)
            return null;

        final String name=root.name;
        if(name!=null && name.equals(key)) {
            return root.getText();
        }
        
        final XmlElement element=root.findDescendant(key);
        if(element==null)
            return null;

        return element.getText();
    }
}
