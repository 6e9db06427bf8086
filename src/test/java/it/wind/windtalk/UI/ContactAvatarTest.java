/*
 * Sets a profile picture on the peer's phone the way the app does, by uploading it with the app's
 * own file operation and naming the returned URLs in the peer's vCard. The peer then subscribes to
 * the user and sends presence, which makes the user's app fetch the picture. The test waits for
 * the contact's thumb and full avatar files, checks that Picasso shows them in the chat toolbar
 * and on the contact card, and that tapping the card's picture opens it full screen with the
 * avatar's path. It then puts the peer in the address book and checks the contacts tab row shows
 * the picture. shows() from ChatWithPhone tells a Picasso-loaded drawable from a placeholder.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.ContactDetail.ContactDetailActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.View.FullScreenImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;

/** The picture Bruno sets on his phone shows in the contacts list, the chat and his card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactAvatarTest extends ChatWithPhone {

    @Test
    public void contactsAvatarShowsInTheListTheChatAndTheCardAndOpensFullScreen() throws Exception {
        // Bruno's phone sets his picture as the app does: uploaded, then named in his vCard.
        File picture = new File(chat.getCacheDir(), "bruno.jpg");
        Files.write(picture.toPath(), picture(Bitmap.CompressFormat.JPEG, Color.MAGENTA));
        // The operation runs to its end through StandIns.run, and its value holds the URL and the
        // thumb URL put in the vCard.
        SendFileResponseModel upload = (SendFileResponseModel) StandIns.run(
                ServerOperationsFactory.getHelperService().createSendFileOperation(picture, null, "avatar")).value;
        VCard card = new VCard();
        card.setNickName("Bruno");
        card.setField("url", upload.getBody().getUrl(), true);
        card.setField("thumb", upload.getBody().getThumb(), true);
        VCardManager.getInstanceFor(peer).saveVCard(card);
        // It adds the user to its contacts and, once the user's app has accepted, says it is online.
        String user = me + "@203.0.113.10";
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(user);
        peer.sendStanza(subscribe);
        // The entry's type leaves none only after the user's app has accepted the subscription, so
        // presence is sent after that.
        assertTrue(StandIns.await(() -> Roster.getInstanceFor(peer).getEntry(user) != null
                && Roster.getInstanceFor(peer).getEntry(user).getType() != RosterPacket.ItemType.none));
        Presence online = new Presence(Presence.Type.available);
        online.setTo(user);
        peer.sendStanza(online);
        Contact bruno = User.getRegisteredUser().getContactBook().getContact(PEER);
        // A thumb file on the contact means the user's app has downloaded the picture.
        assertTrue(StandIns.await(() -> bruno.getThumbAvatarFile() != null));

        assertTrue(StandIns.await(() -> shows(chat.getWindow().getDecorView(), R.id.avatarToolbar)));
        chat.findViewById(R.id.titleLinearLayout).performClick();
        ContactDetailActivity detail = Screens.next(chat, ContactDetailActivity.class);
        assertTrue(StandIns.await(() -> bruno.getAvatarFile() != null && shows(detail.getWindow().getDecorView(), R.id.avatarImageView)));
        detail.findViewById(R.id.avatarImageView).performClick();
        FullScreenImageActivity full = Screens.next(detail, FullScreenImageActivity.class);
        // The full-screen screen gets the avatar's path at index 1 of its string array extra.
        assertEquals(bruno.getAvatarFile().getAbsolutePath(), full.getIntent().getStringArrayExtra("FullScreenImageKey")[1]);

        // Bruno is in the phone's address book, which the contacts list follows.
        shadowOf(chat.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, addressBook("Bruno", "+39 347 000 0040"));
        MainActivity main = Screens.open(MainActivity.class, new Intent(chat, MainActivity.class));
        main.findViewById(R.id.tabContactsImageView).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contactsRecyclerView);
        assertTrue(StandIns.await(() -> {
            // Rows become children only after layout, so each attempt measures the list and lays
            // it out 480 by 3000 again.
            contacts.measure(0, 0);
            contacts.layout(0, 0, 480, 3000);
            // The first row with the name decides the result; if no such row is laid out yet, the
            // wait tries again.
            for (int i = 0; i < contacts.getChildCount(); i++)
                if (Screens.texts(contacts.getChildAt(i)).contains("Bruno"))
                    return shows(contacts.getChildAt(i), R.id.avatarImageView);
            return false;
        }));
    }

    /** The address book's one phone row, with the columns the app reads. */
    private static BaseCursor addressBook(String name, String number) {
        return new BaseCursor() {
            // The column order here matches the value order in getString, so a column's index
            // picks its value.
            private final List<String> columns = Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER);
            // The row starts before the first row: the first moveToNext makes it 0 and returns
            // true, and every later call returns false, so there is exactly one row.
            private int row = -1;

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean moveToNext() {
                return ++row == 0;
            }

            @Override
            public int getColumnIndex(String column) {
                return columns.indexOf(column);
            }

            @Override
            public String getString(int column) {
                return new String[] {"1", name, "1", number}[column];
            }

            @Override
            public void close() {
            }
        };
    }
}
