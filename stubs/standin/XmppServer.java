// Stand-in for the chat server (XMPP) that the app's chat runs on, which cannot be reached here.
// A small XMPP server of its own: STARTTLS with stubs/server/server.p12, SASL PLAIN with the number
// and the token the REST stand-in gave out, XEP-0198 acks, rosters and subscriptions, presence,
// vcard-temp, last activity, one-to-one routing, offline storage replayed through the app's
// urn:xmpp:mam:tmp query, privacy lists, groups (XmppRooms) and the operator's service accounts
// (XmppBots). State lives in the folder of the system property standin.state.
//
// Start: java -cp target/classes:<deps> standin.XmppServer [port]
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a loopback-only XMPP server: the constructor builds the TLS context from a PKCS12 keystore
 * and starts a daemon accept loop that hands each connection to its own XmppSession thread. Bound
 * sessions register through bound() and leave through ended(), and each of their stanzas then
 * enters the synchronized stanza(), which sends IQs, messages and presences to the handlers below.
 * Stanzas for the group domain go to XmppRooms and those for service accounts to XmppBots.
 * Per-user state is cached in XmppAccount objects that save themselves. Messages for a user with
 * no available session are spooled there and removed as the urn:xmpp:mam:tmp query sends them
 * back.
 */
public class XmppServer {

    public static final String DOMAIN = "203.0.113.10";
    public static final String MUC_DOMAIN = "muc." + DOMAIN;
    static final String STANZA_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String ROSTER_NS = "jabber:iq:roster";
    static final String PRIVACY_NS = "jabber:iq:privacy";
    static final String MAM_NS = "urn:xmpp:mam:tmp";
    static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    /** Chat states alone are not stored for an offline user. */
    private static final String CHATSTATES_NS = "http://jabber.org/protocol/chatstates";

