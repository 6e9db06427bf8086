/*
 * Realm model for a row that holds a position, a text, an expiry, a duration and a status under an
 * int primary key. lon and lat are strings, expiredDate is a java.util.Date, duration is a long
 * and status is a string. Public accessors call the realmGet$/realmSet$ methods of the proxy
 * interface. On an unmanaged object those methods read and write the fields; on a managed one
 * Realm's proxy subclass replaces them with database access.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.SeguimiMessagesTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class SeguimiMessagesTable extends RealmObject implements SeguimiMessagesTableRealmProxyInterface {

    /**
     * Primary key, 0 unless set. Rows stored in the same table must carry different values.
     */
    @PrimaryKey
    private int identifier;
    /**
     * Coordinates are kept as strings exactly as given; nothing here parses them or checks their
     * range.
     */
    private String lon;
    private String lat;
    private String text;
    /**
     * On an unmanaged object the same Date reference is kept, so changing that Date afterwards
     * also changes this field. It is null until set.
     */
    private Date expiredDate;
    /**
     * The value is stored unchanged and defaults to 0; nothing here fixes or converts its unit.
     */
    private long duration;
    private String status;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getLon() {
        return realmGet$lon();
    }

    public void setLon(String lon) {
        this.realmSet$lon(lon);
    }

    public String getLat() {
        return realmGet$lat();
    }

    public void setLat(String lat) {
        this.realmSet$lat(lat);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        this.realmSet$text(text);
    }

    public Date getExpiredDate() {
        return realmGet$expiredDate();
    }

    public void setExpiredDate(Date expiredDate) {
        this.realmSet$expiredDate(expiredDate);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        this.realmSet$duration(duration);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        this.realmSet$status(status);
    }

    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$lon() {
        return lon;
    }

    @Override
    public String realmGet$lat() {
        return lat;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public Date realmGet$expiredDate() {
        return expiredDate;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$lon(String lon) {
        this.lon = lon;
    }

    @Override
    public void realmSet$lat(String lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$expiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }
}
