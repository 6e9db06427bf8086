/*
 * Places invoice files in WindTalk/invoices on external storage and creates that folder on the
 * first getPath call. getNewFilename returns null, so create does nothing, and files are handled
 * by the name given to the constructor.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

import android.os.Environment;

import java.io.File;

public class InvoiceMediaFile extends AbstractMediaFile {

    private static File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/invoices");

    public InvoiceMediaFile(String filename) {
        super(filename);
    }

    protected File getPath() {
        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    protected String getNewFilename() {
        return null;
    }

}
