package it.wind.windtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Screens;

/**
 * A business line asks its support chat for the invoice; tapping the attachment the support
 * answers with downloads the PDF and opens it by its mime type.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceServerTest {

    private static final String ME = "00393470000061";

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void theInvoiceAttachmentOfTheBusinessSupportDownloadsAndOpens() throws Exception {
        StandIns.start();
        StandIns.line(ME, "Postpagato", "Corporate");
        MainActivity main = StandIns.startApp(ME);
        // isBusiness is polled until true instead of being asserted once.
        assertTrue(StandIns.await(User::isBusiness));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Screens.tapDrawer(main, 0);
        ChatActivity support = Screens.next(main, ChatActivity.class);
        assertEquals(main.getString(R.string.assistenza_business_account_identifier), support.getIntent().getStringExtra(ChatActivity.IDENTIFIER_PARAM));
        ((EditText) support.findViewById(R.id.messageEditText)).setText(main.getString(R.string.star_fattura));
        support.findViewById(R.id.sendRelativeLayout).performClick();

        // The answer row names today's month as MM/yyyy, for example 03/2018.
        String month = new SimpleDateFormat("MM/yyyy").format(new Date());
        View[] invoice = new View[1];
        assertTrue(StandIns.await(() -> (invoice[0] = Screens.row(support, R.id.chatRecyclerView, "Ecco la tua fattura di " + month)) != null));
        invoice[0].findViewById(R.id.wrapperLinearLayout).performClick();

        Intent[] opened = new Intent[1];
        // the screens the chat started before (permission requests) come first
        assertTrue(StandIns.await(() -> {
            // getNextStartedActivity takes each started intent off the list, so intents that are
            // not views are discarded. The loop stops at the first ACTION_VIEW, and later intents
            // stay unread.
            for (Intent started; opened[0] == null && (started = shadowOf(support).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(started.getAction()))
                    opened[0] = started;
            return opened[0] != null;
        }));
        assertEquals("application/pdf", opened[0].getType());
        File filed = new File(StandIns.state, "files/cases/C" + ME + "/F" + new SimpleDateFormat("yyyyMM").format(new Date()) + ".pdf");
        assertArrayEquals(Files.readAllBytes(filed.toPath()), Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()));
    }
}
