package it.wind.windtalk.UI.View;

import android.graphics.Path;

/**
 * The area of the golden ticket that must be scratched, added by the caller in the coordinates of
 * an image of the given size.
 */
public class CustomScratchPath extends Path {

    public CustomScratchPath(float width, float height) {
        super();
    }
}
