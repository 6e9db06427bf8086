/*
 * Realm model for a stored position: a String key, longitude and latitude as text, and a Date.
 * Unlike the int keys of the other tables in this package, the key here is a String, so lookups by
 * identifier use string equality. Each public accessor calls the matching realmGet$/realmSet$
 * method. A managed proxy can thus read and write the stored row, while an unmanaged instance
 * keeps plain field values.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.LocationTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class LocationTable extends RealmObject implements LocationTableRealmProxyInterface {
    /**
     * String primary key: two rows cannot share the same text, and "1" and "01" count as different
     * keys.
     */
    @PrimaryKey
    private String identifier;
    private String longitude;
    private String latitude;
    /**
     * On an unmanaged instance realmSet$date keeps the caller's Date object itself, so mutating
     * that object later changes this field as well.
     */
    private Date date;

    public String getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(String identifier) {
        realmSet$identifier(identifier);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }


    /**
     * These overrides are the only code that touches the fields; the public getters and setters
     * above go through them.
     */
    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$identifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }
}
