/*
 * Stored Realm record for an audio message, keyed by a unique int and holding a file name and a
 * URL as plain strings.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AudioMessagesTable extends RealmObject{

    /**
     * Unique across AudioMessagesTable rows, and 0 if never set.
     */
    @PrimaryKey
    private int identifier;

    private  String filename;

    private String url;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) { this.identifier = identifier;}

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

}
