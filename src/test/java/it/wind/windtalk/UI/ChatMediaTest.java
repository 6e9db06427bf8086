/*
 * Drives the chat screen through each way of sending media and checks both ends each time: gallery
 * photos with captions, voice notes held on the microphone, a recorded video, a typed link with
 * its page title, and a picture shared from another app and then forwarded. Each test first fakes
 * the platform piece the app reads from, such as a content resolver cursor, the recorder's or
 * camera's output file, the metadata retriever or a local web server. It then calls received() to
 * take the out-of-band element the peer's phone got and sent() to take the last message stored as
 * sent. The bytes served at the received URL are compared with the file the app keeps in storage.
 * The chat, the user id and the peer connection come from ChatWithPhone's setup.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.UI.Activity.Forward.ForwardActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import it.wind.windtalk.UI.View.PreviewVideoActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * What the user sends from the chat screen reaches Bruno's phone and is stored: the files download
 * from the stand-in byte for byte as the app keeps them, and the other phone's receipt is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest extends ChatWithPhone {

    @Test
    public void photosFromTheGalleryWithTheirCaptions() throws Exception {
        // The same flow runs twice, PNG then JPEG, so one test sends two images; received() drains
        // the inbox in order and sent() reads the latest stored message, so each pass checks only
        // its own image.
        for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[] {Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG}) {
            // The enum's name goes into the file name, for example "IMG_PNG.png" on the first pass
            // and "IMG_JPEG.jpg" on the second.
            File picked = new File(chat.getCacheDir(), "IMG_" + format + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
            Files.write(picked.toPath(), picture(format, Color.BLUE));
            chat.findViewById(R.id.attachmentRelativeLayout).performClick();
            chat.findViewById(R.id.photoRelativeLayout).performClick();
            Screens.tap(dialog(), chat.getString(R.string.gallery));
            // Taking the pick request here is what lets receiveResult below answer that same
            // request.
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The gallery answers with its own content URI; the app reads the file's path from it.
            Uri uri = Uri.parse("content://gallery/images/" + format);
            // gallery() gives the picked file's absolute path for any column the app asks for, so
            // the app's path lookup ends at the file written above.
            shadowOf(chat.getContentResolver()).setCursor(uri, gallery(picked.getAbsolutePath()));
            // A RESULT_OK carrying the content URI is what makes the chat open the image preview
            // taken next.
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
            PreviewImageActivity preview = Screens.next(chat, PreviewImageActivity.class);
            ((EditText) preview.findViewById(R.id.captionEditText)).setText("al mare " + format);
            preview.findViewById(R.id.sendLinearLayout).performClick();
            // Hands the preview's result back to the chat activity, which acts on it.
            Screens.returnResult(preview, chat);

            DefaultExtensionElement x = received("image");
            ImageMessage stored = (ImageMessage) sent();
            assertEquals("al mare " + format, x.getValue("caption"));
            assertEquals("al mare " + format, stored.getCaption());
            // The expected bytes are the app's stored copy, found by the filename on the stored
            // message, and not the file that was picked.
            assertArrayEquals(Files.readAllBytes(StorageUtility.getInstance().loadFileImageFromStorage(stored.getFilename()).toPath()),
                    download(x.getValue("url")));
        }
    }

    @Test
    public void voiceNotesHeldThreeAndFiveSecondsAShortTapOnlyShowsTheHint() throws Exception {
        View mic = chat.findViewById(R.id.voiceImageButton);
        // Each length has its own seed: 3 seconds gives 6000 bytes from Random(3) and 5 seconds
        // gives 10000 bytes from Random(5), so the two notes differ and are the same on every run.
        for (int seconds : new int[] {3, 5}) {
            // The recorder is read only after the press, through the fragment's audioManager
            // field.
            Screens.touch(mic, MotionEvent.ACTION_DOWN);
            // The microphone: what the recorder writes to the file it was given.
            MediaRecorder recorder = (MediaRecorder) field(field(fragment(), "audioManager"), "mRecorder");
            byte[] sound = new byte[seconds * 2000];
            new Random(seconds).nextBytes(sound);
            // The shadow recorder writes nothing itself, so the test fills the output path the app
            // gave it, and that file's content is what gets sent.
            Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), sound);
            // Moving the main looper clock forward by the hold time lets the app measure a 3 or 5
            // second press before the release.
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
            Screens.touch(mic, MotionEvent.ACTION_UP);

            DefaultExtensionElement x = received("audio");
            AudioMessage stored = (AudioMessage) sent();
            assertArrayEquals(sound, Files.readAllBytes(StorageUtility.getInstance().loadAudioFromStorage(stored.getFilename()).toPath()));
            assertArrayEquals(sound, download(x.getValue("url")));
        }
        // Counted before the short press, so the final check shows that the tap stored no message.
        int messages = messages().size();
        Screens.touch(mic, MotionEvent.ACTION_DOWN);
        // A press of only 500 ms is treated as a tap: the app shows the hint and stores nothing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Screens.touch(mic, MotionEvent.ACTION_UP);
        assertEquals("Tieni premuto per registrare, rilascia per inviare", ShadowToast.getTextOfLatestToast());
        assertEquals(messages, messages().size());
    }

    @Test
    public void recordedVideoWithTheFrameTheHostGivesAsThumbnail() throws Exception {
        chat.findViewById(R.id.attachmentRelativeLayout).performClick();
        chat.findViewById(R.id.videoRelativeLayout).performClick();
        Screens.tap(dialog(), chat.getString(R.string.take_video));
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The host keeps a second record of this start: the camera's output rewritten as clip data.
        shadowOf(chat).getNextStartedActivity();
        // The camera records into the file the app named; the host reads the video's metadata and frames.
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // 30000 bytes from Random(7) stand for the recorded clip; they must come back unchanged
        // from the video URL.
        byte[] video = new byte[30000];
        new Random(7).nextBytes(video);
        Files.write(new File(path).toPath(), video);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The same red bitmap is registered at time 0 and at 2000000 microseconds (2 s, half of
        // the 4000 ms duration set below), so a frame request at either time finds it.
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, frame);
        // Metadata values are strings, as extractMetadata returns them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // The result carries no data, so the app has to use the EXTRA_OUTPUT file it named.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The app looks at the video on a thread of its own before it shows the preview.
        assertTrue(StandIns.await(() -> shadowOf(chat).peekNextStartedActivity() != null));
        PreviewVideoActivity preview = Screens.next(chat, PreviewVideoActivity.class);
        preview.findViewById(R.id.sendLinearLayout).performClick();
        Screens.returnResult(preview, chat);

        DefaultExtensionElement x = received("video");
        VideoMessage stored = (VideoMessage) sent();
        assertArrayEquals(video, download(x.getValue("url")));
        // The peer's "thumb" URL must serve exactly the thumbnail the app stored under the
        // message's thumb filename.
        assertArrayEquals(Files.readAllBytes(StorageUtility.getInstance().loadFileThumbFromStorage(stored.getFilenameThumb()).toPath()),
                download(x.getValue("thumb")));
    }

    @Test
    public void linkWithItsPreview() throws Exception {
        // A page on the web that the user links to.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/gita.html", exchange -> {
            byte[] page = "<html><head><title>Gita al lago</title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length given to sendResponseHeaders fixes the body size, so exactly these bytes
            // are written before close().
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            String text = "guarda http://127.0.0.1:" + site.getAddress().getPort() + "/gita.html";
            ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
            // Typing the text alone starts the preview fetch; the test waits for the page title on
            // screen before it sends, so the message goes out with its preview.
            assertTrue(StandIns.await(() -> Screens.texts(chat).contains("Gita al lago")));
            chat.findViewById(R.id.sendRelativeLayout).performClick();

            DefaultExtensionElement x = received("preview_url");
            assertEquals("Gita al lago", x.getValue("title"));
            // The "text" field carries the whole typed line, the URL included.
            assertEquals(text, x.getValue("text"));
            assertEquals("Gita al lago", ((PreviewUrlMessage) sent()).getTitle());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            site.stop(0);
        }
    }

    @Test
    public void imageSharedFromAnotherAppThenForwardedReachesTheChosenChat() throws Exception {
        // The chat has a message, so it is listed where the shared picture is sent.
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("ti mando una foto");
        chat.findViewById(R.id.sendRelativeLayout).performClick();
        // Waits until the text is stored as sent, so the conversation has a message before the
        // share starts.
        sent();
        // Another app shares a picture through the host.
        Uri shared = Uri.parse("content://gallery/images/9");
        // registerInputStream answers the app's read of the shared URI with green JPEG bytes.
        shadowOf(chat.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(picture(Bitmap.CompressFormat.JPEG, Color.GREEN)));
        // ACTION_SEND with EXTRA_STREAM and an image type is the share intent; it is aimed at the
        // main screen, which opens the forward screen.
        MainActivity main = Screens.open(MainActivity.class, new Intent(Intent.ACTION_SEND).setClass(chat, MainActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        // The main screen syncs the contact book with the address book, where Bruno is not: he is
        // kept for his chat, but no longer persistent. The user picks the chat once that is done.
        ContactBook book = User.getRegisteredUser().getContactBook();
        assertTrue(StandIns.await(() -> !book.isUpdating() && book.getPersistentContacts().stream().noneMatch(c -> PEER.equals(c.getAccountIdentifier()))));
        ForwardActivity forward = Screens.next(main, ForwardActivity.class);
        ChatActivity target = forwardTo(forward);
        DefaultExtensionElement x = received("image");
        ImageMessage stored = (ImageMessage) sent();
        // Read once and kept, because the forward below must serve the same bytes.
        byte[] file = Files.readAllBytes(StorageUtility.getInstance().loadFileImageFromStorage(stored.getFilename()).toPath());
        assertArrayEquals(file, download(x.getValue("url")));

        // The shared picture, forwarded from its bubble to the same chat.
        RecyclerView list = (RecyclerView) target.findViewById(R.id.chatRecyclerView);
        // The last child of the list is the newest bubble, the shared image; the long press opens
        // the dialog whose forward entry is tapped next.
        Screens.longPress(list.getChildAt(list.getChildCount() - 1));
        Screens.tap(dialog(), target.getString(R.string.modal_forward));
        forwardTo(Screens.next(target, ForwardActivity.class));
        assertArrayEquals(file, download(received("image").getValue("url")));
        // The forwarded message points to the same stored file as the first one.
        assertEquals(stored.getFilename(), ((ImageMessage) sent()).getFilename());
    }

    /** Picks Bruno's chat on the forward screen, confirms, and follows to the chat it opens. */
    private static ChatActivity forwardTo(ForwardActivity forward) {
        Screens.tapRow(forward, R.id.threadsRecyclerView, "Bruno");
        dialog().findViewById(R.id.okBtn).performClick();
        // Runs the work posted by the OK button, so the chat activity has been started before
        // Screens.next looks for it.
        ShadowLooper.idleMainLooper();
        return Screens.next(forward, ChatActivity.class);
    }

    private ChatFragment fragment() {
        // Finds the chat fragment by its tag; the cast fails if a fragment of another type holds
        // that tag.
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
    }

    /** The gallery's answer to the app's query for the picked picture's path. */
    private static BaseCursor gallery(String path) {
        // Only what a path lookup needs is overridden: moveToFirst reports a row, every column
        // index is 0, every string is the path, and close does nothing.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            @Override
            public void close() {
            }
        };
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own runtime class, not
        // inherited ones, and setAccessible opens private fields for reading.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
