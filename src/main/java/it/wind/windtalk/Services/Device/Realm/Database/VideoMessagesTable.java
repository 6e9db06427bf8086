/*
 * Realm model for a video message, keyed by identifier, that stores a file name, a thumbnail file
 * name, a url string and a thumb string. Its accessors only read and write these fields.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VideoMessagesTable  extends RealmObject {
    /**
     * Realm keeps identifier unique among stored video messages.
     */
    @PrimaryKey
    private int identifier;
    private String filename;
    private String filenameThumb;
    /**
     * Neither url nor thumb has a constant in VideoMessages.
     */
    private String url;
    private String thumb;

    public int getIdentifier() {

        return identifier;
    }

    public void setIdentifier(int identifier) {

        this.identifier = identifier;
    }

    public String getFilename() {

        return filename;
    }

    public void setFilename(String filename) {

        this.filename = filename;
    }

    public String getFilenameThumb() {

        return filenameThumb;
    }

    public void setFilenameThumb(String filenameThumb) {

        this.filenameThumb = filenameThumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
