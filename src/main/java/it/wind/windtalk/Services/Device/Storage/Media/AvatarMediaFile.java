/*
 * Keeps avatar images under WindTalk/avatars inside the app-private Messages directory.
 * save(String) copies the source with StorageUtility instead of moving it, loadFromPath is a
 * no-op, and create does nothing because getNewFilename returns null.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.content.Context;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Utilities.Application;

import java.io.File;

public class AvatarMediaFile extends AbstractMediaFile {

    private static File path = AbstractMediaFile.getDirectoryFile(Application.getInstance().getDir("Messages", Context.MODE_PRIVATE), "WindTalk/avatars");

    public AvatarMediaFile(String filename) {
        super(filename);
    }

    @Override
    public void loadFromPath(final String path) {

    }

    @Override
    public void save(final String path) {
        try {
            File newFile = new File(this.getPath(), super.getFilename());

            // The gallery is refreshed only when copyFile reports success, and the source file
            // stays in place either way.
            if (StorageUtility.getInstance().copyFile(path, newFile.getAbsolutePath())) {
                Utils.refreshImagesGallery(newFile);
            }

        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }

    }

    @Override
    protected File getPath() {
        // mkdirs also builds the WindTalk level, which the single mkdir in getDirectoryFile cannot
        // create when it is absent.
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
