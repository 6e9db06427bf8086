/*
 * Stand-in for the app's REST backend, which can't be reached from here. It is no part of the
 * app: a small HTTPS server (the JDK's com.sun.net.httpserver, with Gson) that does the
 * backend's work for the calls the app makes (Services/Server/HttpNetworkService/ServerServices),
 * plus the two Google Maps calls (place search, static map images) and the plain-HTTP
 * connectivity probe and shop-finder page.
 *
 * Start:  java -cp <classes>:<gson> [-Dstandin.port=443] [-Dstandin.httpPort=80]
 *              [-Dstandin.state=target/standin-state] standin.RestServer
 * The app reaches it through -Djdk.net.hosts.file=stubs/hosts (every host it names -> 127.0.0.1);
 * it presents stubs/server/server.p12, the certificate the app pins. Tests: start(port, state).
 *
 * Other settings: standin.keystore, standin.data (data files), standin.hosts (cluster names).
 *
 * State, shared with the XMPP stand-in (XmppServer), lives in one folder (-Dstandin.state). The
 * app logs in to XMPP as the number it registered (0039...) with the token given here.
 *   users/<msisdn>.properties  msisdn (as the app sends it, e.g. 0039...), token (the XMPP
 *                              password), registered (epoch ms), authorized (epoch ms), pushService,
 *                              pushToken, buildVersion, goldenTicket (epoch ms), offer.<ropz>
 *   codes/<msisdn>.properties  pending one-time registration code: code, issued, attempts
 *   sms/<msisdn>.txt           every SMS "sent" to the number, one a line
 *   locations/<msisdn>.csv     uploaded positions: date,latitude,longitude,appType,appVersion
 *   files/<kind>/<name>        uploads (pictures, audios, videos, avatars, gravatar, cases/<id>)
 *   cases/<caseid>/<id>.properties  secret and file of an operator's case attachment
 * Data files (-Dstandin.data, default stubs/standin): backend.properties, strings.json,
 * municipalities.json (ticket catalogue), shops.json, places.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RestServer implements HttpHandler {

    /** A registration code is good for this long, and for this many wrong tries. */
    static final long CODE_TTL_MS = 15 * 60 * 1000L;
    static final int CODE_MAX_ATTEMPTS = 5;
    static final Pattern MSISDN = Pattern.compile("\\d{6,20}");
    static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File state;
    private final File data;

    RestServer(File state, File data) {
        this.state = state;
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        File state = new File(System.getProperty("standin.state", "target/standin-state"));
        HttpsServer https = start(Integer.getInteger("standin.port", 443), state);
        int httpPort = Integer.getInteger("standin.httpPort", 80);
        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
            http.createContext("/", new RestServer(state, dataDir()));
            http.setExecutor(workers());
            http.start();
        }
        System.out.println("REST stand-in on https://127.0.0.1:" + https.getAddress().getPort()
                + (httpPort > 0 ? " and http://127.0.0.1:" + httpPort : "") + ", state " + state.getAbsolutePath());
    }

    /**
     * Starts the HTTPS server on 127.0.0.1:port (0 picks a free port: see getAddress()) with its
     * state in stateDir. Stop it with stop(0).
     */
    public static HttpsServer start(int port, File stateDir) throws IOException, GeneralSecurityException {
        System.setProperty("java.awt.headless", "true");
        char[] password = System.getProperty("standin.keystorePassword", "windtalk").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        stateDir.mkdirs();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new RestServer(stateDir, dataDir()));
        server.setExecutor(workers());
        server.start();
        return server;
    }

    /** Request threads that don't keep a test's JVM alive once the server is stopped. */
    static ExecutorService workers() {
        return Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin-rest");
            thread.setDaemon(true);
            return thread;
        });
    }

    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/standin"));
    }

    //=============================================================================== ROUTING

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());

            if (path.equals("/status_tls.json")) {
                json(ex, 200, statusTls(ex));
            } else if (path.equals("/api/v1/minimum_app_version")) {
                String version = settings().getProperty("minimum_app_version." + query.get("os"));
                send(ex, version == null ? 404 : 200, "text/plain", bytes(version == null ? "" : version));
            } else if (path.equals("/strings.json")) {
                dataFile(ex, "strings.json");
            } else if (path.equals("/v1/municipalitiesnew.json")) {
                dataFile(ex, "municipalities.json");
            } else if (path.equals("/api/shops")) {
                dataFile(ex, "shops.json");
            } else if (post && path.equals("/api/v1/users")) {
                json(ex, 200, register(parseJson(body)));
            } else if (post && path.equals("/api/v1/users/authorize")) {
                json(ex, 200, authorize(parseJson(body)));
            } else if (post && path.equals("/api/v1/users/delete")) {
                json(ex, 200, deleteUser(parseJson(body)));
            } else if (post && path.equals("/api/v1/users/search")) {
                json(ex, 200, searchUsers(parseJson(body)));
            } else if (post && path.equals("/api/v1/notifications/store_token")) {
                json(ex, 200, storeToken(parseJson(body)));
            } else if (post && path.equals("/api/v1/locations")) {
                json(ex, 200, storeLocations(parseForm(new String(body, StandardCharsets.UTF_8)).get("locations")));
            } else if (post && path.startsWith("/api/v1/gt5/")) {
                json(ex, 200, goldenTicket(path.substring("/api/v1/gt5/".length()), parseForm(new String(body, StandardCharsets.UTF_8))));
            } else if (post && path.startsWith("/api/v1/offers/")) {
                json(ex, 200, offer(path.substring("/api/v1/offers/".length()), parseForm(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/api/v1/attachments")) {
                caseAttachment(ex, query);
            } else if (post && path.startsWith("/api/v1/attachments/")) {
                upload(ex, path.substring("/api/v1/attachments/".length()), body);
            } else if (path.startsWith("/api/v1/attachments/")) {
                download(ex, path.substring("/api/v1/attachments/".length()));
            } else if (path.equals("/maps/api/place/search/json")) {
                json(ex, 200, placeSearch(query));
            } else if (path.equals("/maps/api/staticmap")) {
                int[] size = parseSize(query.get("size"), 300);
                // Unlike the static map service, no map is drawn: every request gets one
                // solid-colour square, and center, zoom and marker parameters are ignored.
                // parseSize clamps each side to 1..640 and uses 300 by 300 for a size that doesn't
                // parse, so size=1000x200 gives a 640 by 200 image.
                send(ex, 200, "image/png", Images.placeholder(size[0], size[1], 0xCFE3C6));
            } else if (path.startsWith("/assets/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Images.placeholder(96, 96, path.contains("expired") ? 0x9E9E9E : 0x1E88E5));
            } else if (path.equals("/it/negozi/webview.php")) {
                send(ex, 200, "text/html; charset=utf-8", bytes(shopFinderPage()));
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain", bytes("OK"));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    //=============================================================================== ACCOUNTS

    /** POST /api/v1/users {node}: a new one-time code for the number, "texted" to it. */
    JsonObject register(JsonObject request) throws IOException {
        String msisdn = str(request, "node", "msisdn");
        if (msisdn == null || !MSISDN.matcher(msisdn).matches())
            return envelope("400", "Numero non valido", null);
        String code = String.format("%05d", RANDOM.nextInt(100000));
        Properties pending = new Properties();
        pending.setProperty("code", code);
        pending.setProperty("issued", Long.toString(System.currentTimeMillis()));
        pending.setProperty("attempts", "0");
        synchronized (RestServer.class) {
            store(new File(state, "codes/" + msisdn + ".properties"), pending);
        }
        sendSms(msisdn, "Inserisci il codice " + code + " per completare la registrazione.");
        return envelope("200", "Codice inviato via SMS", null);
    }

    /** POST /api/v1/users/authorize {node, challenge_code}: the code buys the user a new token. */
    JsonObject authorize(JsonObject request) throws IOException {
        String msisdn = str(request, "node", "msisdn");
        String code = str(request, "challenge_code", "challengeCode", "code");
        if (msisdn == null || code == null || !MSISDN.matcher(msisdn).matches())
            return envelope("400", "Richiesta non valida", null);
        synchronized (RestServer.class) {
            File codeFile = new File(state, "codes/" + msisdn + ".properties");
            Properties pending = load(codeFile);
            if (pending == null || System.currentTimeMillis() - Long.parseLong(pending.getProperty("issued")) > CODE_TTL_MS)
                return envelope("401", "Nessun codice valido: richiedine uno nuovo", null);
            if (!pending.getProperty("code").equals(code.trim())) {
                int attempts = Integer.parseInt(pending.getProperty("attempts", "0")) + 1;
                pending.setProperty("attempts", Integer.toString(attempts));
                if (attempts >= CODE_MAX_ATTEMPTS)
                    codeFile.delete();
                else
                    store(codeFile, pending);
                return envelope("401", "Codice non valido", null);
            }
            codeFile.delete();
            Properties user = loadUser(state, msisdn);
            long now = System.currentTimeMillis();
            if (user == null) {
                user = new Properties();
                user.setProperty("msisdn", msisdn);
                user.setProperty("registered", Long.toString(now));
            }
            String token = randomHex(16);
            user.setProperty("token", token);
            user.setProperty("authorized", Long.toString(now));
            saveUser(user);
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            return envelope("200", null, body);
        }
    }

    /** POST /api/v1/users/delete {node, token}. */
    JsonObject deleteUser(JsonObject request) {
        String msisdn = str(request, "node", "msisdn");
        synchronized (RestServer.class) {
            Properties user = authenticated(msisdn, str(request, "token"));
            if (user == null)
                return envelope("403", "Utente non autorizzato", null);
            userFile(state, msisdn).delete();
            return envelope("200", "Account eliminato", null);
        }
    }

    /** POST /api/v1/users/search {nodes}: which of the given numbers are registered. */
    JsonObject searchUsers(JsonObject request) {
        JsonArray users = new JsonArray();
        JsonElement nodes = request.get("nodes");
        if (nodes != null && nodes.isJsonArray()) {
            for (JsonElement node : nodes.getAsJsonArray()) {
                String msisdn = node.isJsonNull() ? null : node.getAsString();
                if (msisdn != null && MSISDN.matcher(msisdn).matches() && userFile(state, msisdn).isFile())
                    users.add(msisdn);
            }
        }
        JsonObject body = new JsonObject();
        body.add("users", users);
        return envelope("200", null, body);
    }

    /** POST /api/v1/notifications/store_token {service, node, token, build_version}: 201 new, 202 same. */
    JsonObject storeToken(JsonObject request) throws IOException {
        String msisdn = str(request, "node", "msisdn");
        String token = str(request, "token");
        if (msisdn == null || token == null || !MSISDN.matcher(msisdn).matches())
            return envelope("400", "Richiesta non valida", null);
        synchronized (RestServer.class) {
            Properties user = loadUser(state, msisdn);
            if (user == null)
                return envelope("404", "Utente non registrato", null);
            boolean same = token.equals(user.getProperty("pushToken"));
            user.setProperty("pushToken", token);
            user.setProperty("pushService", String.valueOf(str(request, "service")));
            String build = str(request, "build_version", "buildVersion");
            if (build != null)
                user.setProperty("buildVersion", build);
            saveUser(user);
            return envelope(same ? "202" : "201", null, null);
        }
    }

    /** POST /api/v1/locations, form field locations = JSON array of positions. */
    JsonObject storeLocations(String locations) throws IOException {
        JsonObject reply = new JsonObject();
        List<String[]> rows = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(locations).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String msisdn = str(o, "msisdn");
                double lat = Double.parseDouble(str(o, "latitude"));
                double lng = Double.parseDouble(str(o, "longitude"));
                long date = Long.parseLong(str(o, "date"));
                if (msisdn == null || !userFile(state, msisdn).isFile() || Math.abs(lat) > 90 || Math.abs(lng) > 180)
                    throw new IllegalArgumentException(msisdn);
                rows.add(new String[] {msisdn, date + "," + lat + "," + lng + "," + str(o, "appType", "app_type")
                        + "," + str(o, "appVersion", "app_version") + "\n"});
            }
        } catch (RuntimeException e) {
            reply.addProperty("success", false);
            return reply;
        }
        synchronized (RestServer.class) {
            for (String[] row : rows)
                append(new File(state, "locations/" + row[0] + ".csv"), row[1]);
        }
        reply.addProperty("success", true);
        reply.addProperty("stored", rows.size());
        return reply;
    }

    /** GET /status_tls.json: the caller's address, the XMPP cluster and the data versions. */
    JsonObject statusTls(HttpExchange ex) throws IOException {
        Properties settings = settings();
        JsonObject body = new JsonObject();
        body.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
        JsonArray cluster = new JsonArray();
        for (String host : xmppHosts())
            cluster.add(host);
        body.add("cluster", cluster);
        JsonObject files = new JsonObject();
        files.addProperty("ticket", version("municipalities.json"));
        files.addProperty("shops", version("shops.json"));
        body.add("file_version", files);
        body.addProperty("gamification_version", Integer.parseInt(settings.getProperty("gamification_version", "0")));
        body.addProperty("strings_version", version("strings.json"));
        body.addProperty("block_consumer", Boolean.parseBoolean(settings.getProperty("block_consumer")));
        body.addProperty("block_corporate", Boolean.parseBoolean(settings.getProperty("block_corporate")));
        return envelope("200", null, body);
    }

    /** XMPP host names of the hosts file that point at this machine (xmpp1.chat.example...). */
    static List<String> xmppHosts() throws IOException {
        List<String> hosts = new ArrayList<>();
        File file = new File(System.getProperty("standin.hosts", "stubs/hosts"));
        for (String line : Files.readAllLines(file.toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words.length < 2 || !(words[0].startsWith("127.") || words[0].equals("::1")))
                continue;
            for (int i = 1; i < words.length; i++)
                if (words[i].matches("xmpp\\d+\\..+") && !hosts.contains(words[i]))
                    hosts.add(words[i]);
        }
        return hosts;
    }

    /** A data file's version: its modification time in seconds, so an edit raises it. */
    int version(String name) {
        return (int) (new File(data, name).lastModified() / 1000);
    }

    //=============================================================================== OFFERS

    /** POST /api/v1/gt5/{info,accept}, form msisdn, token: the ticket of xmpp/tickets/<msisdn>.properties. */
    JsonObject goldenTicket(String action, Map<String, String> form) throws IOException {
        synchronized (RestServer.class) {
            Properties user = authenticated(form.get("msisdn"), form.get("token"));
            if (user == null)
                return reply(null, "<b>Utente non riconosciuto.</b> Accedi di nuovo all'app e riprova.");
            String since = user.getProperty("goldenTicket");
            if (since != null)
                return reply(null, "Hai già attivato il Golden Ticket il <b>" + day(since) + "</b>.");
            // Only a ticket that the chat's gamification account gave out (XmppBots) is known.
            Properties ticket = load(new File(state, "xmpp/tickets/" + user.getProperty("msisdn") + ".properties"));
            if (ticket == null || ticket.getProperty("id") == null)
                return reply(null, "Nessun Golden Ticket vinto su questo numero.");
            if (action.equals("info"))
                return reply("Con il Golden Ticket hai 1 Giga in più per 30 giorni, senza costi. Vuoi attivarlo?", null);
            if (!action.equals("accept"))
                return reply(null, "Operazione non disponibile.");
            user.setProperty("goldenTicket", Long.toString(System.currentTimeMillis()));
            saveUser(user);
            return reply("La richiesta di attivazione del Golden Ticket è stata presa in carico: riceverai un SMS di conferma.", null);
        }
    }

    /** POST /api/v1/offers/{info,accept} (an offer item's actionTargetUrl), form msisdn, token, ropz. */
    JsonObject offer(String action, Map<String, String> form) throws IOException {
        String ropz = form.get("ropz");
        synchronized (RestServer.class) {
            Properties user = authenticated(form.get("msisdn"), form.get("token"));
            if (user == null)
                return reply(null, "Utente non riconosciuto.");
            if (ropz == null || !ropz.matches("[\\w.-]+"))
                return reply(null, "Offerta non trovata.");
            String since = user.getProperty("offer." + ropz);
            if (since != null)
                return reply(null, "L'offerta " + ropz + " è già attiva dal " + day(since) + ".");
            if (action.equals("info"))
                return reply("Vuoi attivare l'offerta " + ropz + " sul numero " + user.getProperty("msisdn") + "?", null);
            if (!action.equals("accept"))
                return reply(null, "Operazione non disponibile.");
            user.setProperty("offer." + ropz, Long.toString(System.currentTimeMillis()));
            saveUser(user);
            return reply("La richiesta di attivazione dell'offerta " + ropz + " è stata presa in carico.", null);
        }
    }

    /** The user whose token (or stored push token) is the given one, else null. */
    Properties authenticated(String msisdn, String token) {
        if (msisdn == null || token == null || !MSISDN.matcher(msisdn).matches())
            return null;
        Properties user = loadUser(state, msisdn);
        if (user == null || !(token.equals(user.getProperty("token")) || token.equals(user.getProperty("pushToken"))))
            return null;
        return user;
    }

    static JsonObject reply(String success, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success == null ? "" : success);
        o.addProperty("error", error == null ? "" : error);
        return o;
    }

    static String day(String epochMs) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(epochMs)));
    }

    //=============================================================================== FILES

    /** POST /api/v1/attachments/{pictures,audios,videos,avatars,gravatar}, multipart "attachment" (+"thumbnail"). */
    void upload(HttpExchange ex, String kind, byte[] body) throws IOException {
        Map<String, Multipart.Part> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Multipart.Part file = parts.get("attachment");
        if (file == null || !kind.matches("pictures|audios|videos|avatars|gravatar")) {
            send(ex, 400, "text/plain", bytes("attachment missing or unknown kind"));
            return;
        }
        String id = randomHex(12);
        String ext = extension(file.filename, kind.equals("audios") ? ".m4a" : kind.equals("videos") ? ".mp4" : ".jpg");
        String name;
        if (kind.equals("gravatar")) {
            // A group avatar is named after its room (the file's name, no domain, no image
            // extension): the app downloads gravatar/<room>.jpg.
            name = file.filename == null ? "" : file.filename.replaceAll("@.*", "")
                    .replaceAll("(?i)\\.(jpe?g|png|gif|webp|tmp)$", "").replaceAll("[^\\w.-]", "");
            name = (name.isEmpty() ? id : name) + ".jpg";
        } else {
            name = id + (kind.equals("avatars") ? ".jpg" : ext);
        }
        File dir = new File(state, "files/" + kind);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), file.data);

        String thumb = null;
        if (kind.equals("pictures") || kind.equals("avatars")) {
            byte[] small = Images.thumbnail(file.data, 200);
            if (small != null) {
                thumb = id + "_thumb.jpg";
                Files.write(new File(dir, thumb).toPath(), small);
            } else {
                thumb = name;
            }
        } else if (kind.equals("videos") && parts.get("thumbnail") != null) {
            Multipart.Part t = parts.get("thumbnail");
            thumb = id + "_thumb" + extension(t.filename, ".jpg");
            Files.write(new File(dir, thumb).toPath(), t.data);
        }
        String base = "https://" + host(ex) + "/api/v1/attachments/" + kind + "/";
        JsonObject reply = new JsonObject();
        JsonObject body2 = new JsonObject();
        body2.addProperty("url", base + name);
        if (thumb != null)
            body2.addProperty("thumb", base + thumb);
        reply.addProperty("status", "200");
        reply.add("body", body2);
        json(ex, 200, reply);
    }

    /** GET /api/v1/attachments/<kind>/<name>: an uploaded file, byte for byte. */
    void download(HttpExchange ex, String relative) throws IOException {
        File root = new File(state, "files").getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(ex, 404, "text/plain", bytes("not found"));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /** GET /api/v1/attachments?caseid=&attachment_id=&secret=: the link of an operator's case attachment. */
    void caseAttachment(HttpExchange ex, Map<String, String> query) throws IOException {
        String caseId = query.get("caseid");
        String attachmentId = query.get("attachment_id");
        Properties entry = null;
        if (caseId != null && attachmentId != null && (caseId + attachmentId).matches("[\\w-]+"))
            entry = load(new File(state, "cases/" + caseId + "/" + attachmentId + ".properties"));
        if (entry == null || !entry.getProperty("secret").equals(query.get("secret"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "Allegato non trovato");
            json(ex, 404, error);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", "https://" + host(ex) + "/api/v1/attachments/cases/" + caseId + "/" + entry.getProperty("file"));
        json(ex, 200, reply);
    }

    /**
     * Files an operator's attachment for a customer case (as the support service would) and
     * returns the secret that the app's link must carry.
     */
    public static String publishCaseAttachment(File stateDir, String caseId, String attachmentId, String filename, byte[] data)
            throws IOException {
        String file = attachmentId + extension(filename, "");
        File dir = new File(stateDir, "files/cases/" + caseId);
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), data);
        Properties entry = new Properties();
        String secret = randomHex(8);
        entry.setProperty("secret", secret);
        entry.setProperty("file", file);
        store(new File(stateDir, "cases/" + caseId + "/" + attachmentId + ".properties"), entry);
        return secret;
    }

    //=============================================================================== MAPS

    /** Place search: the places of places.json within radius metres of location, nearest first. */
    JsonObject placeSearch(Map<String, String> query) throws IOException {
        // Unlike the Places search service, which looks places up in its own database, checks the
        // key and ranks by prominence unless asked for distance, this answers only from
        // places.json, accepts any non-empty key and always sorts nearest first. Each result
        // carries just name, vicinity, icon and geometry, with no place id, types or page token.
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("html_attributions", new JsonArray());
        reply.add("results", results);
        if (query.get("key") == null || query.get("key").isEmpty()) {
            reply.addProperty("status", "REQUEST_DENIED");
            return reply;
        }
        double lat, lng, radius;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            // A missing radius falls back to 1000 metres here, where the real search rejects a
            // prominence-ranked request that has none.
            radius = Double.parseDouble(query.getOrDefault("radius", "1000"));
        } catch (RuntimeException e) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        List<double[]> order = new ArrayList<>();
        JsonArray places = JsonParser.parseString(readData("places.json")).getAsJsonArray();
        for (int i = 0; i < places.size(); i++) {
            JsonObject p = places.get(i).getAsJsonObject();
            double d = distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d <= radius)
                order.add(new double[] {d, i});
        }
        order.sort((a, b) -> Double.compare(a[0], b[0]));
        for (double[] o : order) {
            JsonObject p = places.get((int) o[1]).getAsJsonObject();
            double plat = p.get("lat").getAsDouble(), plng = p.get("lng").getAsDouble();
            JsonObject r = new JsonObject();
            r.addProperty("name", p.get("name").getAsString());
            r.addProperty("vicinity", p.get("vicinity").getAsString());
            // The icon points at the assets path this server answers with a blue placeholder PNG,
            // not at the service's own icon images.
            r.addProperty("icon", "https://assets.example/assets/place_" + p.get("type").getAsString() + ".png");
            JsonObject geometry = new JsonObject();
            geometry.add("location", latLng(plat, plng));
            JsonObject viewport = new JsonObject();
            // The viewport is a fixed box of 0.0013 degrees each way around the point, about 145
            // metres of latitude (0.0013 × 111,195 m), not the place's real extent.
            viewport.add("southwest", latLng(plat - 0.0013, plng - 0.0013));
            viewport.add("northeast", latLng(plat + 0.0013, plng + 0.0013));
            geometry.add("viewport", viewport);
            r.add("geometry", geometry);
            results.add(r);
        }
        reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int[] parseSize(String size, int fallback) {
        Matcher m = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(size == null ? "" : size);
        if (!m.matches())
            return new int[] {fallback, fallback};
        return new int[] {Math.max(1, Math.min(640, Integer.parseInt(m.group(1)))), Math.max(1, Math.min(640, Integer.parseInt(m.group(2))))};
    }

    /** The shop finder page the app's web view opens: one link per shop of shops.json. */
    String shopFinderPage() throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>Negozi</h1><ul>");
        for (JsonElement e : JsonParser.parseString(readData("shops.json")).getAsJsonObject().getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            String id = shop.get("accountIdentifier").getAsString();
            html.append("<li><a href=\"http://www.chatapp.example/trovanegozi/it/negozi/index.php?account_identifier=")
                    .append(id).append("\">").append(shop.get("address").getAsString()).append("</a> <a href=\"tel://")
                    .append(shop.get("phone").getAsString()).append("\">tel</a> <a href=\"route://")
                    .append(shop.get("location").getAsString().replace(',', '|')).append("\">percorso</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    //=============================================================================== STATE

    static File userFile(File state, String msisdn) {
        return new File(state, "users/" + msisdn + ".properties");
    }

    /** The user's properties (see the format above), or null when the number isn't registered. */
    public static Properties loadUser(File state, String msisdn) {
        if (msisdn == null || !MSISDN.matcher(msisdn).matches())
            return null;
        return load(userFile(state, msisdn));
    }

    void saveUser(Properties user) throws IOException {
        store(userFile(state, user.getProperty("msisdn")), user);
    }

    static Properties load(File file) {
        if (!file.isFile())
            return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p;
    }

    /** Writes through a temporary file, so a reader never sees half a file. */
    static void store(File file, Properties p) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, null);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static void append(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes(text), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** There is no SMS gateway: the text goes to the console and to sms/<msisdn>.txt. */
    void sendSms(String msisdn, String text) throws IOException {
        System.out.println("SMS to " + msisdn + ": " + text);
        synchronized (RestServer.class) {
            append(new File(state, "sms/" + msisdn + ".txt"), text + "\n");
        }
    }

    Properties settings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "backend.properties"))) {
            p.load(in);
        }
        return p;
    }

    String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    void dataFile(HttpExchange ex, String name) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(data, name).toPath()));
    }

    //=============================================================================== HTTP

    /** The app's reply envelope: {status, response, body}; status is a string, as the app compares it. */
    static JsonObject envelope(String status, String response, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (response != null)
            o.addProperty("response", response);
        if (body != null)
            o.add("body", body);
        return o;
    }

    static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && !e.isJsonNull())
                return e.getAsString();
        }
        return null;
    }

    static JsonObject parseJson(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty())
            return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "chat-backend.example" : host;
    }

    static String extension(String filename, String fallback) {
        Matcher m = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(filename == null ? "" : filename);
        return m.find() ? m.group(1).toLowerCase() : fallback;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", bytes(GSON.toJson(o)));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
