package it.wind.windtalk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopLocationActivity;
import it.wind.windtalk.UI.Screens;

import standin.RestServer;

/**
 * The game chat's golden ticket, scratched and held to activate it: a line that is not a prepaid
 * consumer one is sent to the shops, a prepaid consumer line's ticket is activated online.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoldenTicketServerTest {

    private static final String ME = "00393470000051";
    /**
     * The field holds the main screen because both rounds open the game from it and the second
     * round goes back to it.
     */
    private MainActivity main;

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void aPrepaidConsumersTicketIsActivatedOnlineAndAnotherLinesLeadsToTheShops() throws Exception {
        main = StandIns.startApp(ME);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        StandIns.line(ME, "Postpagato", "Consumer");
        ChatActivity game = play(true);
        scratchHoldAndAccept(game);
        Screens.next(game, ShopLocationActivity.class);
        assertNull(RestServer.loadUser(StandIns.state, ME).getProperty("goldenTicket"));

        StandIns.line(ME, "Prepagato", "Consumer");
        // The test goes back first because play taps the contacts list on the main screen.
        Screens.back(game, main);
        scratchHoldAndAccept(play(false));
        assertTrue(StandIns.await(() -> RestServer.loadUser(StandIns.state, ME).getProperty("goldenTicket") != null));
    }

    /**
     * Opens the game chat from the contacts (the tab a new user starts on) and plays; the first
     * play asks to accept the location notice.
     */
    private ChatActivity play(boolean firstPlay) {
        Screens.tapRow(main, R.id.contactsRecyclerView, main.getString(R.string.gamification_nickname));
        ChatActivity game = Screens.next(main, ChatActivity.class);
        game.findViewById(R.id.chatGamification).performClick();
        ShadowLooper.idleMainLooper();
        // Only the first play shows the location notice, so only then is its ok button pressed.
        if (firstPlay)
            ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        return game;
    }

    /**
     * Scratches the card the game answers with (a finger over its whole cover, then lifted), then
     * holds the ticket it leaves in the chat and accepts its activation.
     */
    private static void scratchHoldAndAccept(ChatActivity game) throws Exception {
        assertTrue(StandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.scratch_view) != null));
        Dialog card = ShadowDialog.getLatestDialog();
        View root = card.getWindow().getDecorView();
        // The dialog's decor is measured and laid out by hand at 480 by 800, so the cover gets a
        // real width and height. With a height of 0, the loop below would make just one pass at y
        // 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View cover = card.findViewById(R.id.scratch_view);
        touch(cover, MotionEvent.ACTION_DOWN, 0, 0);
        // The path zigzags over the cover: each 20 px band is crossed right at y and back left at
        // y + 10. For a 400 px cover that is 21 bands, or 42 moves.
        for (int y = 0; y <= cover.getHeight(); y += 20) {
            touch(cover, MotionEvent.ACTION_MOVE, cover.getWidth(), y);
            touch(cover, MotionEvent.ACTION_MOVE, 0, y + 10);
        }
        // The cover is drawn once into an offscreen bitmap before the finger lifts.
        cover.draw(new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(cover, MotionEvent.ACTION_UP, 0, 0);
        // Two seconds of main looper time let tasks posted with a delay after the lift run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // the ticket shows the number it was won on
        View[] ticket = new View[1];
        // The one-element array lets the lambda keep the row it found, so the touch below can use
        // that row's position.
        assertTrue(StandIns.await(() -> (ticket[0] = Screens.row(game, R.id.chatRecyclerView, ME)) != null));
        // The touch lands 10 px inside the row's top-left corner, in list coordinates. No
        // ACTION_UP follows, and the looper is advanced one second, so the press stays held that
        // long.
        touch(game.findViewById(R.id.chatRecyclerView), MotionEvent.ACTION_DOWN, ticket[0].getLeft() + 10, ticket[0].getTop() + 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(StandIns.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both the current uptime, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
