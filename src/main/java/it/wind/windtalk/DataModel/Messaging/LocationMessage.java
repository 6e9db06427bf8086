/*
 * Holds a shared position as two doubles and a text beside the common Message data. The
 * constructor's latitude and longitude arguments are stored in lat and lng, and every field has
 * both a getter and a setter.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * Shared position (type 1): coordinates and a description.
 */
public class LocationMessage extends Message {

    /* ATTRIBUTES */
    private double lat;
    /**
     * There is no range check, so a latitude outside -90..90 or a longitude outside -180..180 is
     * stored as given.
     */
    private double lng;
    private String text;

    /* CONSTRUCTORS */
    public LocationMessage(Thread thread, Date sendDate, double latitude, double longitude, String text, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.lat = latitude;
        this.lng = longitude;
        this.text = text;
    }

    /* ACCESS */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
