package it.wind.windtalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.RestServer;
import standin.XmlNode;
import standin.XmppServer;

/**
 * For the server-backed tests: the stand-in servers on the ports the app calls (443, 5223) with
 * a fresh state folder, an operation's result awaited while the main looper runs (Retrofit and
 * the app deliver results there), a number registered through the app's HTTP operations, the app
 * started on it, another phone's chat client, what the chat server keeps for a user, and what the
 * device, the host or the operator gives (an incoming SMS, the services it runs, a line).
 */
public final class StandIns {

    public static File state;
    private static HttpsServer rest;
    private static XmppServer xmpp;
    private static final List<XMPPTCPConnection> clients = new ArrayList<>();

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
        for (XMPPTCPConnection client : clients)
            client.disconnect();
        clients.clear();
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

    /**
     * Runs `send` with the test in the chat server's place: the send queue, which otherwise runs
     * only once the session is connected, hands over the first `count` operations it gets, which
     * stay unanswered until the test answers them.
     */
    public static List<ExecutionQueueInterface.QueueElement> heldSends(int count, Runnable send) throws InterruptedException {
        final BlockingQueue<ExecutionQueueInterface.QueueElement> sent = new ArrayBlockingQueue<>(count);
        ExecutionQueueInterface.ExecutionQueueEventListener chatServer = new ExecutionQueueInterface.ExecutionQueueEventListener() {
            public void onQueueStarted(ExecutionQueueInterface queue) {}
            public void onQueueStopped(ExecutionQueueInterface queue) {}
            public void onQueuePaused(ExecutionQueueInterface queue) {}
            public void onOperationExecuting(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element) {
                element.invalidate();
                sent.offer(element);
            }
            public void onOperationExecuted(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element, boolean success) {}
            public void onQueueEmpty(ExecutionQueueInterface queue) {}
        };
        QueueCenter.sendMessagesQueue.addEventListener(chatServer);
        send.run();
        boolean paused = QueueCenter.sendMessagesQueue.isPaused();
        QueueCenter.sendMessagesQueue.resume();
        List<ExecutionQueueInterface.QueueElement> held = new ArrayList<>();
        for (int i = 0; i < count; i++)
            held.add(sent.poll(10, TimeUnit.SECONDS));
        if (paused) QueueCenter.sendMessagesQueue.pause(false);
        QueueCenter.sendMessagesQueue.removeEventListener(chatServer);
        return held;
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

    /**
     * An SMS reaching the phone, as the radio hands it on: an SMS_RECEIVED broadcast of GSM
     * SMS-DELIVER PDUs, the text in UCS-2 parts of 70 characters, from a number or an
     * alphanumeric sender such as "Wind".
     */
    public static void sms(String from, String text) {
        List<byte[]> pdus = new ArrayList<>();
        boolean number = from.matches("\\d+");
        for (int at = 0; at < text.length(); at += 70) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0);       // no service centre
            pdu.write(0x04);    // SMS-DELIVER, no more messages
            byte[] address = number ? semiOctets(from) : septets(from);
            pdu.write(number ? from.length() : (from.length() * 7 + 3) / 4);
            pdu.write(number ? 0x81 : 0xD0);
            pdu.write(address, 0, address.length);
            pdu.write(0);       // protocol
            pdu.write(0x08);    // UCS-2
            byte[] stamp = {0x62, 0x21, 0x71, 0x21, 0, 0, 0};
            pdu.write(stamp, 0, stamp.length);
            byte[] body = text.substring(at, Math.min(text.length(), at + 70)).getBytes(StandardCharsets.UTF_16BE);
            pdu.write(body.length);
            pdu.write(body, 0, body.length);
            pdus.add(pdu.toByteArray());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus.toArray()).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] semiOctets(String digits) {
        byte[] out = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++)
            out[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
        if (digits.length() % 2 == 1)
            out[out.length - 1] |= 0xF0;
        return out;
    }

    /** GSM 7-bit packing; letters and digits have their ASCII codes in the GSM alphabet. */
    private static byte[] septets(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            out[bit / 8] |= text.charAt(i) << (bit % 8);
            if (bit % 8 > 1)
                out[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
        }
        return out;
    }

    /** Runs the services the app has started, as the host does. */
    public static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the chat server keeps for a user: roster, vCard, privacy lists, stored messages. */
    public static XmlNode account(String msisdn) throws IOException {
        File file = new File(state, "xmpp/accounts/" + msisdn + ".xml");
        return XmlNode.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Another phone: a plain Smack client of a registered number, logged in and sending receipts, until stop(). */
    public static XMPPTCPConnection client(String msisdn) throws Exception {
        XMPPTCPConnection client = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("xmpp1.chat.example").setPort(5223).setServiceName("203.0.113.10")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setHostnameVerifier((host, session) -> true)
                .setUsernameAndPassword(msisdn, register(msisdn)).setResource("peer").build());
        client.connect();
        client.login();
        DeliveryReceiptManager.getInstanceFor(client).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        clients.add(client);
        return client;
    }

    /** The app's user, registered with the token and logged in to the chat server. */
    public static void logIn(String msisdn, String token) throws InterruptedException {
        Result registered = new Result();
        User.registerUser(msisdn, token, registered);
        assertTrue(registered.ok);
        authenticate();
    }

    /** The registered user logged in to the chat server. */
    public static void authenticate() throws InterruptedException {
        Result connected = new Result();
        User.getRegisteredUser().authenticate(connected);
        assertTrue("not logged in", await(() -> connected.ok));
    }

    /**
     * The app of a line registered on the stand-ins, started at its main screen as the host starts
     * it: it logs in and downloads the ticket catalogue and the shops.
     */
    public static MainActivity startApp(String msisdn) throws Exception {
        start();
        String token = register(msisdn);
        Screens.freshInstall();
        User.registerUser(msisdn, token, null);
        LocalDatabaseFacade.getInstance().updateHasUserDoneProfileUpdate(true);
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue("not started", await(() -> SharedPreferencesUtils.getInstance().getTicketVersion() > 0
                && SharedPreferencesUtils.getInstance().getShopsWindVersion() > 0));
        return main;
    }

    /** Gives the number its line on the operator's side (xmpp/lines of the chat stand-in). */
    public static void line(String msisdn, String type, String profile) throws IOException {
        Properties line = new Properties();
        line.setProperty("type", type);
        line.setProperty("profile", profile);
        line.setProperty("credit", "20.00");
        File file = new File(state, "xmpp/lines/" + msisdn + ".properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            line.store(out, null);
        }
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
