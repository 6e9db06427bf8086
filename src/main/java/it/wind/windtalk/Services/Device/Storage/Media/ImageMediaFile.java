/*
 * Handles JPEG images in WindTalk/images on external storage. create names each new file with a
 * timestamp plus .jpg, and save(Bitmap) encodes a bitmap as JPEG at full quality before refreshing
 * the gallery.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.graphics.Bitmap;
import android.os.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageMediaFile extends AbstractMediaFile {

    /**
     * Unlike the app-private folders, this one is not created at class load. getPath makes it on
     * first use.
     */
    private static File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/images");

    public ImageMediaFile(String filename) {
        super(filename);
    }

    public void save(final Bitmap bitmap) {
        try {
            final File file = new File(super.getFilename());
            final FileOutputStream fos = new FileOutputStream(file);
            // A quality of 100 is the highest JPEG setting that compress accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Utils.refreshImagesGallery(file);
        } catch (Exception exception) {
            ErrorManager.exception(exception);
        }
    }

    protected File getPath() {
        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    protected String getNewFilename() {
        // For example, a timestamp value T produces the file name T.jpg.
        return Utils.getTimestamp() + ".jpg";
    }

}
