package it.wind.windtalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;
import com.sun.net.httpserver.HttpsServer;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.RuntimeEnvironment;

import standin.RestServer;
import standin.XmppServer;

/**
 * For the server-backed tests: the stand-in servers on the ports the app calls (443, 5223) with
 * a fresh state folder, an operation's result awaited while the main looper runs (Retrofit and
 * the app deliver results there), a number registered through the app's HTTP operations, the app
 * started on it, and what the device or the operator gives (an incoming SMS, a line).
 */
final class StandIns {

    static File state;
    private static HttpsServer rest;
    private static XmppServer xmpp;

    /**
     * Once per test class, from inside a test (@Before): there the servers' TLS is made with the
     * security providers Robolectric installs for the test, as the app's is.
     */
    static void start() throws Exception {
        if (rest != null)
            return;
        state = Files.createTempDirectory("standin").toFile();
        rest = RestServer.start(443, state);
        xmpp = XmppServer.start(5223, state);
    }

    static void stop() throws IOException {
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

    /** Runs the main looper until the condition holds or 20 s have passed. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static Result run(AsyncOperation operation) throws InterruptedException {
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

    /** An incoming SMS as the device broadcasts it: one GSM deliver PDU, sender and text in 7-bit. */
    static Intent smsReceived(String from, String text) throws Exception {
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(from);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no service centre, SMS-DELIVER, the sender's length in semi-octets and its alphanumeric type
        pdu.write(new byte[] {0, 4, (byte) ((address[0] * 7 + 3) / 4), (byte) 0xD0});
        pdu.write(address, 1, address.length - 1);
        // protocol and 7-bit coding, the service centre's time stamp, then the text
        pdu.write(new byte[] {0, 0, 0x71, 0x21, 0x71, 0x01, 0x03, 0x00, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    /** Registers the number and returns the token the backend gave for the texted code. */
    static String register(String msisdn) throws Exception {
        assertTrue(run(ServerOperationsFactory.getAccountService().createRegistrationOperation(msisdn)).ok);
        Result token = run(ServerOperationsFactory.getAccountService().createAuthorizationOperation(msisdn, textedCode(msisdn)));
        assertTrue(token.ok);
        return (String) token.value;
    }

    /** The other phone: a plain Smack client of the number, registered here. */
    static XMPPTCPConnection phone(String msisdn) throws Exception {
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("xmpp1.chat.example").setPort(5223).setServiceName("203.0.113.10")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setHostnameVerifier((host, session) -> true)
                .setUsernameAndPassword(msisdn, register(msisdn)).setResource("peer").build());
        phone.connect();
        phone.login();
        return phone;
    }

    /**
     * The app of a line registered on the stand-ins, started at its main screen as the host starts
     * it: it logs in and downloads the ticket catalogue and the shops.
     */
    static MainActivity startApp(String msisdn) throws Exception {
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
    static void line(String msisdn, String type, String profile) throws IOException {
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

    static class Result extends OperationResult {
        volatile boolean done;
        volatile boolean ok;
        volatile Object value;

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
