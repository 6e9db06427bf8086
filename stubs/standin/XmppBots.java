// Part of the stand-in for the chat server (see XmppServer): the operator's service accounts,
// named by the app's strings (*_account_identifier in src/main/res/values/strings.xml) plus the
// shops of the REST stand-in's shops.json. Each computes its reply from the request and the
// line data in the state folder:
//   xmpp/lines/<msisdn>.properties   type (Prepagato/Postpagato), profile (Consumer/Corporate/...),
//                                    credit (euro); written with defaults on first use
//   xmpp/transfers.csv               credit transfers: id,date,donor,receiver,amount,result
//   xmpp/tickets/<msisdn>.properties the golden ticket given to the number
//   pushkeen/<name>.properties       broadcasts to deliver: to (numbers, comma separated, or *),
//                                    class, ropz, items (JSON), display_message, body; the
//                                    stand-in adds delivered.<msisdn> and received.<msisdn>
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class XmppBots {

    static final String OOB_NS = "jabber:x:oob";
    /** The part of the credit that a transfer costs on top of the amount (the app shows a 5% fee). */
    private static final BigDecimal FEE = new BigDecimal("0.05");

    private final XmppServer server;
    /** Role of each service account: line, support, credit, location, gamification, pushkeen, plain. */
    private final Map<String, String> roles = new HashMap<>();
    private final Map<String, String> strings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Delivers the queued broadcasts every 3 s. */
    private final Thread pushkeen;

    XmppBots(XmppServer server) {
        this.server = server;
        readStrings();
        for (Map.Entry<String, String> e : strings.entrySet()) {
            if (!e.getKey().endsWith("_account_identifier")) continue;
            String key = e.getKey();
            String role = key.startsWith("line_service") ? "line"
                    : key.startsWith("assistenza") ? "support"
                    : key.startsWith("credit_service") ? "credit"
                    : key.startsWith("location_service") ? "location"
                    : key.startsWith("gamification") ? "gamification"
                    : key.startsWith("pushkeen") ? "pushkeen" : "plain";
            roles.put(e.getValue(), role);
        }
        try {
            String shops = new String(Files.readAllBytes(new File(System.getProperty("standin.data", "stubs/standin"), "shops.json").toPath()),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"accountIdentifier\"\\s*:\\s*\"([^\"]+)\"").matcher(shops);
            while (m.find()) roles.putIfAbsent(m.group(1), "plain");
        } catch (IOException e) {
            // no shops
        }
        pushkeen = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(3000);
                    synchronized (server) {
                        broadcasts();
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "xmpp-pushkeen");
        pushkeen.setDaemon(true);
        pushkeen.start();
    }

    void stop() {
        pushkeen.interrupt();
    }

    private void readStrings() {
        File f = new File(System.getProperty("standin.strings", "src/main/res/values/strings.xml"));
        try {
            XmlNode root = XmlNode.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (XmlNode s : root.elements()) {
                if (s.localName().equals("string") && s.attr("name") != null) strings.put(s.attr("name"), s.text().trim());
            }
        } catch (IOException e) {
            System.err.println("xmpp stand-in: no service accounts, cannot read " + f + ": " + e);
        }
    }

    boolean isBot(String user) {
        return user != null && roles.containsKey(user);
    }

    private String botFor(String role) {
        for (Map.Entry<String, String> e : roles.entrySet()) {
            if (e.getValue().equals(role)) return e.getKey();
        }
        return null;
    }

    /** A user asked to see a service account's presence: granted at once. */
    void subscribed(String bot, String user) {
        XmppAccount a = server.account(user);
        String botJid = XmppServer.jid(bot);
        XmlNode item = a.item(botJid);
        XmppServer.setSub(item, true, a.hasFrom(botJid));
        item.set("ask", null);
        a.save();
        server.push(user, item);
        server.deliver(user, null, new XmlNode("presence").set("type", "subscribed").set("from", botJid));
        server.deliver(user, null, new XmlNode("presence").set("from", botJid + "/bot"));
    }

    private XmlNode reply(String bot, XmlNode request) {
        XmlNode m = new XmlNode("message").set("type", "chat").set("from", XmppServer.jid(bot) + "/bot")
                .set("to", request.attr("from")).set("id", bot + server.nextId());
        return m;
    }

    private void send(String bot, String user, XmlNode request, XmlNode m) {
        server.route(XmppServer.jid(bot), user, XmppServer.resource(request.attr("from")), m);
    }

    private static XmlNode oob(XmlNode m, String type) {
        XmlNode x = m.add(new XmlNode("x", OOB_NS));
        x.addText("type", type);
        return x;
    }

    /** A message from a user to a service account. */
    void message(String user, String bot, XmlNode m) {
        String id = m.attr("id");
        if (m.child("request", "urn:xmpp:receipts") != null && id != null) {
            XmlNode r = reply(bot, m);
            r.add(new XmlNode("received", "urn:xmpp:receipts").set("id", id));
            send(bot, user, m, r);
        }
        XmlNode x = m.child("x");
        String type = x == null ? null : x.childText("type");
        String body = m.childText("body") == null ? "" : m.childText("body").trim();
        switch (roles.get(bot)) {
            case "line":
                if ("check_msisdn_type".equals(type)) {
                    Properties line = line(user);
                    XmlNode r = reply(bot, m);
                    oob(r, "check_msisdn_type").addText("msisdn_type", line.getProperty("type"))
                            .addText("msisdn_profile", line.getProperty("profile"));
                    send(bot, user, m, r);
                }
                break;
            case "support":
                if ("get_line_data_worklight".equals(type)) {
                    XmlNode r = reply(bot, m);
                    // the app drops a CDATA wrapper's first 9 and last 3 characters
                    oob(r, "line_data_worklight").addText("html", "<![CDATA[" + balanceHtml(user) + "]]>");
                    send(bot, user, m, r);
                } else if (body.equalsIgnoreCase(strings.getOrDefault("star_fattura", "*fattura"))) {
                    invoice(user, bot, m);
                }
                break;
            case "credit":
                if ("transfer_credit".equals(type)) transfer(user, m);
                break;
            case "location":
                if ("new_location".equals(type)) location(user, x);
                break;
            case "gamification":
                if (body.equalsIgnoreCase(strings.getOrDefault("ht_grattaevinci", "#grattaevinci"))) goldenTicket(user, bot, m);
                break;
            case "pushkeen":
                if ("broadcast_receipt".equals(type)) receipt(user, x);
                break;
            default:
                break;
        }
    }

    // ---- line data ----

    private File file(String path) {
        return new File(server.stateDir, path);
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                System.err.println("xmpp stand-in: cannot read " + f + ": " + e);
            }
        }
        return p;
    }

    private static void store(File f, Properties p) {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException e) {
            System.err.println("xmpp stand-in: cannot write " + f + ": " + e);
        }
    }

    /** The line of a number, written with its defaults the first time. */
    Properties line(String msisdn) {
        File f = file("xmpp/lines/" + msisdn + ".properties");
        Properties p = load(f);
        if (p.getProperty("type") == null) {
            p.setProperty("type", "Prepagato");
            p.setProperty("profile", "Consumer");
            p.setProperty("credit", "20.00");
            store(f, p);
        }
        return p;
    }

    private static String euro(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') + " €";
    }

    private String balanceHtml(String user) {
        Properties line = line(user);
        String number = user.startsWith("0039") ? user.substring(4) : user;
        return "<b>Numero:</b> " + number + "<br/><b>Linea:</b> " + line.getProperty("type") + " " + line.getProperty("profile")
                + "<br/><b>Credito residuo:</b> " + euro(new BigDecimal(line.getProperty("credit")))
                + "<br/><i>Aggiornato al " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) + "</i>";
    }

    // ---- credit transfer ----

    /**
     * A transfer_credit request (sent in the receiver's conversation): moves amount euro from the
     * sender's line to the receiver's, plus the fee, and answers the sender from the credit service
     * as the outcome of the request: with its id and an archive id (the app takes a known id only
     * with one), in the thread of the sender's chat with the receiver (where Smack files it).
     */
    void transfer(String donor, XmlNode m) {
        String bot = botFor("credit");
        XmlNode x = m.child("x");
        String receiver = x.childText("receiver") == null ? "" : x.childText("receiver").trim();
        String amountText = x.childText("amount") == null ? "" : x.childText("amount").trim();
        String text;
        boolean ok = false;
        BigDecimal amount = null;
        try {
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException e) {
            amount = null;
        }
        if (amount == null || amount.signum() <= 0) {
            text = "Importo non valido.";
        } else if (receiver.equals(donor) || !server.exists(receiver) || isBot(receiver)) {
            text = "Il numero " + receiver + " non può ricevere credito.";
        } else {
            Properties from = line(donor);
            BigDecimal cost = amount.add(amount.multiply(FEE)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal balance = new BigDecimal(from.getProperty("credit"));
            if (balance.compareTo(cost) < 0) {
                text = "Credito insufficiente: servono " + euro(cost) + ", disponibili " + euro(balance) + ".";
            } else {
                Properties to = line(receiver);
                from.setProperty("credit", balance.subtract(cost).toPlainString());
                to.setProperty("credit", new BigDecimal(to.getProperty("credit")).add(amount).toPlainString());
                store(file("xmpp/lines/" + donor + ".properties"), from);
                store(file("xmpp/lines/" + receiver + ".properties"), to);
                ok = true;
                text = "Hai inviato " + euro(amount) + " al numero " + receiver + ". Credito residuo: "
                        + euro(balance.subtract(cost)) + ".";
            }
        }
        String row = m.attr("id") + "," + System.currentTimeMillis() + "," + donor + "," + receiver + "," + amountText
                + "," + (ok ? "success" : "error") + "\n";
        try {
            File log = file("xmpp/transfers.csv");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), row.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("xmpp stand-in: cannot log transfer: " + e);
        }
        if (bot == null) return;
        XmlNode r = reply(bot, m).set("id", m.attr("id"));
        String thread = server.threads.get(donor + " " + receiver);
        if (thread != null) r.addText("thread", thread);
        r.add(new XmlNode("archived").set("id", server.nextId()));
        oob(r, "transfer_credit").addText("donor", donor).addText("receiver", receiver).addText("amount", amountText)
                .addText("message_id", m.attr("id")).addText("result", ok ? "success" : "error").addText("text", text);
        send(bot, donor, m, r);
    }

    // ---- location ----

    private void location(String user, XmlNode x) {
        String row = x.childText("date") + "," + x.childText("latitude") + "," + x.childText("longitude") + ","
                + x.childText("app_type") + "," + x.childText("app_version") + "\n";
        try {
            File f = file("locations/" + user + ".csv");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), row.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("xmpp stand-in: cannot store location: " + e);
        }
    }

    // ---- golden ticket ----

    /**
     * The scratch card: a winning golden ticket the first time, the same ticket again until the
     * backend's gt5 accept has activated it (users/<msisdn>.properties goldenTicket), then a loser.
     * A prepaid consumer line's ticket is of the type the app activates online (tipologia_cb); any
     * other line's is a golden one, activated at the shops.
     */
    private void goldenTicket(String user, String bot, XmlNode m) {
        File f = file("xmpp/tickets/" + user + ".properties");
        Properties t = load(f);
        String kind;
        String text;
        Properties registration = load(file("users/" + user + ".properties"));
        if (registration.getProperty("goldenTicket") != null) {
            kind = "loser";
            text = "Hai già attivato il tuo Golden Ticket. Ritenta con la prossima estrazione!";
        } else if (t.getProperty("id") != null) {
            kind = "already_winner";
            text = "Hai già vinto il Golden Ticket: attivalo entro il " + t.getProperty("dataScadenza") + ".";
        } else {
            kind = "winner";
            t.setProperty("id", String.format("%08x", random.nextInt()));
            t.setProperty("pin", String.format("%06d", random.nextInt(1000000)));
            t.setProperty("dataScadenza", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
            t.setProperty("issued", Long.toString(System.currentTimeMillis()));
            store(f, t);
            text = "Complimenti! Hai vinto il Golden Ticket: 1 Giga in più per 30 giorni.";
        }
        Properties line = line(user);
        String tipologia = "Prepagato".equals(line.getProperty("type")) && "Consumer".equals(line.getProperty("profile"))
                ? strings.getOrDefault("tipologia_cb", "CB") : "golden";
        XmlNode r = reply(bot, m);
        XmlNode x = oob(r, "goldenTicket");
        x.addText("id", t.getProperty("id", "")).addText("msisdn", user).addText("ropzVendor", "GT5").addText("prefisso", "0039")
                .addText("crmCode", t.getProperty("id") == null ? "" : "GT5-" + t.getProperty("id")).addText("tipologia", tipologia)
                .addText("pin", t.getProperty("pin", "")).addText("dataScadenza", t.getProperty("dataScadenza", ""))
                .addText("offer", "1 Giga in più per 30 giorni").addText("text", text).addText("ticket_type", kind);
        send(bot, user, m, r);
    }

    // ---- invoices ----

    /** The business invoice request: this month's invoice filed as a case attachment of the backend. */
    private void invoice(String user, String bot, XmlNode m) {
        String month = new SimpleDateFormat("MM/yyyy").format(new Date());
        String caseId = "C" + user;
        String attachmentId = "F" + new SimpleDateFormat("yyyyMM").format(new Date());
        String filename = "fattura_" + attachmentId + ".pdf";
        Properties line = line(user);
        try {
            String secret = RestServer.publishCaseAttachment(server.stateDir, caseId, attachmentId, filename, pdf(
                    "Fattura " + month, "Numero: " + user, "Linea: " + line.getProperty("type") + " " + line.getProperty("profile")));
            RestServer.publishCaseAttachment(server.stateDir, caseId, attachmentId + "-thumb", attachmentId + "-thumb.png", thumbnail());
            XmlNode r = reply(bot, m);
            r.addText("body", "Ecco la tua fattura di " + month + ".");
            oob(r, "attachment").addText("attachment-type", "invoice")
                    .addText("attachment-thumb", "https://chat-backend.example/api/v1/attachments/cases/" + caseId + "/" + attachmentId + "-thumb.png")
                    .addText("attachment-id", attachmentId).addText("caseid", caseId).addText("secret", secret)
                    .addText("filename", filename).addText("mimetype", "application/pdf");
            send(bot, user, m, r);
        } catch (IOException e) {
            System.err.println("xmpp stand-in: cannot file invoice: " + e);
        }
    }

    /** A one-page PDF with the given lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 60 780 Td 18 TL\n");
        for (String l : lines) content.append('(').append(l.replaceAll("[()\\\\]", "").replaceAll("[^\\x20-\\x7e]", "?")).append(") '\n");
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The invoice thumbnail: a sheet of paper, white with a red band. */
    private static byte[] thumbnail() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0xC62828));
        g.fillRect(0, 0, 64, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- pushkeen ----

    /** Delivers each queued broadcast once to each of its addressees (stored when offline). */
    private void broadcasts() {
        String bot = botFor("pushkeen");
        File[] files = file("pushkeen").listFiles((d, n) -> n.matches("[\\w-]+\\.properties"));
        if (bot == null || files == null) return;
        for (File f : files) {
            Properties p = load(f);
            String to = p.getProperty("to", "").trim();
            java.util.List<String> users = new java.util.ArrayList<>();
            if (to.equals("*")) {
                File[] registered = file("users").listFiles((d, n) -> n.endsWith(".properties"));
                if (registered != null) {
                    for (File r : registered) users.add(r.getName().substring(0, r.getName().length() - ".properties".length()));
                }
            } else {
                for (String u : to.split(",")) {
                    if (!u.trim().isEmpty()) users.add(u.trim());
                }
            }
            boolean changed = false;
            String id = "pk-" + f.getName().substring(0, f.getName().length() - ".properties".length());
            for (String user : users) {
                if (p.getProperty("delivered." + user) != null || !server.exists(user) || isBot(user)) continue;
                XmlNode m = new XmlNode("message").set("type", "chat").set("from", XmppServer.jid(bot) + "/bot")
                        .set("to", XmppServer.jid(user)).set("id", id);
                if (p.getProperty("body") != null) m.addText("body", p.getProperty("body"));
                XmlNode x = oob(m, "broadcast_message");
                for (String key : new String[]{"class", "ropz", "items", "display_message"}) x.addText(key, p.getProperty(key, ""));
                server.route(XmppServer.jid(bot), user, null, m);
                p.setProperty("delivered." + user, Long.toString(System.currentTimeMillis()));
                changed = true;
            }
            if (changed) store(f, p);
        }
    }

    /** A broadcast_receipt: the addressee's app has the broadcast. */
    private void receipt(String user, XmlNode x) {
        String id = x.childText("message_id");
        if (id == null || !id.matches("pk-[\\w-]+")) return;
        File f = file("pushkeen/" + id.substring(3) + ".properties");
        if (!f.isFile()) return;
        Properties p = load(f);
        String at = x.childText("received_at");
        p.setProperty("received." + user, at == null || at.isEmpty() ? Long.toString(System.currentTimeMillis()) : at);
        store(f, p);
    }
}
