package it.wind.windtalk.Services.Server.Attachment;

import android.util.Base64;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base class for writing a downloaded attachment to a local file. The downloading flag gates every
 * write and cancel. Subclasses supply onDownloadStarted and onDownloadCanceled.
 */
public abstract class AttachmentDownloader {

    /**
     * Listener for receiving download notifications.
     */
    public interface EventsListener {

        /**
         * Called when receiving confirmation that download has completed.
         */
        void onDownloadCompleted();

        /**
         * Called when receiving download progress.
         *
         * @param downloaded  Downloaded data quantity.
         * @param contentSize Expected total content size.
         */
        void onDownloadProgress(int downloaded, int contentSize);

        /**
         * Called when a download fatal error has occurred.
         */
        void onDownloadFailed();

    }

    /**
     * Shared no-op listener, so code that notifies listener never has to check for null.
     */
    private EventsListener nullListener = new EventsListener() {

        @Override
        public void onDownloadProgress(int downloaded, int contentSize) {
            // NOOP
        }

        @Override
        public void onDownloadCompleted() {
            // NOOP
        }

        @Override
        public void onDownloadFailed() {
            // NOOP
        }

    };

    /**
     * Starts as nullListener, and setListener(null) puts it back, so this field is never null.
     */
    private EventsListener listener = nullListener;

    private boolean downloading = false;
    private FileOutputStream outputStream = null;

    private String filename = null;
    private String filenameThumb = null;


    /**
     * Creates a new attachment downloader worker.
     *
     * @param filename        Filename where to write content.
     * @param filenameThumb Thumbanil filename.
     */
    public AttachmentDownloader(String filename, String filenameThumb) {
        // When filename is null the check fails and both names stay null, including a non-null
        // thumbnail name.
        if (ErrorManager.check(filename != null)) {
            this.filename = filename;
            this.filenameThumb = filenameThumb;
        }
    }

    /**
     * Starts a new download.
     *
     * @throws FileNotFoundException Thrown in case of errors opening the local file.
     */
    public void startDownload() throws FileNotFoundException {
        // A call while a download is already running does nothing, so onDownloadStarted runs once
        // per start.
        if (!downloading) {
            this.downloading = true;
            onDownloadStarted();
        }
    }

    /**
     * Cancels an ongoing download.
     *
     * @throws IOException Thrown in case of IO errors.
     */
    public void cancelDownload() throws IOException {
        // Cancelling with no download running goes to ErrorManager and leaves the state as it is.
        if (!downloading) {
            ErrorManager.exception(new IllegalStateException());
        } else {
            finalizeDownload();
            this.downloading = false;
            onDownloadCanceled();
        }
    }

    /**
     * Writes a base 64 encoded chunk to local file.
     *
     * @param base64 base 64 encoded chunk content.
     * @throws IOException Thrown in case of IO errors on file.
     */
    protected void writeBase64Chunk(String base64) throws IOException {
        if (ErrorManager.check(base64 != null)) {
            // A null chunk is skipped. Decoding uses Base64.DEFAULT, and Android's decoder throws
            // IllegalArgumentException on malformed input.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            writeChunk(data);
        }
    }

    /**
     * Writes a decoded chunk to local file.
     *
     * @param data Chunk to write.
     * @throws IOException Thrown in case of IO errors on file.
     */
    protected void writeChunk(byte[] data) throws IOException {
        // Chunks that arrive outside a download go to ErrorManager and are not written.
        if (!downloading) {
            ErrorManager.exception(new IllegalStateException());
        } else {
            if (outputStream == null) {
                outputStream = new FileOutputStream(filename);
            }
            outputStream.write(data, 0, data.length);
        }
    }

    /**
     * Finalizes download; reports an error if no download is in progress.
     *
     * @throws IOException Thrown in case of IO errors.
     */
    protected void finalizeDownload() throws IOException {
        // This base version reports a call made while no download is running, and otherwise
        // closes the local file.
        if (!downloading) {
            ErrorManager.exception(new IllegalStateException());
        } else if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
    }

    /**
     * Sets listener for events notification.
     *
     * @param listener Evets listener.
     */
    public void setListener(EventsListener listener) {
        // Passing null resets to the no-op listener instead of storing null.
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = nullListener;
        }
    }

    /**
     * Gets current events listener.
     * @return Current events listener.
     */
    public EventsListener getEventsListener() {
        return listener;
    }

    /**
     * Gets local filename.
     * @return Local filename.
     */
    public String getFilename() {
        return filename;
    }

    public String getFilenameThumb() {
        return filenameThumb;
    }


    protected abstract void onDownloadStarted();

    protected abstract void onDownloadCanceled();

}
