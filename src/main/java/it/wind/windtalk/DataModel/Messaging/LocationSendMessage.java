package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * One stored background position sent to the location service (type 20). The coordinates stay as
 * the strings they were stored as; date is when the position was taken.
 */
public class LocationSendMessage extends Message {

    /* ATTRIBUTES */
    private String longitude;
    private String latitude;
    private Date date;

    /* CONSTRUCTORS */
    public LocationSendMessage(Thread thread, Date sendDate, String longitude, String latitude, Date date, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.date = date;
    }

    /* ACCESS */
    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public Date getDate() {
        return date;
    }
}
