/*
 * Checks where a registered user's main screen leads: drawer entries to the support chat, tickets
 * and shop locations, and the new-conversation menu to group creation. It also checks that the
 * threads tab leads to the archive and the contacts tab to the shops list. setUp prepares the
 * registered user before each test. Each test then calls launch, which keeps the opened
 * MainActivity in main for tapDrawer and the assertions. The third test stores its data before
 * launching, so the screen has to load it.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.UI.Activity.Archived.ArchivedActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.CreateGroupActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketsListActivity;
import it.wind.windtalk.UI.Activity.NewConversation.NewConversationActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopLocationActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopWindActivity;

/**
 * The main screen of a registered user: its drawer, its tabs and its new-conversation action.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private static final String ANNA = "393331111111";

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Unlike the intro test's false, the flag here is true: the user has completed sign-up, so
        // the main screen stays up.
        Screens.registeredUser(true);
    }

    private void launch() {
        main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void tapDrawer(int position) {
        // Clicks the drawer item at the given position and idles the main looper so the click's
        // posted work runs before the caller looks for the next screen.
        shadowOf((ListView) main.findViewById(R.id.navdrawer)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensSupportChatTicketsAndShops() {
        launch();
        assertTrue(Screens.texts(main).contains(main.getString(R.string.threads_title)));

        // Position 0 leads to the support chat, 2 to tickets and 3 to shop locations; position 1
        // is not exercised.
        tapDrawer(0);
        ChatActivity chat = Screens.next(main, ChatActivity.class);
        assertTrue(Screens.texts(chat).contains(main.getString(R.string.assistenza_nickname)));
        Screens.back(chat, main);

        tapDrawer(2);
        TicketsListActivity tickets = Screens.next(main, TicketsListActivity.class);
        assertTrue(tickets.findViewById(R.id.ticketListView).isShown());
        Screens.back(tickets, main);

        tapDrawer(3);
        ShopLocationActivity shops = Screens.next(main, ShopLocationActivity.class);
        assertTrue(shops.findViewById(R.id.webView).isShown());
    }

    @Test
    public void newConversationOffersANewGroup() {
        launch();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_new_conversation));
        NewConversationActivity newConversation = Screens.next(main, NewConversationActivity.class);

        newConversation.findViewById(R.id.newGroupRelativeLayout).performClick();
        CreateGroupActivity createGroup = Screens.next(newConversation, CreateGroupActivity.class);
        assertTrue(createGroup.findViewById(R.id.subjectEditText).isShown());
        assertTrue(createGroup.findViewById(R.id.contactNameAutoCompleteTextView).isShown());
    }

    @Test
    public void threadsTabOpensArchiveAndContactsTabOpensShops() {
        User user = User.getRegisteredUser();
        user.getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
        // Anna's conversation gets one stored text and is then archived, so the threads list
        // offers an archived entry counted as 1.
        Thread chat = user.getThreadManager().createNewConversation(user.getContactBook().getContact(ANNA), true);
        LocalDatabaseFacade.getInstance().createTextMessage(ANNA, "ciao", chat.getThreadId(), "m1", 0, null, new Date());
        chat.updateArchived(true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The shops account is added as a contact by its resource identifier alone, and the
        // contacts tab is expected to list it under the shops nickname.
        user.getContactBook().addContact(app.getString(R.string.negozi_wind_account_identifier), null, null, null, true, null);
        // Resetting User before launch makes the screen start from the stored state rather than
        // from the objects built above.
        User.reset();
        launch();

        // The archive row's label is formatted with the count, here "1" for the single archived
        // conversation.
        Screens.tapRow(main, R.id.threadsRecyclerView, main.getString(R.string.archived, "1"));
        ArchivedActivity archived = Screens.next(main, ArchivedActivity.class);
        assertTrue(Screens.texts(archived).contains("Anna"));
        Screens.back(archived, main);

        main.findViewById(R.id.tabContactsImageView).performClick();
        ShadowLooper.idleMainLooper();
        Screens.tapRow(main, R.id.contactsRecyclerView, app.getString(R.string.negozi_wind_nickname));
        ShopWindActivity shops = Screens.next(main, ShopWindActivity.class);
        assertTrue(shops.findViewById(R.id.shopsWindRecyclerView).isShown());
    }
}
