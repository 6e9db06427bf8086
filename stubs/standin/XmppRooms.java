// Part of the stand-in for the chat server (see XmppServer): groups (XEP-0045) on
// muc.203.0.113.10. Rooms are created by a first join (status 201) and configured through the
// owner form; invitations make the invitee a member; messages are reflected from room/<nick>,
// kept as history and stored for members who are offline. Saved as <state>/xmpp/rooms/<id>.xml.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class XmppRooms {

    static final String MUC_NS = "http://jabber.org/protocol/muc";
    static final String USER_NS = MUC_NS + "#user";
    static final String ADMIN_NS = MUC_NS + "#admin";
    static final String OWNER_NS = MUC_NS + "#owner";
    private static final int HISTORY = 100;

    /** Config fields: variable, type, default value (list-single options after a '|'). */
    private static final String[][] FIELDS = {
            {"muc#roomconfig_roomname", "text-single", ""},
            {"muc#roomconfig_roomdesc", "text-single", ""},
            {"muc#roomconfig_changesubject", "boolean", "1"},
            {"muc#roomconfig_maxusers", "list-single", "200|10|20|50|100|200|none"},
            {"muc#roomconfig_publicroom", "boolean", "1"},
            {"muc#roomconfig_persistentroom", "boolean", "0"},
            {"muc#roomconfig_moderatedroom", "boolean", "0"},
            {"muc#roomconfig_membersonly", "boolean", "0"},
            {"muc#roomconfig_allowinvites", "boolean", "0"},
            {"muc#roomconfig_passwordprotectedroom", "boolean", "0"},
            {"muc#roomconfig_whois", "list-single", "moderators|moderators|anyone"},
            {"muc#roomconfig_enablelogging", "boolean", "0"},
    };

    private final XmppServer server;
    private final File dir;
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    /** One room: its config values, subject, affiliations by bare JID, history and occupants. */
    private class Room {
        final String id;
        final Map<String, String> config = new LinkedHashMap<>();
        String subject = "";
        String subjectBy;
        final Map<String, String> affiliations = new LinkedHashMap<>();
        final List<XmlNode> history = new ArrayList<>();
        /** Occupants by nick; not saved. */
        final Map<String, XmppSession> occupants = new LinkedHashMap<>();
        boolean locked;

        Room(String id) {
            this.id = id;
            for (String[] f : FIELDS) config.put(f[0], f[2].split("\\|")[0]);
            config.put("muc#roomconfig_roomname", id);
        }

        String jid() {
            return id + "@" + XmppServer.MUC_DOMAIN;
        }

        String affiliation(String user) {
            return affiliations.getOrDefault(XmppServer.jid(user), "none");
        }

        boolean affiliated(String user) {
            String a = affiliation(user);
            return a.equals("owner") || a.equals("admin") || a.equals("member");
        }

        boolean on(String key) {
            String v = config.get(key);
            return "1".equals(v) || "true".equals(v);
        }

        String nickOf(XmppSession s) {
            for (Map.Entry<String, XmppSession> e : occupants.entrySet()) {
                if (e.getValue() == s) return e.getKey();
            }
            return null;
        }

        void save() {
            XmlNode root = new XmlNode("room").set("id", id).set("subject", subject).set("subjectBy", subjectBy);
            XmlNode c = root.add(new XmlNode("config"));
            for (Map.Entry<String, String> e : config.entrySet()) c.add(new XmlNode("field").set("var", e.getKey()).set("value", e.getValue()));
            XmlNode a = root.add(new XmlNode("affiliations"));
            for (Map.Entry<String, String> e : affiliations.entrySet()) a.add(new XmlNode("item").set("jid", e.getKey()).set("affiliation", e.getValue()));
            root.add(new XmlNode("history")).children.addAll(history);
            try {
                dir.mkdirs();
                Files.write(new File(dir, id + ".xml").toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("xmpp stand-in: cannot save room " + id + ": " + e);
            }
        }
    }

    XmppRooms(XmppServer server) {
        this.server = server;
        this.dir = new File(server.stateDir, "xmpp/rooms");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return;
        for (File f : files) {
            try {
                XmlNode root = XmlNode.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                Room r = new Room(root.attr("id"));
                r.subject = root.attrs.getOrDefault("subject", "");
                r.subjectBy = root.attr("subjectBy");
                for (XmlNode field : root.child("config").elements()) r.config.put(field.attr("var"), field.attr("value"));
                for (XmlNode item : root.child("affiliations").elements()) r.affiliations.put(item.attr("jid"), item.attr("affiliation"));
                r.history.addAll(root.child("history").elements());
                rooms.put(r.id, r);
            } catch (IOException | RuntimeException e) {
                System.err.println("xmpp stand-in: cannot read room " + f + ": " + e);
            }
        }
    }

    private static String roomId(String jid) {
        String b = XmppServer.bare(jid);
        return b.contains("@") ? b.substring(0, b.indexOf('@')).toLowerCase() : null;
    }

    /** An occupant's presence as the others see it: from room/nick with its affiliation and JID. */
    private XmlNode occupantPresence(Room r, String nick, XmppSession s, String type) {
        XmlNode p = new XmlNode("presence").set("from", r.jid() + "/" + nick).set("type", type);
        if (type == null && s.presence != null) {
            for (XmlNode c : s.presence.elements()) {
                if (c.localName().equals("show") || c.localName().equals("status")) p.add(c.copy());
            }
        }
        XmlNode x = p.add(new XmlNode("x", USER_NS));
        String aff = r.affiliation(s.user);
        x.add(new XmlNode("item").set("affiliation", aff).set("role", type == null ? (aff.equals("owner") ? "moderator" : "participant") : "none")
                .set("jid", s.fullJid));
        return p;
    }

    private static XmlNode status(XmlNode presence, String code) {
        presence.child("x", USER_NS).add(new XmlNode("status").set("code", code));
        return presence;
    }

    void presence(XmppSession session, XmlNode p) {
        String to = p.attr("to");
        String id = roomId(to);
        String nick = XmppServer.resource(to);
        if (id == null) return;
        Room r = rooms.get(id);
        String type = p.attr("type");
        if ("unavailable".equals(type)) {
            if (r != null && r.nickOf(session) != null) leave(r, session, p.childText("status"));
            return;
        }
        // Presence of any other type, such as error or a subscription type, sent to a room is
        // dropped with no reply.
        if (type != null) return;
        if (nick == null || nick.isEmpty()) {
            session.send(XmppServer.error(p, "modify", "jid-malformed"));
            return;
        }
        boolean created = false;
        if (r == null) {
            r = new Room(id);
            r.locked = true;
            r.affiliations.put(XmppServer.jid(session.user), "owner");
            rooms.put(id, r);
            created = true;
        } else if (r.nickOf(session) != null) {
            // a presence update of an occupant
            for (XmppSession s : r.occupants.values()) s.send(occupantPresence(r, r.nickOf(session), session, null));
            return;
        } else if (r.locked && !r.affiliation(session.user).equals("owner")) {
            session.send(XmppServer.error(p, "cancel", "item-not-found"));
            return;
        } else if (r.on("muc#roomconfig_membersonly") && !r.affiliated(session.user)) {
            session.send(XmppServer.error(p, "auth", "registration-required"));
            return;
        } else if (r.occupants.containsKey(nick) && r.occupants.get(nick).user != null
                && !r.occupants.get(nick).user.equals(session.user)) {
            session.send(XmppServer.error(p, "cancel", "conflict"));
            return;
        }
        XmppSession previous = r.occupants.put(nick, session);
        for (Map.Entry<String, XmppSession> e : r.occupants.entrySet()) {
            if (e.getValue() != session) session.send(occupantPresence(r, e.getKey(), e.getValue(), null));
        }
        for (Map.Entry<String, XmppSession> e : r.occupants.entrySet()) {
            if (e.getValue() != session) e.getValue().send(occupantPresence(r, nick, session, null));
        }
        if (previous != null && previous != session) previous.send(status(occupantPresence(r, nick, previous, "unavailable"), "110"));
        XmlNode self = status(occupantPresence(r, nick, session, null), "110");
        if (created) status(self, "201");
        session.send(self);
        if (!created) {
            sendHistory(r, session, p.child("x", MUC_NS));
            XmlNode subject = new XmlNode("message").set("type", "groupchat")
                    .set("from", r.subjectBy != null ? r.jid() + "/" + r.subjectBy : r.jid());
            subject.addText("subject", r.subject);
            session.send(subject);
        }
        r.save();
    }

    private void sendHistory(Room r, XmppSession session, XmlNode x) {
        XmlNode h = x == null ? null : x.child("history");
        int max = Integer.MAX_VALUE;
        long since = 0;
        if (h != null) {
            try {
                // Only maxstanzas, seconds and since are read. The maxchars limit of XEP-0045 is
                // ignored. When both seconds and since are given, the later cutoff wins.
                if (h.attr("maxstanzas") != null) max = Integer.parseInt(h.attr("maxstanzas"));
                if (h.attr("seconds") != null) since = System.currentTimeMillis() - 1000L * Long.parseLong(h.attr("seconds"));
                if (h.attr("since") != null) since = Math.max(since, parseStamp(h.attr("since")));
            } catch (NumberFormatException e) {
                // history as if unlimited
            }
        }
        List<XmlNode> sent = new ArrayList<>();
        for (XmlNode stored : r.history) {
            if (parseStamp(stored.attr("stamp")) >= since) sent.add(stored);
        }
        for (XmlNode stored : sent.subList(Math.max(0, sent.size() - max), sent.size())) {
            XmlNode m = stored.elements().get(0).copy();
            m.set("to", session.fullJid);
            m.add(new XmlNode("delay", "urn:xmpp:delay").set("stamp", stored.attr("stamp")).set("from", r.jid()));
            session.send(m);
        }
    }

    static long parseStamp(String s) {
        String t = s.trim().replaceAll("\\.\\d+", "").replace("Z", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(t).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void leave(Room r, XmppSession session, String statusText) {
        String nick = r.nickOf(session);
        XmlNode out = occupantPresence(r, nick, session, "unavailable");
        if (statusText != null) out.addText("status", statusText);
        r.occupants.remove(nick);
        for (XmppSession s : r.occupants.values()) s.send(out);
        session.send(status(out.copy(), "110"));
        // the app's exit from a group (status "321"): the user stops being a member
        if ("321".equals(statusText) && !onlyOwner(r, session.user)) {
            r.affiliations.remove(XmppServer.jid(session.user));
            r.save();
        }
    }

    private boolean onlyOwner(Room r, String user) {
        if (!r.affiliation(user).equals("owner")) return false;
        int owners = 0;
        for (String a : r.affiliations.values()) {
            if (a.equals("owner")) owners++;
        }
        return owners == 1;
    }

    /** The session ended or went unavailable: it leaves every room. */
    void left(XmppSession session) {
        for (Room r : rooms.values()) {
            if (r.nickOf(session) != null) leave(r, session, null);
        }
    }

    void message(XmppSession session, XmlNode m) {
        String id = roomId(m.attr("to"));
        Room r = id == null ? null : rooms.get(id);
        if (r == null) {
            if (!"error".equals(m.attr("type"))) session.send(XmppServer.error(m, "cancel", "item-not-found"));
            return;
        }
        String nick = r.nickOf(session);
        // Under XEP-0045 only occupants may send to a room. Here an affiliated user who has not
        // joined may still post, under the user name as nick.
        if (nick == null && !r.affiliated(session.user)) {
            session.send(XmppServer.error(m, "modify", "not-acceptable"));
            return;
        }
        if (nick == null) nick = session.user;
        XmlNode x = m.child("x", USER_NS);
        if (x != null && x.child("invite") != null) {
            invite(r, session, x.child("invite"));
            return;
        }
        if (!"groupchat".equals(m.attr("type"))) {
            session.send(XmppServer.error(m, "modify", "bad-request"));
            return;
        }
        XmlNode out = m.copy();
        out.set("from", r.jid() + "/" + nick).set("to", null);
        boolean subject = m.child("subject") != null;
        if (subject) {
            if (!r.on("muc#roomconfig_changesubject") && !r.affiliation(session.user).equals("owner")) {
                session.send(XmppServer.error(m, "auth", "forbidden"));
                return;
            }
            r.subject = m.childText("subject");
            r.subjectBy = nick;
        } else {
            XmlNode stored = new XmlNode("stored").set("stamp", XmppServer.stamp(System.currentTimeMillis()));
            stored.add(out.copy());
            r.history.add(stored);
            while (r.history.size() > HISTORY) r.history.remove(0);
        }
        r.save();
        for (XmppSession s : r.occupants.values()) {
            XmlNode copy = out.copy();
            copy.set("to", s.fullJid);
            s.send(copy);
        }
        if (r.nickOf(session) == null) session.send(out.copy().set("to", session.fullJid));
        if (subject) return;
        // members with no session get it at their next replay
        for (String member : r.affiliations.keySet()) {
            String user = XmppServer.local(member);
            if (user == null || user.equals(session.user) || !server.sessions(user).isEmpty()) continue;
            XmlNode copy = out.copy();
            copy.set("to", member);
            server.store(server.account(user), r.jid(), copy);
        }
    }

    /** A mediated invitation: the invitee becomes a member and gets the invitation from the room. */
    private void invite(Room r, XmppSession session, XmlNode invite) {
        String to = XmppServer.bare(invite.attr("to"));
        String user = XmppServer.local(to);
        if (user == null || !server.exists(user)) return;
        // A refused invitation is dropped silently here, where XEP-0045 answers the sender with a
        // forbidden error. An invitee with no account is ignored the same way.
        if (r.on("muc#roomconfig_membersonly") && !r.on("muc#roomconfig_allowinvites")
                && !r.affiliation(session.user).equals("owner")) {
            return;
        }
        if (!r.affiliated(user)) r.affiliations.put(to, "member");
        r.save();
        XmlNode m = new XmlNode("message").set("from", r.jid()).set("to", to).set("id", "inv" + server.nextId());
        XmlNode x = m.add(new XmlNode("x", USER_NS));
        XmlNode in = x.add(new XmlNode("invite").set("from", session.fullJid));
        String reason = invite.childText("reason");
        if (reason != null) in.addText("reason", reason);
        server.route(r.jid(), user, null, m);
    }

    void iq(XmppSession session, XmlNode iq) {
        if (!XmppServer.isRequest(iq)) return;
        String to = iq.attr("to");
        XmlNode q = iq.elements().isEmpty() ? null : iq.elements().get(0);
        String ns = q == null ? "" : q.ns();
        boolean get = "get".equals(iq.attr("type"));
        String id = roomId(to);
        if (id == null) {
            // the service itself
            XmlNode res = XmppServer.result(iq);
            if (XmppServer.DISCO_INFO.equals(ns)) {
                XmlNode qq = res.add(new XmlNode("query", XmppServer.DISCO_INFO));
                qq.add(new XmlNode("identity").set("category", "conference").set("type", "text").set("name", "Groups"));
                qq.add(new XmlNode("feature").set("var", MUC_NS));
                qq.add(new XmlNode("feature").set("var", XmppServer.DISCO_ITEMS));
            } else if (XmppServer.DISCO_ITEMS.equals(ns)) {
                XmlNode qq = res.add(new XmlNode("query", XmppServer.DISCO_ITEMS));
                // the rooms the user belongs to, named "<name> (<members>)"
                for (Room r : rooms.values()) {
                    // XEP-0045 disco#items on the service lists the public rooms. This one lists
                    // only the rooms where the asker is owner, admin or member, whatever the
                    // publicroom setting. The count in the name counts every stored affiliation,
                    // outcasts included.
                    if (!r.affiliated(session.user)) continue;
                    String name = r.config.getOrDefault("muc#roomconfig_roomname", r.id);
                    qq.add(new XmlNode("item").set("jid", r.jid()).set("name", name + " (" + r.affiliations.size() + ")"));
                }
            } else if ("urn:xmpp:ping".equals(ns)) {
                res = XmppServer.result(iq);
            } else {
                res = XmppServer.error(iq, "cancel", "service-unavailable");
            }
            session.send(res);
            return;
        }
        Room r = rooms.get(id);
        if (r == null) {
            session.send(XmppServer.error(iq, "cancel", "item-not-found"));
            return;
        }
        boolean owner = r.affiliation(session.user).equals("owner");
        if (XmppServer.DISCO_INFO.equals(ns)) {
            XmlNode res = XmppServer.result(iq);
            XmlNode qq = res.add(new XmlNode("query", XmppServer.DISCO_INFO));
            qq.add(new XmlNode("identity").set("category", "conference").set("type", "text")
                    .set("name", r.config.get("muc#roomconfig_roomname")));
            qq.add(new XmlNode("feature").set("var", MUC_NS));
            qq.add(new XmlNode("feature").set("var", r.on("muc#roomconfig_membersonly") ? "muc_membersonly" : "muc_open"));
            qq.add(new XmlNode("feature").set("var", r.on("muc#roomconfig_persistentroom") ? "muc_persistent" : "muc_temporary"));
            session.send(res);
        } else if (OWNER_NS.equals(ns) && get && q.elements().isEmpty()) {
            if (!owner) {
                session.send(XmppServer.error(iq, "auth", "forbidden"));
                return;
            }
            XmlNode res = XmppServer.result(iq);
            XmlNode x = res.add(new XmlNode("query", OWNER_NS)).add(new XmlNode("x", "jabber:x:data").set("type", "form"));
            x.addText("title", "Configuration of " + r.id);
            x.add(new XmlNode("field").set("var", "FORM_TYPE").set("type", "hidden")).addText("value", MUC_NS + "#roomconfig");
            for (String[] f : FIELDS) {
                XmlNode field = x.add(new XmlNode("field").set("var", f[0]).set("type", f[1]).set("label", f[0].substring(15)));
                field.addText("value", r.config.get(f[0]));
                String[] options = f[2].split("\\|");
                for (int i = 1; i < options.length; i++) {
                    field.add(new XmlNode("option").set("label", options[i])).addText("value", options[i]);
                }
            }
            session.send(res);
        } else if (OWNER_NS.equals(ns) && !get && q.child("x", "jabber:x:data") != null) {
            if (!owner) {
                session.send(XmppServer.error(iq, "auth", "forbidden"));
                return;
            }
            XmlNode x = q.child("x", "jabber:x:data");
            // Only a submit changes the config, and only for fields already in it (those of
            // FIELDS). Other fields of the form are skipped without an error.
            if ("submit".equals(x.attr("type"))) {
                for (XmlNode field : x.elements()) {
                    String var = field.attr("var");
                    if (var == null || !r.config.containsKey(var)) continue;
                    XmlNode v = field.child("value");
                    r.config.put(var, v == null ? "" : v.text());
                }
            }
            // Any owner form that is set, a cancel included, unlocks and keeps the room. Under
            // XEP-0045, cancelling a new room's initial configuration destroys the room instead.
            r.locked = false;
            r.save();
            session.send(XmppServer.result(iq));
        } else if (OWNER_NS.equals(ns) && !get && q.child("destroy") != null) {
            if (!owner) {
                session.send(XmppServer.error(iq, "auth", "forbidden"));
                return;
            }
            for (Map.Entry<String, XmppSession> e : new ArrayList<>(r.occupants.entrySet())) {
                XmlNode out = occupantPresence(r, e.getKey(), e.getValue(), "unavailable");
                out.child("x", USER_NS).add(q.child("destroy").copy());
                e.getValue().send(out);
            }
            rooms.remove(r.id);
            new File(dir, r.id + ".xml").delete();
            session.send(XmppServer.result(iq));
        } else if ((ADMIN_NS.equals(ns) || OWNER_NS.equals(ns)) && q.child("item") != null) {
            affiliations(session, iq, r, q, get, owner);
        } else {
            session.send(XmppServer.error(iq, "cancel", "service-unavailable"));
        }
    }

    /** Lists of an affiliation (for the room's members) and affiliation changes (by its owners). */
    private void affiliations(XmppSession session, XmlNode iq, Room r, XmlNode q, boolean get, boolean owner) {
        if (get) {
            // Any affiliated user may fetch any affiliation list here. XEP-0045 limits most of
            // these requests to admins or owners.
            if (!r.affiliated(session.user)) {
                session.send(XmppServer.error(iq, "auth", "forbidden"));
                return;
            }
            String wanted = q.child("item").attr("affiliation");
            XmlNode res = XmppServer.result(iq);
            XmlNode qq = res.add(new XmlNode("query", q.ns()));
            for (Map.Entry<String, String> e : r.affiliations.entrySet()) {
                if (wanted == null || wanted.equals(e.getValue())) {
                    qq.add(new XmlNode("item").set("affiliation", e.getValue()).set("jid", e.getKey()).set("nick", XmppServer.local(e.getKey())));
                }
            }
            session.send(res);
            return;
        }
        // Changes need owner affiliation even in the admin namespace. XEP-0045 lets admins change
        // member and outcast entries.
        if (!owner) {
            session.send(XmppServer.error(iq, "auth", "forbidden"));
            return;
        }
        for (XmlNode item : q.elements()) {
            String jid = XmppServer.bare(item.attr("jid"));
            String aff = item.attr("affiliation");
            // Items without a jid or an affiliation are skipped with no error. Affiliation values
            // are stored as given, without checking them against the ones XEP-0045 defines.
            if (jid == null || aff == null) continue;
            if (aff.equals("none")) r.affiliations.remove(jid);
            else r.affiliations.put(jid, aff);
            String user = XmppServer.local(jid);
            for (Map.Entry<String, XmppSession> e : new ArrayList<>(r.occupants.entrySet())) {
                XmppSession s = e.getValue();
                if (!s.user.equals(user)) continue;
                if (aff.equals("none") && r.on("muc#roomconfig_membersonly")) {
                    // removed from a members-only room: out with status 321
                    XmlNode out = status(occupantPresence(r, e.getKey(), s, "unavailable"), "321");
                    r.occupants.remove(e.getKey());
                    for (XmppSession o : r.occupants.values()) o.send(out);
                    s.send(out);
                } else {
                    for (XmppSession o : r.occupants.values()) o.send(occupantPresence(r, e.getKey(), s, null));
                }
            }
        }
        r.save();
        session.send(XmppServer.result(iq));
    }
}
