// Part of the stand-in for the chat server (see XmppServer): one client connection, from the
// stream header through STARTTLS, SASL PLAIN, resource binding and XEP-0198 acks; the stanzas
// themselves go to XmppServer.
package standin;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLSocket;

import org.xmlpull.v1.XmlPullParser;

public class XmppSession implements Runnable {

    static final String TLS_NS = "urn:ietf:params:xml:ns:xmpp-tls";
    static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
    static final String SM_NS = "urn:xmpp:sm:3";

    private final XmppServer server;
    private Socket socket;
    private Reader in;
    private Writer out;
    private boolean tls;
    /** The user's number once SASL succeeded. */
    String user;
    String resource;
    String fullJid;
    /** Whether the session has sent available presence, and that presence. */
    boolean available;
    int priority;
    XmlNode presence;
    private boolean sm;
    private long handled;
    private volatile boolean closed;

    XmppSession(XmppServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            streams();
            boolean restart = true;
            while (restart && !closed) {
                restart = false;
                XmlPullParser p = XmlNode.parser(in);
                int event = p.next();
                while (event != XmlPullParser.START_TAG) {
                    if (event == XmlPullParser.END_DOCUMENT) return;
                    event = p.next();
                }
                openStream();
                while (!closed) {
                    event = p.next();
                    if (event == XmlPullParser.END_DOCUMENT || event == XmlPullParser.END_TAG) {
                        send("</stream:stream>");
                        return;
                    }
                    if (event != XmlPullParser.START_TAG) continue;
                    if (handle(XmlNode.read(p))) {
                        restart = true;
                        break;
                    }
                }
            }
        } catch (java.io.EOFException e) {
            // the client closed its socket
        } catch (Exception e) {
            if (!closed) System.err.println("xmpp stand-in: " + (fullJid != null ? fullJid : "connection") + " ended: " + e);
        } finally {
            close();
        }
    }

    private void streams() throws IOException {
        in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    private void openStream() {
        XmlNode header = new XmlNode("stream:stream", "jabber:client")
                .set("xmlns:stream", "http://etherx.jabber.org/streams")
                .set("id", Long.toHexString(System.nanoTime()))
                .set("from", XmppServer.DOMAIN).set("version", "1.0").set("xml:lang", "en");
        XmlNode features = new XmlNode("stream:features");
        if (!tls) {
            features.add(new XmlNode("starttls", TLS_NS)).add(new XmlNode("required"));
        } else if (user == null) {
            features.add(new XmlNode("mechanisms", SASL_NS)).addText("mechanism", "PLAIN");
        } else {
            features.add(new XmlNode("bind", BIND_NS));
            features.add(new XmlNode("session", SESSION_NS)).add(new XmlNode("optional"));
            features.add(new XmlNode("sm", SM_NS));
        }
        send("<?xml version='1.0'?>" + header.openTag() + features);
    }

    /** Handles one top-level element; true when the stream restarts. */
    private boolean handle(XmlNode e) throws Exception {
        String name = e.localName();
        if (!tls) {
            if (!name.equals("starttls")) {
                streamError("policy-violation");
                return false;
            }
            send(new XmlNode("proceed", TLS_NS).toString());
            SSLSocket ssl = (SSLSocket) server.ssl.getSocketFactory()
                    .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            socket = ssl;
            tls = true;
            streams();
            return true;
        }
        if (user == null) {
            if (name.equals("auth") && "PLAIN".equals(e.attr("mechanism"))) {
                String[] parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
                if (parts.length == 3) {
                    String login = parts[1].contains("@") ? parts[1].substring(0, parts[1].indexOf('@')) : parts[1];
                    if (server.checkPassword(login, parts[2])) {
                        user = login;
                        send(new XmlNode("success", SASL_NS).toString());
                        return true;
                    }
                }
                XmlNode failure = new XmlNode("failure", SASL_NS);
                failure.add(new XmlNode("not-authorized"));
                send(failure.toString());
            } else if (name.equals("auth")) {
                XmlNode failure = new XmlNode("failure", SASL_NS);
                failure.add(new XmlNode("invalid-mechanism"));
                send(failure.toString());
            } else {
                streamError("not-authorized");
            }
            return false;
        }
        switch (name) {
            case "enable":
                sm = true;
                handled = 0;
                send(new XmlNode("enabled", SM_NS).toString());
                return false;
            case "r":
                send(new XmlNode("a", SM_NS).set("h", Long.toString(handled & 0xffffffffL)).toString());
                return false;
            case "a":
                return false;
            case "iq":
            case "message":
            case "presence":
                if (sm) handled++;
                if (fullJid == null) {
                    bind(e);
                } else {
                    server.stanza(this, e);
                }
                return false;
            default:
                streamError("unsupported-stanza-type");
                return false;
        }
    }

    /** Before binding only the bind request is served. */
    private void bind(XmlNode iq) {
        XmlNode b = iq.child("bind", BIND_NS);
        if (!"iq".equals(iq.name) || !"set".equals(iq.attr("type")) || b == null) {
            send(XmppServer.error(iq, "cancel", "not-authorized").toString());
            return;
        }
        String r = b.childText("resource");
        resource = r == null || r.trim().isEmpty() ? "r" + Long.toHexString(System.nanoTime()) : r.trim();
        fullJid = user + "@" + XmppServer.DOMAIN + "/" + resource;
        server.bound(this);
        XmlNode result = new XmlNode("iq").set("type", "result").set("id", iq.attr("id"));
        result.add(new XmlNode("bind", BIND_NS)).addText("jid", fullJid);
        send(result.toString());
    }

    void streamError(String condition) {
        XmlNode err = new XmlNode("stream:error");
        err.add(new XmlNode(condition, "urn:ietf:params:xml:ns:xmpp-streams"));
        send(err + "</stream:stream>");
        close();
    }

    void send(String xml) {
        synchronized (this) {
            if (closed) return;
            try {
                out.write(xml);
                out.flush();
                return;
            } catch (IOException e) {
                // closed below, outside the lock
            }
        }
        close();
    }

    void send(XmlNode stanza) {
        send(stanza.toString());
    }

    void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        if (fullJid != null) server.ended(this);
    }

    boolean isClosed() {
        return closed;
    }
}
