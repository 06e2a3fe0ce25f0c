/*
 * Builds small XmlElement trees by hand and checks how they are searched, written out with
 * indentation and escaping, read as numbers and lists, and turned into author columns and article
 * metadata; the last test checks the pixel array taken from an image. The element and author
 * helpers assemble the input trees so that each test states only its data. Some tests capture log
 * output through Fixture.logOf to check the warnings printed while loading.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/**
 * XML trees, their look-ups, the article data read from them, and image pixels.
 */
class XmlTest {

    /**
     * Text is appended only when it is not null, and the children are appended in argument order,
     * which the serialised output relies on.
     */
    private static XmlElement element(String name, String text, XmlElement... children) {
        XmlElement element = new XmlElement(name);
        if (text != null) {
            element.appendText(text);
        }
        for (XmlElement child : children) {
            element.appendChild(child);
        }
        return element;
    }

    @Test
    void treeIsSearchedAndWritten() {
        XmlElement deep = element("b", "deep");
        XmlElement near = element("b", "near");
        XmlElement root = element("a", null, element("c", null, deep), near);
        // The direct child "near" is found before "deep", even though "deep" comes first in
        // document order, and the root never matches its own name.
        assertSame(near, root.findDescendant("b"));
        assertNull(root.findDescendant("a"));
        assertSame(root, near.parent);

        root.setAttribute("k", "v");
        root.setAttribute("empty", "");
        // An attribute set to the empty string reads back as null and is left out of the written
        // XML.
        assertNull(root.getAttribute("empty"));
        // Each level of nesting adds one tab, and text on a single line is written inline between
        // its tags.
        assertEquals("<a k=\"v\">\n\t<c>\n\t\t<b>deep</b>\n\t</c>\n\t<b>near</b>\n</a>\n",
                     XmlElement.appendXml(null, root, "").toString());
        // Text containing a newline is split, and each line is written on its own line one tab
        // deeper.
        assertEquals("<x>\n\tone\n\ttwo\n</x>\n", XmlElement.appendXml(null, element("x", "one\ntwo"), "").toString());
        // An element with empty text is written as a self-closing tag.
        assertEquals("<x/>\n", XmlElement.appendXml(null, element("x", ""), "").toString());
        XmlElement quoted = element("q", "a < b & c");
        quoted.setAttribute("t", "\"x\"");
        // Quotes in attribute values and < and & in text are written as entities.
        assertEquals("<q t=\"&quot;x&quot;\">a &lt; b &amp; c</q>\n", XmlElement.appendXml(null, quoted, "").toString());

        XmlElement mixed = new XmlElement("p");
        // Mixed content sets empty and adds text and child parts with addContent. They are written
        // inline in order, with & escaped, and the closing tag goes on its own line.
        mixed.empty = true;
        mixed.addContent("see &");
        mixed.addContent(element("b", "x"));
        mixed.addContent(",");
        assertEquals("<p>see &amp; <b>x</b>,\n</p>\n", XmlElement.appendXml(null, mixed, "").toString());
    }

    @Test
    void lookUpsGiveValuesOrNothing() {
        XmlElement root = element("r", null, element("n", "42"), element("d", "2.5"), element("t", "x"), element("n", "7"));
        // Of the two "n" children the first one is used, giving 42 and not 7.
        assertEquals(42, XmlUtil.getInt(root, "n"));
        assertEquals(2.5, XmlUtil.getDouble(root, "d"));
        // Text that is not a number and a tag that is missing both give 0 instead of an error.
        assertEquals(0, XmlUtil.getInt(root, "t"));
        assertEquals(0.0, XmlUtil.getDouble(root, "missing"));
        assertNull(XmlUtil.getText(null, "n"));
        // findChild returns the element itself when its own name is asked for.
        assertSame(root, XmlUtil.findChild(root, "r"));
        assertNull(XmlUtil.findChild(root, "missing"));
        assertEquals(2, XmlUtil.getChildren(root, "n").length);
        // A missing tag gives null from getChildren, not an empty array.
        assertNull(XmlUtil.getChildren(root, "missing"));
    }

