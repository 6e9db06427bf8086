/*
 * Acts as the base for media files kept on device storage. A subclass supplies the folder through
 * getPath and, for brand-new files, a generated name through getNewFilename. This class builds the
 * File and creates, loads, moves, writes or deletes it. The constructor's filename drives load,
 * delete and both save methods, while create uses getNewFilename instead. The file field, read
 * through getFile, is set by create, load or loadFromPath, and failures are caught and passed to
 * ErrorManager rather than thrown.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.os.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;

import java.io.File;

public abstract class AbstractMediaFile {

    /**
     * Stays null until create, load or loadFromPath sets it, and load resets it to null when the
     * file is missing or empty.
     */
    private File file = null;
    private String filename = null;

    public AbstractMediaFile(String filename) {
        // The name is stored only when ErrorManager.check accepts the non-null test. Otherwise
        // filename stays null.
        if (ErrorManager.check(filename != null)) {
            this.filename = filename;
        }
    }

    protected static File getDirectoryFile(File parentPath, String path) {
        File file = new File(parentPath, path);
        // mkdir creates only the last level and its result is ignored. A nested child such as
        // WindTalk/avatars is therefore not made here if its parent is absent, which is why the
        // subclasses' getPath calls mkdirs.
        file.mkdir();
        return file;
    }

    public static File getExternalAppDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk");
    }

    abstract protected File getPath();

    abstract protected String getNewFilename();

    /**
     * Does nothing when getNewFilename returns null. The created file gets the new name, not the
     * constructor's filename.
     */
    public void create() {
        final String filename = this.getNewFilename();
        final File path = this.getPath();

        if (filename != null) {
            this.file = new File(path.getAbsolutePath(), filename);

            try {
                // createNewFile leaves an existing file untouched, and it throws if the folder is
                // missing, so getPath creates the folder before this call.
                this.file.createNewFile();
            } catch (Exception exception) {
                ErrorManager.exception(exception);
            }
        }
    }

    public void load() {
        try {
            // With a null filename, the File constructor throws NullPointerException. That
            // exception is caught here, and the file field keeps its prior value.
            this.file = new File(this.getPath(), this.filename);
        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }

        // Missing or empty files are treated as not loaded
        if (this.file != null) {
            if (!this.file.exists() || this.file.length() == 0) {
                this.file = null;
            }
        }
    }

    public void loadFromPath(final String path) {
        try {
            // Unlike load, this makes no existence or length check.
            this.file = new File(path);
        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }
    }

    public void delete() {
        try {
            // Targets the constructor's filename inside getPath, not the file field. A file made
            // by create or loadFromPath under another name is left alone.
            final File fileToDelete = new File(this.getPath(), filename);
            fileToDelete.delete();
        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }
    }

    public void save(final String path) {
        try {
            // Moves the file at path into getPath under the stored filename. When nothing exists
            // at path, the gallery is still refreshed for the target.
            File originalMediaFile = new File(path);
            final File newFile = new File(this.getPath(), filename);

            if (originalMediaFile.exists()) {
                originalMediaFile.renameTo(newFile);
            }

            Utils.refreshImagesGallery(newFile);

        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }
    }

    public void save(final byte[] bytes, final boolean downsampling) {
        try {
            final File newFile = new File(this.getPath(), filename);
            // The downsampling flag chooses between the compressed and the plain UtilsAvatar
            // writer for the same target file.
            if (downsampling) {
                UtilsAvatar.writeByteArrayToFileCompressed(bytes, newFile);
            } else {
                UtilsAvatar.writeByteArrayToFile(bytes, newFile);
            }
            Utils.refreshImagesGallery(newFile);
        } catch (Exception exception) {
            Logger.hardLong(exception.getMessage());
            ErrorManager.exception(exception);
        }
    }

    public File getFile() {
        return this.file;
    }

    protected String getFilename() {
        return this.filename;
    }

}
