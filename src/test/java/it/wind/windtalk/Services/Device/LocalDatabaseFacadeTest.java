/*
 * Runs LocalDatabaseFacade against the Realm file in the app's files directory. Between steps the
 * test restarts it by clearing the static singletons through reflection, so later reads come from
 * the file and not from objects held in memory. Helpers register a user, add contacts, and pick
 * threads and message texts out of the facade's results. The tests cover the user, thread order
 * and archiving, unread counts, group members, deleting a chat's messages, and a file written at
 * schema version 0 that must reach the current version with its rows kept.
 */
package it.wind.windtalk.Services.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsUsersTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SettingsTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
import it.wind.windtalk.Services.Device.Realm.Database.UserTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.Services.Device.Tables.DBGroup;
import it.wind.windtalk.Services.Device.Tables.DBThread;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local database through LocalDatabaseFacade, as the app calls it, on the Realm stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseFacadeTest {

    /**
     * The user's own number; the unread and group tests show that messages sent under it are not
     * counted as received.
     */
    private static final String ME = "393330000001";
    private static final String ANNA = "393331111111";
    private static final String BRUNO = "393332222222";

    private LocalDatabaseFacade db;

    @Before
    public void setUp() throws Exception {
        // Reopening first clears any facade and manager a previous test left in the static fields,
        // so each test starts from a freshly obtained facade.
        reopen();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the Realm so that the next test's reopen finds no manager still holding it.
        close();
    }

    /** An app restart: the facade and the manager go, and the Realm file is read again. */
    private void reopen() throws Exception {
        close();
        db = LocalDatabaseFacade.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reaches private fields of the app classes; setAccessible lifts the access check, and a wrong
     * name throws NoSuchFieldException.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Undoes getInstance: closes the Realm held by RealmManager's static manager, then nulls that
     * manager and the facade's static instance. Both may be null, as on the first setUp, hence the
     * checks.
     */
    private void close() throws Exception {
        RealmManager manager = (RealmManager) field(RealmManager.class, "manager").get(null);
        if (manager != null) {
            Realm realm = (Realm) field(RealmManager.class, "realm").get(manager);
            if (realm != null) {
                realm.close();
            }
            // A null target sets the static field.
            field(RealmManager.class, "manager").set(null, null);
        }
        // Cleared even when no manager existed, so getInstance cannot return a facade from before
        // the restart.
        field(LocalDatabaseFacade.class, "instance").set(null, null);
    }

    /** Registration as User does it: an account, the user row with its id, the phone number. */
    private void register() {
        // Called in this order: the user row takes the identifier that loadUserIdentifier returns
        // once the account exists, and the phone number is set last.
        assertTrue(db.createAccount());
        assertTrue(db.createOrUpdateUserWithUserID(db.loadUserIdentifier(), "secret"));
        assertTrue(db.updateUserAccountIdentifier(ME));
    }

    private void addContacts(String... accounts) {
        for (String account : accounts) {
            // The nickname is "nick" plus the number from index 9 on: "393331111111" gives
            // "nick111"; numbers shorter than nine characters would throw.
            assertTrue(db.addContact(account, "nick" + account.substring(9), "", false, true, null));
        }
    }

    /**
     * Linear search by identifier; when no thread matches, the test fails with an AssertionError
     * naming it instead of getting null.
     */
    private static DBThread thread(List<DBThread> threads, String identifier) {
        for (DBThread thread : threads) {
            if (identifier.equals(thread.getIdentifier())) {
                return thread;
            }
        }
        throw new AssertionError("no thread for " + identifier);
    }

    private static List<String> identifiers(List<DBThread> threads) {
        List<String> identifiers = new ArrayList<>();
        for (DBThread thread : threads) {
            identifiers.add(thread.getIdentifier());
        }
        return identifiers;
    }

    /**
     * Takes each row's TEXT_MESSAGE value in list order; a row without that key adds null.
     */
    private static List<Object> texts(List<HashMap<String, Object>> messages) {
        List<Object> texts = new ArrayList<>();
        for (HashMap<String, Object> message : messages) {
            texts.add(message.get("TEXT_MESSAGE"));
        }
        return texts;
    }

    @Test
    public void registeredUserIsReadBackAfterReopen() throws Exception {
        assertFalse(db.isUserRegistered());
        register();

        // From here on, the values are read from the file by a new facade.
        reopen();

        assertTrue(db.isUserRegistered());
        assertEquals("secret", db.loadUserAccountPassword());
        assertEquals(ME, db.loadUserAccountIdentifier());
    }

    @Test
    public void threadsAreListedNewestFirstArchivedAndDeleted() throws Exception {
        register();
        addContacts(ANNA, BRUNO);
        assertTrue(db.createConversation(ANNA, null));
        assertTrue(db.createConversation(BRUNO, null));
        int anna = thread(db.loadThreads(), ANNA).getId();
        int bruno = thread(db.loadThreads(), BRUNO).getId();

        assertTrue(db.createTextMessage(ANNA, "ciao", anna, "m1", 1, null, new Date(1000)));
        assertTrue(db.createTextMessage(BRUNO, "hey", bruno, "m2", 1, null, new Date(2000)));
        // Newest first by last message date: the second contact's thread at 2000 precedes the
        // first's at 1000.
        assertEquals(Arrays.asList(BRUNO, ANNA), identifiers(db.loadThreads()));
        // The user's own reply at 3000 moves the first contact's thread to the top, which the read
        // after the restart checks.
        assertTrue(db.createTextMessage(ME, "come stai?", anna, "m3", 1, null, new Date(3000)));
        // A new chat loads the shops, whose contacts the app saves in the background through the
        // database it had then; the app restarts once that is done.
        for (Shop shop : ShopsWind.getShopsWind().getShopsWindList()) {
            assertTrue(StandIns.await(() -> db.contactExists(shop.getAccountIdentifier())));
        }
        reopen();
        assertEquals(Arrays.asList(ANNA, BRUNO), identifiers(db.loadThreads()));
        assertEquals("come stai?", thread(db.loadThreads(), ANNA).getLastMessageString());
        assertEquals(new Date(3000), thread(db.loadThreads(), ANNA).getLastMessageDate());
        // Limit 10 and offset 0 return both messages, oldest first.
        assertEquals(Arrays.asList("ciao", "come stai?"), texts(db.loadMessages(anna, 10, 0)));

        assertTrue(db.updateThreadArchived(anna, true));
        assertTrue(thread(db.loadThreads(), ANNA).isArchived());
        assertFalse(thread(db.loadThreads(), BRUNO).isArchived());

        // Only that thread's messages go: its count drops to 0, while the other thread keeps its
        // message m2.
        assertTrue(db.removeConversation(anna));
        assertEquals(0, db.getMessagesCount(anna));
        assertEquals(1, db.getMessagesCount(bruno));
        assertTrue(db.messageExist("m2"));
        assertFalse(db.messageExist("m1"));
    }

    @Test
    public void unreadCounterCountsOthersMessagesUntilReset() {
        register();
        addContacts(ANNA);
        assertTrue(db.createConversation(ANNA, null));
        int anna = thread(db.loadThreads(), ANNA).getId();

        assertTrue(db.createTextMessage(ANNA, "uno", anna, "m1", 1, null, new Date(1000)));
        assertTrue(db.createTextMessage(ANNA, "due", anna, "m2", 1, null, new Date(2000)));
        assertTrue(db.createTextMessage(ME, "tre", anna, "m3", 1, null, new Date(3000)));
        // Two messages from the contact count; the user's own "tre" does not, so the result is 2,
        // not 3.
        assertEquals(2, db.countUnreadMessages(anna));

        assertTrue(db.resetUnreadMessages(anna));
        assertEquals(0, db.countUnreadMessages(anna));
    }

    @Test
    public void groupKeepsItsMembers() {
        register();
        addContacts(ANNA, BRUNO);

        // Returns the id of the thread created with the group; that thread is listed under the
        // group's server identifier.
        int thread = db.createGroup("amici@muc", "Amici", null, ME, null, Arrays.asList(ANNA, BRUNO), true);

        DBGroup group = db.loadGroupByServerIdentifier("amici@muc");
        assertEquals("Amici", group.getName());
        // Compared as sets because member order is not asserted; the user, passed as creator, is
        // not among the members returned.
        assertEquals(new HashSet<>(Arrays.asList(ANNA, BRUNO)), new HashSet<>(db.loadGroupUsers(group.getIdentifier())));
        assertEquals(thread, thread(db.loadThreads(), "amici@muc").getId());

        assertTrue(db.removeGroupUsers("amici@muc", Arrays.asList(ANNA)));
        // Removal by server identifier and account leaves exactly the second contact.
        assertEquals(Arrays.asList(BRUNO), db.loadGroupUsers(group.getIdentifier()));
    }

    @Test
    public void groupChatMessagesAreDeleted() {
        register();
        addContacts(ANNA, BRUNO);
        int thread = db.createGroup("amici@muc", "Amici", null, ME, null, Arrays.asList(ANNA, BRUNO), true);
        assertTrue(db.createTextMessage(ANNA, "ciao a tutti", thread, "g1", 1, null, new Date(1000)));
        assertEquals(1, db.getMessagesCount(thread));
        assertTrue(db.createTextMessage(ME, "eccomi", thread, "g2", 1, null, new Date(2000)));
        // The result is 1000, the contact's message, although the user's own at 2000 is newer:
        // only others' messages count as received.
        assertEquals(new Date(1000), db.getDateLastMessageReceived(thread));

        assertTrue(db.removeConversation(thread));
        assertEquals(0, db.getMessagesCount(thread));
        assertFalse(db.messageExist("g1"));
    }

    /** The classes a version 0 file holds, and the fields Migration adds to them later. */
    private static final List<Class<?>> V0_CLASSES = Arrays.<Class<?>>asList(AccountTable.class,
        AudioMessagesTable.class, ContactsMessagesTable.class, GroupsTable.class, GroupsUsersTable.class,
        ImageMessagesTable.class, InfoGroupMessagesTable.class, InvioCreditoMessagesTable.class,
        LocationMessagesTable.class, MessagesTable.class, MunicipalsTable.class, SaldoMessagesTable.class,
        SettingsTable.class, TextMessagesTable.class, ThreadsTable.class, TicketsTable.class, UserTable.class,
        VideoMessagesTable.class);
    /**
     * Entries are "Class.field"; these fields get no column in the version-0 file, so migration
     * must add them, while every other non-static field becomes a column.
     */
    private static final List<String> ADDED_LATER = Arrays.asList("ThreadsTable.lastSenderGroup",
        "AccountTable.blocked", "AccountTable.contactBookName", "TicketsTable.specialPrice",
        "GroupsTable.subscribed", "GroupsTable.subscribedTime", "GroupsTable.subscribedToken",
        "SaldoMessagesTable.line", "SaldoMessagesTable.options", "SaldoMessagesTable.html",
        "GroupsUsersTable.identifier", "MunicipalsTable.identifier", "SettingsTable.identifier");

    /**
     * Appends an empty row to the table named "class_" plus the model's simple name and sets
     * columns from name/value pairs: values[0] is a column name, values[1] its value, and so on.
     */
    private static void row(ImplicitTransaction store, Class<?> model, Object... values) {
        Table table = store.getTable("class_" + model.getSimpleName());
        UncheckedRow row = table.addEmptyRow();
        for (int i = 0; i < values.length; i += 2) {
            row.setValue(table.getColumnIndex((String) values[i]), values[i + 1]);
        }
    }

    @Test
    public void storeOfSchemaVersionZeroIsUpgraded() throws Exception {
        // setUp opened the Realm; closing it first lets the file be built at version 0 before any
        // facade reads it.
        close();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
        ImplicitTransaction store = new ImplicitTransaction(file.getPath(), 0);
        for (Class<?> model : V0_CLASSES) {
            Table table = store.getTable("class_" + model.getSimpleName());
            for (Field f : model.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !ADDED_LATER.contains(model.getSimpleName() + "." + f.getName())) {
                    Class<?> type = f.getType();
                    // String maps to STRING, Date to DATE and boolean to BOOLEAN, and every other
                    // type falls to INTEGER; each column is created not nullable.
                    table.addColumn(type == String.class ? RealmFieldType.STRING : type == Date.class ? RealmFieldType.DATE
                        : type == boolean.class ? RealmFieldType.BOOLEAN : RealmFieldType.INTEGER, f.getName(), Table.NOT_NULLABLE);
                }
            }
        }
        // Account 1 holds the user's number and account 2 the contact; the thread and group-user
        // rows refer to these ids.
        row(store, AccountTable.class, "identifier", 1L, "accountIdentifier", ME);
        row(store, AccountTable.class, "identifier", 2L, "accountIdentifier", ANNA, "nickname", "Anna");
        row(store, UserTable.class, "userId", 1L, "password", "secret");
        // Thread 1 belongs to account 2, and message 1 with its text row joins it through threadId
        // 1 and identifier 1.
        row(store, ThreadsTable.class, "identifier", 1L, "accountId", 2L, "lastMessageDate", new Date(5000), "lastMessageString", "ciao");
        row(store, MessagesTable.class, "identifier", 1L, "threadId", 1L, "messageId", 1L, "sendDate", new Date(5000), "serverMessageId", "m1");
        row(store, TextMessagesTable.class, "identifier", 1L, "textMessage", "ciao");
        row(store, SettingsTable.class, "spoolId", "42");
        row(store, GroupsUsersTable.class, "groupId", 1L, "accountId", 1L);
        row(store, GroupsUsersTable.class, "groupId", 1L, "accountId", 2L);
        // The serialized store overwrites default.realm; nothing reads it until reopen.
        ImplicitTransaction.write(file, store.toBytes());

        // Opening the version-0 file runs the migration.
        reopen();

        assertEquals(ME, db.loadUserAccountIdentifier());
        assertEquals("42", db.loadLastSpoolId());
        // Group 1's rows with account ids 1 and 2 resolve to the two numbers.
        assertEquals(new HashSet<>(Arrays.asList(ME, ANNA)), new HashSet<>(db.loadGroupUsers(1)));
        int anna = thread(db.loadThreads(), ANNA).getId();
        assertEquals(Arrays.asList("ciao"), texts(db.loadMessages(anna, 10, 0)));
        assertTrue(db.createTextMessage(ANNA, "di nuovo", anna, "m2", 1, null, new Date(6000)));
        // lastSenderGroup, which the old file lacked, takes account 2's nickname once the contact
        // sends a new message.
        assertEquals("Anna", thread(db.loadThreads(), ANNA).getLastSenderGroup());
        // Reads the raw file back; its stored version must now equal SCHEMA_VERSION.
        assertEquals(RealmManager.SCHEMA_VERSION, ImplicitTransaction.fromBytes(ImplicitTransaction.read(file), file.getPath()).getVersion());
    }
}
