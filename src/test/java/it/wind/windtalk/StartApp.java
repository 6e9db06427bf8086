package it.wind.windtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.RestServer;
import standin.XmppServer;

/**
 * The app's start under Robolectric (not a test: its name matches no surefire pattern, so a plain
 * "mvn test" skips it). Run: mvn -q test -Dtest=StartApp
 * Starts the stand-in servers (REST on 443 and 80, XMPP on 5223, state in target/standin-state)
 * unless they already run, takes the launcher activity from the package manager as Android does,
 * follows the activity it hands on to when it finishes at once, prints the texts on screen and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startServers(new File(System.getProperty("standin.state", "target/standin-state")));

        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        if (launcher == null)
            throw new IllegalStateException("no launcher activity in the manifest");
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity activity = null;
        for (int hops = 0; intent != null && hops < 5; hops++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            activity = controller.get();
            // As on Android, an activity that finishes in onCreate is not started: the one it
            // started comes next.
            if (activity.isFinishing()) {
                intent = shadowOf(activity).getNextStartedActivity();
                continue;
            }
            controller.start().postCreate(null).resume().visible();
            settle();
            intent = null;
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        }
        File png = new File("target/screenshot.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** The stand-ins, in this JVM, unless something already listens on their ports. */
    private static void startServers(File state) throws Exception {
        System.setProperty("standin.state", state.getPath());
        try {
            RestServer.main(new String[0]);
        } catch (BindException e) {
            System.out.println("REST stand-in: ports 443/80 in use, taken as already running");
        }
        try {
            XmppServer.start(5223, state);
            System.out.println("XMPP stand-in on 127.0.0.1:5223");
        } catch (BindException e) {
            System.out.println("XMPP stand-in: port 5223 in use, taken as already running");
        }
    }

    /** Runs what the main thread has queued while background work (network) completes. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
            else if (hint != null && hint.length() > 0)
                System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
