package it.wind.windtalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import standin.RestServer;
import standin.XmppServer;

/**
 * For the server-backed tests: the stand-in servers on the ports the app calls (443, 5223) with
 * a fresh state folder, an operation's result awaited while the main looper runs (Retrofit and
 * the app deliver results there), and a number registered through the app's HTTP operations.
 */
public final class StandIns {

    static File state;
    private static HttpsServer rest;
    private static XmppServer xmpp;

    /**
     * Once per test class, from inside a test (@Before): there the servers' TLS is made with the
     * security providers Robolectric installs for the test, as the app's is.
     */
    public static void start() throws Exception {
        if (rest != null)
            return;
        state = Files.createTempDirectory("standin").toFile();
        rest = RestServer.start(443, state);
        xmpp = XmppServer.start(5223, state);
    }

    public static void stop() throws IOException {
        if (rest != null)
            rest.stop(0);
        if (xmpp != null)
            xmpp.stop();
        rest = null;
        xmpp = null;
        if (state != null)
            try (Stream<Path> files = Files.walk(state.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
    }

    /**
     * Runs the main looper until the condition holds or 20 s have passed, its clock moving as the
     * real one does: work the app's libraries schedule on their own loopers with a delay (Picasso
     * hands its loaded images back that way) runs on the host's clock.
     */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static Result run(AsyncOperation operation) throws InterruptedException {
        Result result = new Result();
        operation.execute(result);
        assertTrue("no reply", await(() -> result.done));
        return result;
    }

    /** The code of the last SMS the backend "texted" to the number, read as the app's SMS receiver reads it. */
    static String textedCode(String msisdn) throws Exception {
        List<String> sms = Files.readAllLines(new File(state, "sms/" + msisdn + ".txt").toPath());
        Matcher m = Pattern.compile("Inserisci il codice (\\d{5}).*").matcher(sms.get(sms.size() - 1));
        assertTrue(m.matches());
        return m.group(1);
    }

    /** Registers the number and returns the token the backend gave for the texted code. */
    public static String register(String msisdn) throws Exception {
        assertTrue(run(ServerOperationsFactory.getAccountService().createRegistrationOperation(msisdn)).ok);
        Result token = run(ServerOperationsFactory.getAccountService().createAuthorizationOperation(msisdn, textedCode(msisdn)));
        assertTrue(token.ok);
        return (String) token.value;
    }

    /** The other phone: a plain Smack client of a registered number, logged in, sending receipts. */
    public static XMPPTCPConnection phone(String msisdn) throws Exception {
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("xmpp1.chat.example").setPort(5223).setServiceName("203.0.113.10")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setHostnameVerifier((host, session) -> true)
                .setUsernameAndPassword(msisdn, register(msisdn)).setResource("peer").build());
        phone.connect();
        phone.login();
        DeliveryReceiptManager.getInstanceFor(phone).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        return phone;
    }

    /** The app's user, registered with the token and logged in to the chat server. */
    public static void logIn(String msisdn, String token) throws InterruptedException {
        Result registered = new Result();
        User.registerUser(msisdn, token, registered);
        assertTrue(registered.ok);
        Result connected = new Result();
        User.getRegisteredUser().authenticate(connected);
        assertTrue("not logged in", await(() -> connected.ok));
    }

    public static class Result extends OperationResult {
        public volatile boolean done;
        public volatile boolean ok;
        public volatile Object value;

        @Override
        protected void onSuccess(Object params) {
            value = params;
            ok = true;
            done = true;
        }

        @Override
        protected void onFail(Object exception) {
            value = exception;
            done = true;
        }
    }
}
