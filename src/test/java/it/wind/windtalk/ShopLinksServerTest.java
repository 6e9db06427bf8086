package it.wind.windtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopLocationActivity;
import it.wind.windtalk.UI.Screens;

/**
 * Links to a shop's chat, with the shops the app downloads at its start and whose list was never
 * opened: the shop finder page's link, and a windtalk:// link that starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopLinksServerTest {

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void theFinderPagesLinkAndAWindtalkLinkOpenTheShopsChat() throws Exception {
        MainActivity main = StandIns.startApp("00393470000041");
        // the shops the start downloaded become contacts in the background
        assertTrue(StandIns.await(() -> User.getRegisteredUser().getContactBook().getContact("00390600000002") != null));

        Screens.tapDrawer(main, 3);
        ShopLocationActivity finder = Screens.next(main, ShopLocationActivity.class);
        WebView page = (WebView) finder.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://www.chatapp.example/trovanegozi/it/negozi/index.php?account_identifier=00390600000001");
        ChatActivity chat = Screens.next(finder, ChatActivity.class);
        assertTrue(Screens.texts(chat).contains(chat.getString(R.string.negozio_wind)));

        // The app closed, then started by a link.
        User.reset();
        MainActivity started = Screens.open(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("windtalk://it/negozi/00390600000002"), RuntimeEnvironment.getApplication(), MainActivity.class));
        chat = Screens.next(started, ChatActivity.class);
        assertEquals("00390600000002", chat.getIntent().getStringExtra(ChatActivity.IDENTIFIER_PARAM));
        assertTrue(Screens.texts(chat).contains(chat.getString(R.string.negozio_wind)));
    }
}
