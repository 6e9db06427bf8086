/*
 * Realm model for a link preview row: an int primary key plus title, description, site, image URL,
 * image file name and message text, all stored as strings. Each public getter and setter calls the
 * matching realmGet$ or realmSet$ method of the proxy interface instead of touching the field. On
 * an unmanaged instance those methods just read and write the fields. Once Realm manages the
 * object, its proxy subclass overrides them, so the same calls read and write the database.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.PreviewUrlMessagesTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PreviewUrlMessagesTable extends RealmObject implements PreviewUrlMessagesTableRealmProxyInterface {

    /**
     * Realm keeps this key unique within the table. If it is never set it stays 0, so saving a
     * second row that also keeps the default 0 collides with the first.
     */
    @PrimaryKey
    private int identifier;
    private String title;
    private String description;
    private String site;
    private String imageUrl;
    private String imageFilename;
    private String textMessage;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        this.realmSet$imageUrl(imageUrl);
    }

    public String getImageFilename() {
        return realmGet$imageFilename();
    }

    public void setImageFilename(String imageFilename) {
        this.realmSet$imageFilename(imageFilename);
    }

    public String getSite() {
        return realmGet$site();
    }

    public void setSite(String site) {
        this.realmSet$site(site);
    }

    public String getTextMessage() {
        return realmGet$textMessage();
    }

    public void setTextMessage(String textMessage) {
        this.realmSet$textMessage(textMessage);
    }

    /**
     * These methods only touch the Java fields, and the public accessors above are built on them.
     * For a managed object Realm's proxy subclass replaces them, so any logic added inside them
     * would be bypassed once the object is stored.
     */
    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$imageFilename() {
        return imageFilename;
    }

    @Override
    public String realmGet$site() {
        return site;
    }

    @Override
    public String realmGet$textMessage() {
        return textMessage;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$imageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    @Override
    public void realmSet$site(String site) {
        this.site = site;
    }

    @Override
    public void realmSet$textMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }
}
