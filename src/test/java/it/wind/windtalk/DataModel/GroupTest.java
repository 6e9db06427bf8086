package it.wind.windtalk.DataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.XmppServer;

/**
 * Against the chat server stand-in: a new group invites its first member, a member added later is
 * invited too, and a removed member loses the membership; the members the group and the database
 * hold follow each answer of the server. A group the user has left is stored as no longer joined.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private static final String ME = "00393330000001";
    private static final String ANNA = "00393331112222";
    private static final String BRUNO = "00393334445555";

    @Rule
    public TemporaryFolder state = new TemporaryFolder();

    /**
     * Each line gets its own file named after its number, with msisdn and token as key=value
     * lines. mkdirs makes the users folder on the first call, and a repeated call for the same
     * number overwrites the file.
     */
    private void register(String msisdn, String token) throws Exception {
        File users = new File(state.getRoot(), "users");
        users.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(users, msisdn + ".properties"))) {
            out.write(("msisdn=" + msisdn + "\ntoken=" + token + "\n").getBytes("UTF-8"));
        }
    }

    /** Waits for the outcome, letting the main looper run what the session posts to it. */
    private static Object await(BlockingQueue<Object> outcome) throws Exception {
        // There are 300 polls of 100 ms each, so the wait is about 30 seconds at most before the
        // AssertionError.
        for (int i = 0; i < 300; i++) {
            Object o = outcome.poll(100, TimeUnit.MILLISECONDS);
            if (o != null) return o;
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no answer from the chat server");
    }

    private static OperationResult into(final BlockingQueue<Object> outcome) {
        return new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                // A Group passes through unchanged so the caller can cast the result of
                // createNewGroup, and any other success value becomes "ok". A failure becomes
                // "failed", so the equality checks report it at once instead of timing out.
                outcome.offer(o instanceof Group ? o : "ok");
            }

            @Override
            public void onFail(Object o) {
                outcome.offer("failed");
            }
        };
    }

    /**
     * Members are read back from the database by the group's server id, so this checks what was
     * stored rather than the in-memory group.
     */
    private List<String> storedMembers(Group group) {
        return new ArrayList<>(LocalDatabaseFacade.getInstance().loadGroupByServerIdentifier(group.getServerId()).getUsers());
    }

    @Test
    public void membersFollowTheServer() throws Exception {
        register(ME, "secret");
        register(ANNA, "t-anna");
        register(BRUNO, "t-bruno");
        XmppServer server = XmppServer.start(5223, state.getRoot());
        try {
            // The session connects only while the app is in the foreground.
            Robolectric.buildActivity(Activity.class).setup();
            User.registerUser(ME, "secret", null);
            User user = User.getRegisteredUser();
            // The capacity is one, so offer on a full queue returns false and drops that outcome;
            // each await must take the previous answer before the next operation starts.
            BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(1);
            user.authenticate(into(outcome));
            assertEquals("ok", await(outcome));

            user.getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
            user.getContactBook().addContact(BRUNO, "Bruno", "Bruno", null, true, null);
            Contact anna = user.getContactBook().getContact(ANNA);
            Contact bruno = user.getContactBook().getContact(BRUNO);

            user.getThreadManager().createNewGroup("Calcetto", null, new HashSet<>(Collections.singletonList(anna)), into(outcome), true);
            Group group = (Group) await(outcome);
            assertTrue(group.hasUser(anna));

            group.addUsers(Arrays.asList(bruno), true, into(outcome));
            assertEquals("ok", await(outcome));
            assertTrue(group.hasUser(bruno));
            assertTrue(storedMembers(group).contains(BRUNO));

            group.removeUsers(new HashSet<>(Collections.singletonList(anna)), true, into(outcome));
            assertEquals("ok", await(outcome));
            assertFalse(group.hasUser(anna));
            assertTrue(group.hasUser(bruno));
            assertFalse(storedMembers(group).contains(ANNA));

            // Joined is checked before exit so that the false read afterwards shows exit changed
            // it.
            assertTrue(LocalDatabaseFacade.getInstance().loadGroupByServerIdentifier(group.getServerId()).isJoined());
            group.exit(into(outcome));
            assertEquals("ok", await(outcome));
            assertFalse(LocalDatabaseFacade.getInstance().loadGroupByServerIdentifier(group.getServerId()).isJoined());
        } finally {
            // The session ends before its server, so it does not keep reconnecting after the test.
            User.getRegisteredUser().getSession().logout("test", "test");
            // The server is stopped last, after the logout above.
            server.stop();
        }
    }
}
