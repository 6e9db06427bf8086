/*
 * Stores audio in an Audio folder under the app-private Messages directory. Because getNewFilename
 * returns null, create does nothing, and files are handled by their given name.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.content.Context;

import it.wind.windtalk.Utilities.Application;

import java.io.File;

public class AudioMediaFile extends AbstractMediaFile {

    /**
     * This is built once at class load, so Application.getInstance() must already be available
     * when the class is first used.
     */
    private static File path = AbstractMediaFile.getDirectoryFile(Application.getInstance().getDir("Messages", Context.MODE_PRIVATE), "Audio");

    public AudioMediaFile(String filename) {
        super(filename);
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
