// Part of the stand-in for the chat server (see XmppServer): what the server keeps for one user
// (roster, vCard, privacy lists, stored messages, pending subscription requests, last logout),
// saved as <state>/xmpp/accounts/<msisdn>.xml.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmppAccount {

    public final String user;
    private final File file;
    /** Roster items by bare JID: <item jid name subscription ask><group/></item>. */
    public final Map<String, XmlNode> roster = new LinkedHashMap<>();
    public XmlNode vcard;
    /** Privacy lists by name: <list name><item/></list>. */
    public final Map<String, XmlNode> privacyLists = new LinkedHashMap<>();
    public String activeList;
    public String defaultList;
    /** Stored messages: <stored id stamp from><message/></stored>, oldest first. */
    public final List<XmlNode> spool = new ArrayList<>();
    /** Bare JIDs whose subscription request waits for this user's answer. */
    public final List<String> pending = new ArrayList<>();
    public long lastLogout;

    XmppAccount(File dir, String user) throws IOException {
        this.user = user;
        this.file = new File(dir, user + ".xml");
        if (!file.exists()) return;
        XmlNode root = XmlNode.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        lastLogout = Long.parseLong(root.attrs.getOrDefault("lastLogout", "0"));
        for (XmlNode e : root.elements()) {
            switch (e.localName()) {
                case "roster":
                    for (XmlNode item : e.elements()) roster.put(item.attr("jid"), item);
                    break;
                case "vCard":
                    vcard = e;
                    break;
                case "privacy":
                    activeList = e.attr("active");
                    defaultList = e.attr("default");
                    for (XmlNode list : e.elements()) privacyLists.put(list.attr("name"), list);
                    break;
                case "spool":
                    spool.addAll(e.elements());
                    break;
                case "pending":
                    for (XmlNode p : e.elements()) pending.add(p.text());
                    break;
                default:
                    break;
            }
        }
    }

    public void save() {
        XmlNode root = new XmlNode("account").set("user", user).set("lastLogout", Long.toString(lastLogout));
        XmlNode r = root.add(new XmlNode("roster"));
        r.children.addAll(roster.values());
        if (vcard != null) root.add(vcard);
        XmlNode p = root.add(new XmlNode("privacy")).set("active", activeList).set("default", defaultList);
        p.children.addAll(privacyLists.values());
        root.add(new XmlNode("spool")).children.addAll(spool);
        XmlNode pe = root.add(new XmlNode("pending"));
        for (String jid : pending) pe.addText("jid", jid);
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("xmpp stand-in: cannot save " + file + ": " + e);
        }
    }

    /** The roster item for a contact, created with subscription none when missing. */
    public XmlNode item(String jid) {
        XmlNode item = roster.get(jid);
        if (item == null) {
            item = new XmlNode("item").set("jid", jid).set("subscription", "none");
            roster.put(jid, item);
        }
        return item;
    }

    public String subscription(String jid) {
        XmlNode item = roster.get(jid);
        return item == null ? "none" : item.attrs.getOrDefault("subscription", "none");
    }

    /** Whether this user receives the contact's presence (subscription to or both). */
    public boolean hasTo(String jid) {
        String s = subscription(jid);
        return s.equals("to") || s.equals("both");
    }

    /** Whether the contact receives this user's presence (subscription from or both). */
    public boolean hasFrom(String jid) {
        String s = subscription(jid);
        return s.equals("from") || s.equals("both");
    }

    /** The privacy list in force: the active one, else the default one. */
    public XmlNode listInForce() {
        String name = activeList != null ? activeList : defaultList;
        return name == null ? null : privacyLists.get(name);
    }

    /**
     * Whether the list in force denies a stanza of this kind (message, iq, presence-in,
     * presence-out) from or to the given JID. Items are checked by their order; the first
     * that matches decides.
     */
    public boolean denies(String kind, String jid) {
        XmlNode list = listInForce();
        if (list == null || jid == null) return false;
        List<XmlNode> items = new ArrayList<>(list.elements());
        items.sort((a, b) -> Long.compare(order(a), order(b)));
        String bare = XmppServer.bare(jid);
        String domain = XmppServer.domain(jid);
        for (XmlNode item : items) {
            if (!item.elements().isEmpty() && item.child(kind) == null) continue;
            String type = item.attr("type");
            String value = item.attr("value");
            boolean match;
            if (type == null) {
                match = true;
            } else if (type.equals("jid")) {
                match = jid.equals(value) || bare.equals(value) || domain.equals(value);
            } else if (type.equals("subscription")) {
                match = subscription(bare).equals(value);
            } else if (type.equals("group")) {
                XmlNode ri = roster.get(bare);
                match = false;
                if (ri != null) {
                    for (XmlNode g : ri.elements()) match |= g.text().equals(value);
                }
            } else {
                match = false;
            }
            if (match) return "deny".equals(item.attr("action"));
        }
        return false;
    }

    private static long order(XmlNode item) {
        try {
            return Long.parseLong(item.attr("order"));
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }
}
