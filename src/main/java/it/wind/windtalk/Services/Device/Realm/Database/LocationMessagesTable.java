/*
 * Realm model for a location message: an int key, latitude and longitude as strings, and a text
 * string. The public accessors delegate to realmGet$/realmSet$ so that a managed proxy can serve
 * the stored row. Because coordinates are strings, callers must parse them before doing
 * arithmetic. A null or non-numeric value is stored without complaint and only fails at that
 * parse.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.LocationMessagesTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LocationMessagesTable extends RealmObject implements LocationMessagesTableRealmProxyInterface {
    /**
     * Unique int key for each location message; a plain insert with a duplicate value fails.
     */
    @PrimaryKey
    private int identifier;
    /**
     * Both coordinates are text, so a query on them matches exact strings: "45.0" does not equal
     * "45".
     */
    private String lng;
    private String lat;
    private String text;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public String getLng() {
        return realmGet$lng();
    }

    public void setLng(String lng) {
        realmSet$lng(lng);
    }

    public String getLat() {
        return realmGet$lat();
    }

    public void setLat(String lat) {
        realmSet$lat(lat);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }


    /**
     * The overrides only read or write the fields; getLat, getLng and the rest call them so a
     * managed proxy's stored values are used when present.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$lat() {
        return lat;
    }

    @Override
    public String realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$lat(String lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(String lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
