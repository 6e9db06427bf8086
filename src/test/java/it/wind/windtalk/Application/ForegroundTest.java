package it.wind.windtalk.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app is in the background while none of its activities is started; the listeners (the
 * Application's resume/pause events, the audio player) hear each change once.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void listenersHearTheFirstStartAndTheLastStop() {
        // Registered by the app itself when it starts.
        Foreground foreground = Foreground.get();
        final List<String> events = new ArrayList<>();
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                events.add("foreground");
            }

            @Override
            public void onBecameBackground() {
                events.add("background");
            }
        });
        // Like the audio player: told once, then it removes itself while being told.
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
            }

            @Override
            public void onBecameBackground() {
                events.add("once");
                Foreground.get().removeListener(this);
            }
        });
        assertTrue(foreground.isBackground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(foreground.isBackground());
        first.pause().stop();
        assertEquals(Arrays.asList("foreground"), events);

        // A rotation recreates the activity: not a trip to the background.
        Configuration landscape = new Configuration(second.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        second.configurationChange(landscape);
        assertFalse(foreground.isBackground());
        assertEquals(Arrays.asList("foreground"), events);

        second.pause().stop();
        assertTrue(foreground.isBackground());
        first.restart().resume();
        first.pause().stop();
        assertEquals(Arrays.asList("foreground", "background", "once", "foreground", "background"), events);
    }
}