    final File stateDir;
    final SSLContext ssl;
    private final ServerSocket serverSocket;
    private final long started = System.currentTimeMillis();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);
    /** Bound sessions by user number. */
    final Map<String, List<XmppSession>> online = new HashMap<>();
    /** The last <thread> each user's client gave a chat with a correspondent, by "user correspondent". */
    final Map<String, String> threads = new HashMap<>();
    private final Map<String, XmppAccount> accounts = new HashMap<>();
    final XmppRooms rooms;
    final XmppBots bots;

    private XmppServer(int port, File stateDir) throws Exception {
        this.stateDir = stateDir;
        this.ssl = sslContext();
        // Binds only the loopback address with a backlog of 50, so clients on other hosts cannot
        // connect, unlike a chat server reachable over the network.
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.rooms = new XmppRooms(this);
        this.bots = new XmppBots(this);
        Thread t = new Thread(this::accept, "xmpp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server on 127.0.0.1:port with the given state folder; stop() ends it. */
    public static XmppServer start(int port, String stateDir) throws Exception {
        return start(port, new File(stateDir));
    }

    public static XmppServer start(int port, File stateDir) throws Exception {
        return new XmppServer(port, stateDir);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.xmpp.port", 5223);
        start(port, System.getProperty("standin.state", "target/standin-state"));
        System.out.println("XMPP stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        bots.stop();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        List<XmppSession> all = new ArrayList<>();
        synchronized (this) {
            for (List<XmppSession> l : online.values()) all.addAll(l);
        }
        for (XmppSession s : all) s.close();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("standin.keystore", "stubs/server/server.p12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, "windtalk".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "windtalk".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(new XmppSession(this, s), "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---- users and accounts ----

    private Properties registration(String user) {
        File f = new File(new File(stateDir, "users"), user + ".properties");
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p;
    }

    boolean checkPassword(String user, String password) {
        Properties p = registration(user);
        return p != null && p.getProperty("token") != null && p.getProperty("token").equals(password);
    }

    /** A registered number (a users file of the REST stand-in) or a service account. */
    synchronized boolean exists(String user) {
        return user != null && (registration(user) != null || bots.isBot(user));
    }

    synchronized XmppAccount account(String user) {
        XmppAccount a = accounts.get(user);
        if (a == null) {
            try {
                a = new XmppAccount(new File(stateDir, "xmpp/accounts"), user);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            accounts.put(user, a);
        }
        return a;
    }

    String nextId() {
        return Long.toString(ids.incrementAndGet());
    }

    static String stamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---- JIDs ----

    static String bare(String jid) {
        if (jid == null) return null;
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    static String resource(String jid) {
        int i = jid == null ? -1 : jid.indexOf('/');
        return i < 0 ? null : jid.substring(i + 1);
    }

    static String domain(String jid) {
        String b = bare(jid);
        return b.contains("@") ? b.substring(b.indexOf('@') + 1) : b;
    }

    /** The local part of a JID on this domain, else null. */
    static String local(String jid) {
        String b = bare(jid);
        if (b == null || !b.contains("@") || !domain(b).equals(DOMAIN)) return null;
        return b.substring(0, b.indexOf('@'));
    }

    static String jid(String user) {
        return user + "@" + DOMAIN;
    }

    // ---- sessions ----

    synchronized void bound(XmppSession session) {
        for (XmppSession old : sessions(session.user)) {
            if (old.resource.equals(session.resource)) {
                // the older session with this resource gives way
                ended(old);
                old.fullJid = null;
                old.streamError("conflict");
            }
        }
        online.computeIfAbsent(session.user, k -> new ArrayList<>()).add(session);
    }

    synchronized void ended(XmppSession session) {
        List<XmppSession> list = online.get(session.user);
        if (list == null || !list.remove(session)) return;
        rooms.left(session);
        if (session.available) {
            session.available = false;
            XmlNode unavailable = new XmlNode("presence").set("type", "unavailable").set("from", session.fullJid);
            broadcast(session, unavailable);
        }
        if (list.isEmpty()) {
            online.remove(session.user);
            XmppAccount a = account(session.user);
            a.lastLogout = System.currentTimeMillis();
            a.save();
        }
    }

    List<XmppSession> sessions(String user) {
        List<XmppSession> l = online.get(user);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    List<XmppSession> availableSessions(String user) {
        List<XmppSession> l = new ArrayList<>();
        for (XmppSession s : sessions(user)) {
            if (s.available && s.priority >= 0) l.add(s);
        }
        return l;
    }

    // ---- stanzas ----

    /** Every stanza of a bound session arrives here, one at a time. */
    synchronized void stanza(XmppSession session, XmlNode e) {
        e.set("from", session.fullJid);
        try {
            switch (e.name) {
                case "iq":
                    iq(session, e);
                    break;
                case "message":
                    message(session, e);
                    break;
                case "presence":
                    presence(session, e);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            if (e.name.equals("iq") && isRequest(e)) session.send(error(e, "wait", "internal-server-error"));
        }
    }

    static boolean isRequest(XmlNode iq) {
        return "get".equals(iq.attr("type")) || "set".equals(iq.attr("type"));
    }

    static XmlNode result(XmlNode iq) {
        XmlNode r = new XmlNode("iq").set("type", "result").set("id", iq.attr("id"));
        r.set("to", iq.attr("from")).set("from", iq.attr("to"));
        return r;
    }

    static XmlNode error(XmlNode stanza, String type, String condition) {
        XmlNode r = new XmlNode(stanza.name).set("type", "error").set("id", stanza.attr("id"));
        r.set("to", stanza.attr("from")).set("from", stanza.attr("to"));
        for (XmlNode c : stanza.elements()) {
            if (!stanza.name.equals("iq")) break;
            r.add(c.copy());
        }
        r.add(new XmlNode("error").set("type", type)).add(new XmlNode(condition, STANZA_NS));
        return r;
    }

    /** Sends a stanza to one user: to the named resource if it is bound, else to every available session. */
    boolean deliver(String user, String resource, XmlNode stanza) {
        if (resource != null) {
            for (XmppSession s : sessions(user)) {
                if (s.resource.equals(resource)) {
                    s.send(stanza);
                    return true;
                }
            }
        }
        List<XmppSession> list = availableSessions(user);
        for (XmppSession s : list) s.send(stanza);
        return !list.isEmpty();
    }

    private void iq(XmppSession session, XmlNode iq) {
        String to = iq.attr("to");
        String own = jid(session.user);
        XmlNode query = iq.elements().isEmpty() ? null : iq.elements().get(0);
        if (to != null && domain(to).equals(MUC_DOMAIN)) {
            rooms.iq(session, iq);
            return;
        }
        if (!isRequest(iq)) {
            // answers to queries of another client go back to it
            String user = local(to);
            if (user != null && resource(to) != null) deliver(user, resource(to), iq);
            return;
        }
        if (query == null) {
            session.send(error(iq, "modify", "bad-request"));
            return;
        }
        String ns = query.ns() == null ? "" : query.ns();
        if (to == null || to.equals(DOMAIN) || to.equals(own)) {
            serverIq(session, iq, query, ns, to == null || to.equals(DOMAIN));
            return;
        }
        String user = local(to);
        if (user == null || !exists(user)) {
            session.send(error(iq, "cancel", user == null ? "remote-server-not-found" : "service-unavailable"));
            return;
        }
        if (resource(to) != null) {
            for (XmppSession s : sessions(user)) {
                if (s.resource.equals(resource(to))) {
                    if (!account(user).denies("iq", iq.attr("from"))) s.send(iq);
                    return;
                }
            }
        }
        // answered on the account's behalf
        if (ns.equals("vcard-temp") && "get".equals(iq.attr("type"))) {
            XmlNode r = result(iq);
            XmlNode card = account(user).vcard;
            r.add(card != null ? card.copy() : new XmlNode("vCard", "vcard-temp"));
            session.send(r);
        } else if (ns.equals("jabber:iq:last")) {
            XmlNode r = result(iq);
            r.add(new XmlNode("query", "jabber:iq:last").set("seconds", Long.toString(idleSeconds(user))));
            session.send(r);
        } else if (ns.equals(DISCO_INFO)) {
            XmlNode r = result(iq);
            XmlNode q = r.add(new XmlNode("query", DISCO_INFO));
            q.add(new XmlNode("identity").set("category", "account").set("type", "registered"));
            session.send(r);
        } else if (ns.equals("urn:xmpp:ping")) {
            session.send(result(iq));
        } else {
            session.send(error(iq, "cancel", "service-unavailable"));
        }
    }

    /** Seconds since the user's last logout; 0 while online. */
    long idleSeconds(String user) {
        if (!availableSessions(user).isEmpty() || bots.isBot(user)) return 0;
        long last = account(user).lastLogout;
        if (last == 0) {
            File f = new File(new File(stateDir, "users"), user + ".properties");
            last = f.lastModified();
        }
        return Math.max(0, (System.currentTimeMillis() - last) / 1000);
    }

    private void serverIq(XmppSession session, XmlNode iq, XmlNode query, String ns, boolean toServer) {
        XmppAccount account = account(session.user);
        boolean get = "get".equals(iq.attr("type"));
        switch (ns) {
            case ROSTER_NS:
                if (get) {
                    XmlNode r = result(iq);
                    XmlNode q = r.add(new XmlNode("query", ROSTER_NS));
                    for (XmlNode item : account.roster.values()) q.add(item.copy());
                    session.send(r);
                } else {
                    rosterSet(session, iq, query);
                }
                return;
            case "vcard-temp":
                if (get) {
                    XmlNode r = result(iq);
                    r.add(account.vcard != null ? account.vcard.copy() : new XmlNode("vCard", "vcard-temp"));
                    session.send(r);
                } else {
                    account.vcard = query.copy();
                    account.save();
                    session.send(result(iq));
                }
                return;
            case PRIVACY_NS:
                privacy(session, iq, query, get);
                return;
            case "jabber:iq:last": {
                XmlNode r = result(iq);
                // For the server itself this answers seconds since this process started rather
                // than any real idle time; for the user's own JID it is always 0.
                long seconds = toServer ? (System.currentTimeMillis() - started) / 1000 : 0;
                r.add(new XmlNode("query", "jabber:iq:last").set("seconds", Long.toString(seconds)));
                session.send(r);
                return;
            }
            case DISCO_INFO: {
                XmlNode r = result(iq);
                XmlNode q = r.add(new XmlNode("query", DISCO_INFO));
                if (toServer) {
                    q.add(new XmlNode("identity").set("category", "server").set("type", "im").set("name", "stand-in"));
                    for (String f : new String[]{DISCO_INFO, DISCO_ITEMS, "urn:xmpp:ping", "jabber:iq:last", "vcard-temp",
                            PRIVACY_NS, ROSTER_NS, "msgoffline", MAM_NS, "urn:xmpp:sm:3"}) {
                        q.add(new XmlNode("feature").set("var", f));
                    }
                } else {
                    q.add(new XmlNode("identity").set("category", "account").set("type", "registered"));
                }
                session.send(r);
                return;
            }
            case DISCO_ITEMS: {
                XmlNode r = result(iq);
                XmlNode q = r.add(new XmlNode("query", DISCO_ITEMS));
                if (toServer) q.add(new XmlNode("item").set("jid", MUC_DOMAIN).set("name", "Groups"));
                session.send(r);
                return;
            }
            case "urn:xmpp:ping":
            case XmppSession.SESSION_NS:
                session.send(result(iq));
                return;
            case MAM_NS:
                replay(session, iq, query);
                return;
            default:
                session.send(error(iq, "cancel", "service-unavailable"));
        }
    }

    // ---- roster and subscriptions ----

    void push(String user, XmlNode item) {
        for (XmppSession s : sessions(user)) {
            XmlNode iq = new XmlNode("iq").set("type", "set").set("id", "push" + nextId()).set("to", s.fullJid);
            iq.add(new XmlNode("query", ROSTER_NS)).add(item.copy());
            s.send(iq);
        }
    }

    private void rosterSet(XmppSession session, XmlNode iq, XmlNode query) {
        XmlNode in = query.child("item");
        String jid = in == null ? null : bare(in.attr("jid"));
        if (jid == null || jid.equals(jid(session.user))) {
            session.send(error(iq, "modify", "bad-request"));
            return;
        }
        XmppAccount account = account(session.user);
        session.send(result(iq));
        if ("remove".equals(in.attr("subscription"))) {
            if (!account.roster.containsKey(jid)) return;
            if (account.hasTo(jid) || account.roster.get(jid).attr("ask") != null) {
                subscription(session.user, jid, "unsubscribe");
            }
            if (account.hasFrom(jid)) subscription(session.user, jid, "unsubscribed");
            account.roster.remove(jid);
            account.save();
            push(session.user, new XmlNode("item").set("jid", jid).set("subscription", "remove"));
            return;
        }
        XmlNode item = account.item(jid);
        item.set("name", in.attr("name"));
        item.children.clear();
        for (XmlNode g : in.elements()) {
            if (g.localName().equals("group")) item.addText("group", g.text());
        }
        account.save();
        push(session.user, item);
    }

    static void setSub(XmlNode item, boolean to, boolean from) {
        item.set("subscription", to && from ? "both" : to ? "to" : from ? "from" : "none");
    }

    /**
     * A subscription presence (subscribe, subscribed, unsubscribe, unsubscribed) from user to the
     * contact's bare JID: both rosters change, both get pushes, and the contact gets the presence.
     */
    void subscription(String user, String contactJid, String type) {
        XmppAccount a = account(user);
        String userJid = jid(user);
        String contact = local(contactJid);
        XmppAccount c = contact != null && exists(contact) ? account(contact) : null;
        XmlNode p = new XmlNode("presence").set("type", type).set("from", userJid).set("to", contactJid);
        switch (type) {
            case "subscribe": {
                if (c != null && c.hasFrom(userJid)) {
                    // already approved: the server answers for the contact
                    XmlNode ai = a.item(contactJid);
                    setSub(ai, true, a.hasFrom(contactJid));
                    ai.set("ask", null);
                    a.save();
                    push(user, ai);
                    XmlNode answer = new XmlNode("presence").set("type", "subscribed").set("from", contactJid);
                    deliver(user, null, answer);
                    sendPresenceOf(contact, user);
                    return;
                }
                XmlNode ai = a.item(contactJid);
                if (!a.hasTo(contactJid)) ai.set("ask", "subscribe");
                a.save();
                push(user, ai);
                if (c == null) return;
                if (bots.isBot(contact)) {
                    bots.subscribed(contact, user);
                    return;
                }
                if (c.denies("presence-in", userJid)) return;
                if (!c.pending.contains(userJid)) c.pending.add(userJid);
                c.save();
                deliver(contact, null, p);
                return;
            }
            case "subscribed": {
                boolean asked = a.pending.remove(contactJid) | (c != null && c.roster.containsKey(userJid)
                        && "subscribe".equals(c.roster.get(userJid).attr("ask")));
                if (!asked) return;
                XmlNode ai = a.item(contactJid);
                setSub(ai, a.hasTo(contactJid), true);
                a.save();
                push(user, ai);
                if (c == null) return;
                XmlNode ci = c.item(userJid);
                setSub(ci, true, c.hasFrom(userJid));
                ci.set("ask", null);
                c.save();
                push(contact, ci);
                deliver(contact, null, p);
                sendPresenceOf(user, contact);
                return;
            }
            case "unsubscribe": {
                if (a.roster.containsKey(contactJid)) {
                    XmlNode ai = a.item(contactJid);
                    setSub(ai, false, a.hasFrom(contactJid));
                    ai.set("ask", null);
                    a.save();
                    push(user, ai);
                }
                if (c == null) return;
                c.pending.remove(userJid);
                if (c.roster.containsKey(userJid)) {
                    XmlNode ci = c.item(userJid);
                    setSub(ci, c.hasTo(userJid), false);
                    c.save();
                    push(contact, ci);
                }
                c.save();
                deliver(contact, null, p);
                return;
            }
            case "unsubscribed": {
                a.pending.remove(contactJid);
                if (a.roster.containsKey(contactJid)) {
                    XmlNode ai = a.item(contactJid);
                    setSub(ai, a.hasTo(contactJid), false);
                    push(user, ai);
                }
                a.save();
                if (c == null) return;
                if (c.roster.containsKey(userJid)) {
                    XmlNode ci = c.item(userJid);
                    setSub(ci, false, c.hasFrom(userJid));
                    ci.set("ask", null);
                    c.save();
                    push(contact, ci);
                }
                deliver(contact, null, p);
                for (XmppSession s : sessions(user)) {
                    XmlNode off = new XmlNode("presence").set("type", "unavailable").set("from", s.fullJid);
                    deliver(contact, null, off);
                }
                return;
            }
            default:
                break;
        }
    }

    /** Sends the current presence of each available session of one user to another user. */
    void sendPresenceOf(String from, String to) {
        if (bots.isBot(from)) {
            deliver(to, null, new XmlNode("presence").set("from", jid(from) + "/bot"));
            return;
        }
        for (XmppSession s : availableSessions(from)) {
            if (account(to).denies("presence-in", s.fullJid)) continue;
            XmlNode p = s.presence.copy();
            p.set("to", null);
            deliver(to, null, p);
        }
    }

    // ---- presence ----

    private void presence(XmppSession session, XmlNode p) {
        String to = p.attr("to");
        String type = p.attr("type");
        if (to != null && domain(to).equals(MUC_DOMAIN)) {
            rooms.presence(session, p);
            return;
        }
        if (to != null) {
            String contact = local(to);
            if (contact == null) return;
            if (type != null && (type.equals("subscribe") || type.equals("subscribed")
                    || type.equals("unsubscribe") || type.equals("unsubscribed"))) {
                subscription(session.user, bare(to), type);
            } else if ("probe".equals(type)) {
                if (account(session.user).hasTo(bare(to))) sendPresenceOf(contact, session.user);
            } else if (exists(contact) && !account(contact).denies("presence-in", session.fullJid)) {
                deliver(contact, resource(to), p);
            }
            return;
        }
        if (type != null && !type.equals("unavailable")) return;
        boolean initial = !session.available && type == null;
        if (type == null) {
            session.available = true;
            session.presence = p.copy();
            String prio = p.childText("priority");
            try {
                session.priority = prio == null ? 0 : Integer.parseInt(prio.trim());
            } catch (NumberFormatException e) {
                session.priority = 0;
            }
        } else {
            session.available = false;
            session.presence = null;
            rooms.left(session);
        }
        broadcast(session, p);
        if (initial) {
            XmppAccount a = account(session.user);
            for (String jid : new ArrayList<>(a.roster.keySet())) {
                String contact = local(jid);
                if (contact != null && a.hasTo(jid)) {
                    if (bots.isBot(contact)) {
                        session.send(new XmlNode("presence").set("from", jid + "/bot"));
                        continue;
                    }
                    for (XmppSession s : availableSessions(contact)) {
                        if (s == session || a.denies("presence-in", s.fullJid)) continue;
                        XmlNode cp = s.presence.copy();
                        cp.set("to", session.fullJid);
                        session.send(cp);
                    }
                }
            }
            for (String jid : a.pending) {
                session.send(new XmlNode("presence").set("type", "subscribe").set("from", jid).set("to", jid(session.user)));
            }
        }
        if (type != null && availableSessions(session.user).isEmpty()) {
            XmppAccount a = account(session.user);
            a.lastLogout = System.currentTimeMillis();
            a.save();
        }
    }

    /** Sends a session's broadcast presence to the contacts subscribed to it and to the user's other sessions. */
    private void broadcast(XmppSession session, XmlNode p) {
        XmppAccount a = account(session.user);
        for (String jid : a.roster.keySet()) {
            String contact = local(jid);
            if (contact == null || !a.hasFrom(jid) || bots.isBot(contact)) continue;
            if (a.denies("presence-out", jid) || account(contact).denies("presence-in", session.fullJid)) continue;
            XmlNode cp = p.copy();
            cp.set("to", null);
            for (XmppSession s : availableSessions(contact)) s.send(cp);
        }
        for (XmppSession s : sessions(session.user)) {
            if (s != session && s.available) s.send(p);
        }
    }

    // ---- messages ----

    private void message(XmppSession session, XmlNode m) {
        String to = m.attr("to");
        if (to == null) return;
        if (domain(to).equals(MUC_DOMAIN)) {
            rooms.message(session, m);
            return;
        }
        String user = local(to);
        if (user == null || !exists(user)) {
            if (!"error".equals(m.attr("type"))) session.send(error(m, "cancel", "service-unavailable"));
            return;
        }
        if (bots.isBot(user)) {
            bots.message(session.user, user, m);
            return;
        }
        if (m.childText("thread") != null) threads.put(session.user + " " + user, m.childText("thread"));
        XmlNode oob = m.child("x", XmppBots.OOB_NS);
        if (oob != null && "transfer_credit".equals(oob.childText("type"))) {
            // a transfer request goes to the credit service, not to the receiver
            bots.transfer(session.user, m);
            return;
        }
        route(jid(session.user), user, resource(to), m);
    }

    /**
     * Delivers a message from a user or a room (senderJid, bare) to a user: to the named resource
     * when bound, else to the available sessions; stored for replay when none is available.
     */
    void route(String senderJid, String user, String resource, XmlNode m) {
        XmppAccount a = account(user);
        if (a.denies("message", m.attr("from") != null ? m.attr("from") : senderJid)) return;
        if (deliver(user, resource, m)) return;
        String type = m.attr("type");
        if ("error".equals(type) || "headline".equals(type) || !worthStoring(m)) return;
        store(a, senderJid, m);
    }

    void store(XmppAccount a, String senderJid, XmlNode m) {
        long now = System.currentTimeMillis();
        XmlNode stored = new XmlNode("stored").set("id", nextId()).set("stamp", stamp(now)).set("from", senderJid);
        stored.add(m.copy());
        a.spool.add(stored);
        a.save();
    }

    private static boolean worthStoring(XmlNode m) {
        for (XmlNode c : m.elements()) {
            if (CHATSTATES_NS.equals(c.ns()) || c.localName().equals("thread")) continue;
            if (c.localName().equals("body") && c.text().isEmpty()) continue;
            return true;
        }
        return false;
    }

    /**
     * The app's urn:xmpp:mam:tmp query: the stored messages after after_id (all on a first query),
     * 50 a page, each wrapped in result/forwarded with its delay, then a result IQ with the last id
     * and the count of messages left from this page on. Sent messages leave the store.
     */
    private void replay(XmppSession session, XmlNode iq, XmlNode query) {
        XmppAccount a = account(session.user);
        long after = 0;
        try {
            if (query.attr("after_id") != null && !query.attr("after_id").isEmpty()) after = Long.parseLong(query.attr("after_id"));
        } catch (NumberFormatException e) {
            after = 0;
        }
        // Pages hold 50 stored messages unless the query's set/max says otherwise; a max that does
        // not parse falls back to 50.
        int max = 50;
        XmlNode set = query.child("set");
        if (set != null && set.childText("max") != null) {
            try {
                max = Integer.parseInt(set.childText("max").trim());
            } catch (NumberFormatException e) {
                max = 50;
            }
        }
        List<XmlNode> matching = new ArrayList<>();
        for (XmlNode s : a.spool) {
            if (Long.parseLong(s.attr("id")) > after) matching.add(s);
        }
        String last = null;
        int sent = 0;
        for (Iterator<XmlNode> it = matching.iterator(); it.hasNext() && sent < max; sent++) {
            XmlNode s = it.next();
            // no from: Smack would open a chat with the sender of the wrapper
            XmlNode wrapper = new XmlNode("message").set("to", session.fullJid);
            XmlNode result = wrapper.add(new XmlNode("result", MAM_NS)).set("id", s.attr("id"));
            XmlNode fwd = result.add(new XmlNode("forwarded", "urn:xmpp:forward:0"));
            fwd.add(new XmlNode("delay", "urn:xmpp:delay").set("stamp", s.attr("stamp")).set("from", s.attr("from")));
            XmlNode original = s.elements().get(0).copy();
            original.set("xmlns", "jabber:client");
            fwd.add(original);
            session.send(wrapper);
            last = s.attr("id");
            a.spool.remove(s);
        }
        a.save();
        XmlNode r = result(iq);
        XmlNode rs = r.add(new XmlNode("query", MAM_NS)).add(new XmlNode("set", "http://jabber.org/protocol/rsm"));
        if (last != null) rs.addText("last", last);
        rs.addText("count", Integer.toString(matching.size()));
        session.send(r);
    }

    // ---- privacy lists ----

    private void privacy(XmppSession session, XmlNode iq, XmlNode query, boolean get) {
        XmppAccount a = account(session.user);
        List<XmlNode> children = query.elements();
        if (get) {
            XmlNode r = result(iq);
            XmlNode q = r.add(new XmlNode("query", PRIVACY_NS));
            if (children.isEmpty()) {
                if (a.activeList != null) q.add(new XmlNode("active").set("name", a.activeList));
                if (a.defaultList != null) q.add(new XmlNode("default").set("name", a.defaultList));
                for (String name : a.privacyLists.keySet()) q.add(new XmlNode("list").set("name", name));
            } else {
                XmlNode list = a.privacyLists.get(children.get(0).attr("name"));
                if (list == null) {
                    session.send(error(iq, "cancel", "item-not-found"));
                    return;
                }
                q.add(list.copy());
            }
            session.send(r);
            return;
        }
        if (children.size() != 1) {
            session.send(error(iq, "modify", "bad-request"));
            return;
        }
        XmlNode c = children.get(0);
        String name = c.attr("name");
        switch (c.localName()) {
            case "active":
            case "default":
                if (name != null && !a.privacyLists.containsKey(name)) {
                    session.send(error(iq, "cancel", "item-not-found"));
                    return;
                }
                if (c.localName().equals("active")) a.activeList = name;
                else a.defaultList = name;
                break;
            case "list":
                if (name == null) {
                    session.send(error(iq, "modify", "bad-request"));
                    return;
                }
                if (c.elements().isEmpty()) {
                    a.privacyLists.remove(name);
                    if (name.equals(a.activeList)) a.activeList = null;
                    if (name.equals(a.defaultList)) a.defaultList = null;
                } else {
                    XmlNode list = new XmlNode("list").set("name", name);
                    for (XmlNode item : c.elements()) list.add(item.copy());
                    a.privacyLists.put(name, list);
                }
                break;
            default:
                session.send(error(iq, "modify", "bad-request"));
                return;
        }
        a.save();
        session.send(result(iq));
    }
}
