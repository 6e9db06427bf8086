/*
 * Manages MP4 videos in WindTalk/videos on external storage. create names each new file with a
 * timestamp followed by .mp4, while load, save and delete use the constructor's filename.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.os.Environment;

import it.wind.windtalk.Foundations.Utils.Utils;

import java.io.File;

public class VideoMediaFile extends AbstractMediaFile {

    /**
     * The folder is not made at class load. getPath creates it, with any missing parents, on
     * demand.
     */
    private static File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/videos");

    public VideoMediaFile(String filename) {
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
        return Utils.getTimestamp() + ".mp4";
    }

}
