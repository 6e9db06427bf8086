// Stand-in for the emojicon library's EmojiconHandler (not served). The stand-in ships no emoji
// images (the system font draws emoji), so no code point has a drawable: 0.
package github.ankushsachdeva.emojicon;

import android.content.Context;

public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    public static int getEmojiResource(Context context, int codePoint) {
        return 0;
    }
}
