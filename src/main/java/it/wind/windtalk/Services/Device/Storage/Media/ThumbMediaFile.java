/*
 * Stores thumbnails in WindTalk/thumbs under the app-private Messages directory. Like the avatar
 * files, it ignores loadFromPath, and its null getNewFilename makes create a no-op.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.content.Context;

import it.wind.windtalk.Utilities.Application;

import java.io.File;

public class ThumbMediaFile extends AbstractMediaFile {

    private static File path = AbstractMediaFile.getDirectoryFile(Application.getInstance().getDir("Messages", Context.MODE_PRIVATE), "WindTalk/thumbs");

    public ThumbMediaFile(String filename) {
        super(filename);
    }

    @Override
    public void loadFromPath(final String path) {

    }

    @Override
    protected File getPath() {
        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    @Override
    protected String getNewFilename() {
        return null;
    }

}
