/*
 * Stored Realm record for an image message, with a unique int key, a file name and URL, two
 * separate thumbnail strings and a caption. Accessors copy values in and out without checks, and
 * on managed instances the setters need a write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ImageMessagesTable  extends RealmObject {

    @PrimaryKey
    private int identifier;

    private String filename;


    private String url;

    /**
     * thumb and filenameThumb are separate fields, so setting one leaves the other unchanged.
     */
    private String thumb;


    private String filenameThumb;

    private String caption;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilenameThumb() {
        return filenameThumb;
    }

    public void setFilenameThumb(String filenameThumb) {
        this.filenameThumb = filenameThumb;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