    private static XmlElement author(String first, String lineTag, String... lines) {
        XmlElement address = element("address", null);
        // A null line builds an element with no text, and lineTag lets the test write addresses
        // with either <line> or <l> tags.
        for (String line : lines) {
            address.appendChild(element(lineTag, line));
        }
        return element("author", null, element("firstname", first), element("lastname", "L"), address,
                       element("email", first + "@x"));
    }

    @Test
    void authorsAreReadByColumn() {
        XmlElement authors = element("authors", null, author("A", "line", "Road 1", null, "Town"), author("B", "l", "Old"));
        AuthorList list = new AuthorList();
        String log = Fixture.logOf(() -> list.loadAuthors(authors));
        assertEquals(2, list.count);
        assertEquals("A", list.fields[AuthorList.FIRSTNAME][0]);
        // The null address line is skipped, and the remaining lines are joined with "\n".
        assertEquals("Road 1\nTown", list.fields[AuthorList.ADDRESS][0]);
        assertEquals("Old", list.fields[AuthorList.ADDRESS][1]);
        assertEquals("B@x", list.fields[AuthorList.EMAIL][1]);
        assertNull(list.fields[AuthorList.WEBPAGE][1]);
        // Reading <l> lines still fills the column but logs that the old address form was used.
        assertTrue(log.contains("old address <l>"));

        // The clone must not share the field rows: a change to its first-name column leaves the
        // original as "A".
        AuthorList copy = (AuthorList) list.clone();
        copy.fields[AuthorList.FIRSTNAME][0] = "Z";
        assertEquals("A", list.fields[AuthorList.FIRSTNAME][0]);

        // A root that is not "authors" is logged and ignored, keeping the earlier count of 2,
        // while an empty "authors" element resets the count to 0.
        assertTrue(Fixture.logOf(() -> list.loadAuthors(element("people", null))).contains("wrong type = people"));
        assertEquals(2, list.count);
        list.loadAuthors(element("authors", null));
        assertEquals(0, list.count);
    }

    @Test
    void metadataWithAndWithoutMsc() {
        XmlElement msc = element("msc2000", null, element("primary", "53A05"), element("secondary", "53C42"),
                                 element("secondary", null));
        XmlElement header = element("header", null, element("detail", "Intro &", element("p", "x < y"), element("p", null)),
                                    msc, element("keywords", null, element("keyword", "surface")));
        ArticleMetadata data = new ArticleMetadata();
        data.loadFromXml(header, null);
        // The abstract keeps the detail text and its <p> children as escaped XML, and a <p>
        // without text still writes "<p></p>".
        assertEquals("Intro &amp;<p>x &lt; y</p>\n<p></p>\n", data.abstractText);
        // Secondary codes leave out the primary code, and a secondary element with no text gives
        // "".
        assertArrayEquals(new String[] { "53C42", "" }, data.secondary);
        assertArrayEquals(new String[] { "surface" }, data.keywords);

        XmlElement other = element("msc", null, element("secondary", "35J"),
                                   element("keywords", null, element("keyword", "pde"), element("keyword", null)));
        // When a second msc element is passed, its secondary codes and keywords take the place of
        // the header's, while the abstract is still read from the header.
        data.loadFromXml(header, other);
        assertArrayEquals(new String[] { "35J" }, data.secondary);
        assertArrayEquals(new String[] { "pde", "" }, data.keywords);
        assertEquals("Intro &amp;<p>x &lt; y</p>\n<p></p>\n", data.abstractText);

        // For a header holding only the msc block, the test expects both abstractText and
        // secondary to be null.
        data.loadFromXml(element("header", null, msc), null);
        assertNull(data.abstractText);
        assertNull(data.secondary);
    }

    @Test
    void imagePixelsAreGrabbed() {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(2, 1, 0xff123456);
        int[] pixels = ImageGrabber.toPixels(image);
        assertEquals(6, pixels.length);
        // The pixels are stored row by row, so pixel (2,1) of the 3-wide image is at index 1*3+2 =
        // 5. A null image gives null.
        assertEquals(0xff123456, pixels[1 * 3 + 2]);
        assertNull(ImageGrabber.toPixels(null));
    }
}
