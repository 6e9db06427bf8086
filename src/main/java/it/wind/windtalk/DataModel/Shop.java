/*
 * Describes one shop parsed from JSON: its coordinate string becomes an android Location, and
 * ShopsWind writes the shop's distance from the device before sorting. Ordering puts shops held in
 * the favourites set of SharedPreferencesUtils first, then sorts by ascending distance, and
 * getDistanceString turns the same distance into a label.
 */
package it.wind.windtalk.DataModel;

import android.location.Location;

import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Class that contains data about shops presence in Wind Talk app
 */

public class Shop implements Serializable, Comparable {

    /**
     * JSON field names that ShopsWind.setShopsList reads from each shop entry.
     */
    public static String ACCOUNTIDENTIFIER = "accountIdentifier";
    public static String NAME = "name";
    public static String ADDRESS = "address";
    public static String INFO = "info";
    public static String LOCATION = "location";
    public static String PHONE = "phone";
    public static String IMAGES = "images";

    /**
     * distance in meters of this shop from the last known location
     */
    float distance;

    /**
     * if this shop is selected like favorite
     */
    boolean favorite;

    /**
     * Key of the shop in the ShopsWind map and in the stored favourites set.
     */
    String accountIdentifier;

    String name;

    String address;

    String info;

    Location location;

    String phone;

    ArrayList<String> images;

    /**
     * location must read "lat,lng", e.g. "45.46,9.19" gives latitude 45.46 and longitude 9.19; a
     * string without a comma throws ArrayIndexOutOfBoundsException and a non-number throws
     * NumberFormatException.
     */
    public Shop(String accountIdentifier, String name, String address, String info, String location, String phone, ArrayList<String> images) {

        this.accountIdentifier = accountIdentifier;
        this.name = name;
        this.address = address;
        this.info = info;
        String [] latLong = location.split(",");
        this.location = new Location("");
        this.location.setLatitude(Double.parseDouble(latLong[0]));
        this.location.setLongitude(Double.parseDouble(latLong[1]));
        this.phone = phone;
        this.images = images;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Same "lat,lng" parsing as the constructor, replacing the Location object rather than
     * changing the old one.
     */
    public void setLocation(String location) {
        String [] latLong = location.split(",");
        this.location = new Location("");
        this.location.setLatitude(Double.parseDouble(latLong[0]));
        this.location.setLongitude(Double.parseDouble(latLong[1]));
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) { this.distance = distance; }

    public String getDistanceString() {
        String infoDistance;

        // A negative distance means no known device position (ShopsWind stores -1), so the label
        // is empty.
        if (distance < 0) {
            infoDistance = "";
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            // CEILING rounds the kilometre value up: 1234 m gives 1.234, shown as "1.3 km"; the
            // decimal separator follows the default locale.
            df.setRoundingMode(RoundingMode.CEILING);
            if (distance >= 1000) {
                infoDistance = df.format(distance / 1000) + " km";
            } else {
                // Below 1000 m the value is rounded to whole metres, e.g. 456.6 gives "457 m".
                infoDistance = Math.round(distance) + " m";
            }
        }
        return infoDistance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public boolean isFavorite() {

        // Answers from the stored favourites set rather than the favorite field, so the result
        // follows SharedPreferencesUtils.
        return SharedPreferencesUtils.getInstance().isShopFavourites(accountIdentifier);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * A favourite sorts before a non-favourite; otherwise the smaller distance comes first, e.g.
     * for two non-favourites at 300 m and 800 m the 300 m shop gets -1. Shops with no known
     * position both hold -1 and compare equal. A non-Shop argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {

        int value = -1;

        Shop shopAnotherContact = (Shop) another;

        if (isFavorite() && !shopAnotherContact.isFavorite()) {
            value = -1;
        } else if (!isFavorite() && shopAnotherContact.isFavorite()) {
            value = 1;
        } else if (getDistance() > shopAnotherContact.getDistance()) {
            value = 1;
        } else if (getDistance() < shopAnotherContact.getDistance()) {
            value = -1;
        } else {
            value = 0;
        }

        return value;
    }
}
