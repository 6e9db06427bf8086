// Part of the stand-in for the chat server (see XmppServer): a small XML element tree that the
// stand-in reads stanzas into, writes them from and keeps its state files in.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element with its qualified name, its attributes (xmlns declarations included, as written)
 * and its children, which are XmlNode elements or String texts.
 */
public class XmlNode {

    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<Object> children = new ArrayList<>();

    public XmlNode(String name) {
        this.name = name;
    }

    public XmlNode(String name, String xmlns) {
        this.name = name;
        if (xmlns != null) attrs.put("xmlns", xmlns);
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    public XmlNode set(String key, String value) {
        if (value == null) attrs.remove(key);
        else attrs.put(key, value);
        return this;
    }

    public String ns() {
        return attrs.get("xmlns");
    }

    public XmlNode add(Object child) {
        children.add(child);
        return child instanceof XmlNode ? (XmlNode) child : this;
    }

    /** Adds a child element holding only the given text, and returns this element. */
    public XmlNode addText(String childName, String text) {
        XmlNode child = new XmlNode(childName);
        if (text != null) child.children.add(text);
        children.add(child);
        return this;
    }

    public List<XmlNode> elements() {
        List<XmlNode> list = new ArrayList<>();
        for (Object o : children) {
            if (o instanceof XmlNode) list.add((XmlNode) o);
        }
        return list;
    }

    /** The first child element with this local name (and this xmlns when given). */
    public XmlNode child(String localName, String xmlns) {
        for (XmlNode e : elements()) {
            if (e.localName().equals(localName) && (xmlns == null || xmlns.equals(e.ns()))) return e;
        }
        return null;
    }

    public XmlNode child(String localName) {
        return child(localName, null);
    }

    /** The first element anywhere below this one with this local name. */
    public XmlNode find(String localName) {
        for (XmlNode e : elements()) {
            if (e.localName().equals(localName)) return e;
            XmlNode f = e.find(localName);
            if (f != null) return f;
        }
        return null;
    }

    public String localName() {
        int i = name.indexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    public String text() {
        StringBuilder sb = new StringBuilder();
        for (Object o : children) {
            if (o instanceof String) sb.append(o);
        }
        return sb.toString();
    }

    public String childText(String localName) {
        XmlNode c = child(localName);
        return c == null ? null : c.text();
    }

    public XmlNode copy() {
        XmlNode c = new XmlNode(name);
        c.attrs.putAll(attrs);
        for (Object o : children) {
            c.children.add(o instanceof XmlNode ? ((XmlNode) o).copy() : o);
        }
        return c;
    }

    /** Writes the opening tag alone, without closing it (for the stream header). */
    public String openTag() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
        }
        return sb.append('>').toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
        }
        if (children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object o : children) {
            if (o instanceof XmlNode) ((XmlNode) o).write(sb);
            else sb.append(escape((String) o));
        }
        sb.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A pull parser without namespace processing, so names keep their prefixes as written. */
    public static XmlPullParser parser(Reader reader) throws XmlPullParserException {
        XmlPullParser p = new MXParser();
        p.setInput(reader);
        return p;
    }

    /** Reads the element whose start tag the parser stands on, up to its end tag. */
    public static XmlNode read(XmlPullParser p) throws XmlPullParserException, IOException {
        XmlNode node = new XmlNode(p.getName());
        for (int i = 0; i < p.getAttributeCount(); i++) {
            node.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        while (true) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                node.children.add(read(p));
            } else if (event == XmlPullParser.TEXT) {
                node.children.add(p.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return node;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("unexpected end of stream");
            }
        }
    }

    public static XmlNode parse(String xml) throws IOException {
        try {
            XmlPullParser p = parser(new StringReader(xml));
            while (p.next() != XmlPullParser.START_TAG) {
                // skips to the root element
            }
            return read(p);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
