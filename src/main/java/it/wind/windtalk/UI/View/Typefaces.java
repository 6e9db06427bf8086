package it.wind.windtalk.UI.View;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts shipped in the app's assets by file name (e.g. "Roboto-Bold.ttf"), each once.
 */
public final class Typefaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    private Typefaces() {
    }

    public static Typeface get(Context context, String name) {
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
