/*
 * Drives the ticket flow through the screens: the app is started for a number, the ticket list is
 * opened from the drawer, and the test waits for the catalogue row before opening that
 * municipality's tickets. Buying sends an SMS, checked through Robolectric's SmsManager shadow.
 * Its sent intent is fired by hand, a reply SMS is delivered through StandIns, and the test waits
 * for the stored ticket row before checking the barcode dialog that row opens.
 */
package it.wind.windtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketsListActivity;
import it.wind.windtalk.UI.Screens;

/**
 * MyTicket against the ticket catalogue the app downloads at its start: a ticket bought by SMS,
 * the reply SMS (through the app's receiver) kept as a ticket with its barcode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketServerTest {

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void aMunicipalitysTicketBoughtByTextArrivesWithItsBarcode() throws Exception {
        MainActivity main = StandIns.startApp("00393470000031");
        // Both SMS permissions are granted up front so that sending the purchase text and
        // receiving the reply are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        Screens.tapDrawer(main, 2);
        TicketsListActivity list = Screens.next(main, TicketsListActivity.class);
        // The catalogue arrives asynchronously, so the row is polled with StandIns.await before it
        // is tapped; tapping earlier would find no row.
        assertTrue(StandIns.await(() -> Screens.row(list, R.id.ticketListView, "Trasporti Urbani Roma") != null));
        Screens.tapRow(list, R.id.ticketListView, "Trasporti Urbani Roma");
        TicketActivity tickets = Screens.next(list, TicketActivity.class);

        tickets.findViewById(R.id.buyButton).performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4800001", sent.getDestinationAddress());
        assertEquals("BIT", sent.getText());
        // the device reports the SMS sent, and the reply arrives
        sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);

        StandIns.sms("4800001", "TUR Roma biglietto n. 123456 emesso il 17/12/2026 alle 10:30 codice AB12CD");
        // The row label matches the reply's ticket number after "n.", the sender address and the
        // code after "codice", joined by " | ".
        String ticket = "123456 | 4800001 | AB12CD";
        assertTrue(StandIns.await(() -> Screens.row(tickets, R.id.chatTicketRecyclerView, ticket) != null));
        Screens.tapRow(tickets, R.id.chatTicketRecyclerView, ticket);
        // Tapping the row shows a dialog; getLatestDialog returns the newest one Robolectric
        // recorded.
        Dialog barcode = ShadowDialog.getLatestDialog();
        assertEquals("AB12CD", Screens.texts(barcode.findViewById(R.id.ticket_id)).trim());
        // A non-null drawable shows the barcode image was set; the class's native graphics mode
        // lets that bitmap really be drawn.
        assertNotNull(((ImageView) barcode.findViewById(R.id.barcodeImageView)).getDrawable());
    }
}
