/*
 * Has the peer send a location in a jabber:x:oob extension and waits for it to be stored and drawn
 * with its map preview. It then taps the preview and checks the intent that opens a maps app.
 * peer, toMe, chat, messages and shows come from ChatWithPhone.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A location in the chat shows its text and its map, drawn by the stand-in, and opens the maps app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationBubbleTest extends ChatWithPhone {

    @Test
    public void locationBubbleShowsItsMapFromTheStandInAndOpensTheMapsApp() throws Exception {
        // The body is empty: the location travels only in the extension's type, lat, lng and text
        // fields.
        Message position = toMe("");
        DefaultExtensionElement x = new DefaultExtensionElement("x", "jabber:x:oob");
        x.setValue("type", "location");
        x.setValue("lat", "45.4642");
        x.setValue("lng", "9.19");
        x.setValue("text", "Piazza del Duomo");
        position.addExtension(x);
        peer.sendStanza(position);
        assertTrue(StandIns.await(() -> messages().size() == 1));

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        assertTrue(StandIns.await(() -> {
            // The list is measured and laid out by hand at 480 by 1600 pixels on each poll so its
            // rows exist to inspect. The newest bubble is the last child, and it counts once shows
            // finds its map preview.
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0 && shows(list.getChildAt(list.getChildCount() - 1), R.id.mapPreviewImage);
        }));
        View bubble = list.getChildAt(list.getChildCount() - 1);
        assertTrue(Screens.texts(bubble).contains("Piazza del Duomo"));
        bubble.findViewById(R.id.mapPreviewImage).performClick();
        Intent maps = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI carries the coordinates with six decimals: 45.4642 becomes 45.464200 and
        // 9.19 becomes 9.190000. startsWith leaves room for anything that follows them.
        assertTrue(maps.getData().toString().startsWith("geo:45.464200,9.190000"));
    }
}
