package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * "Seguimi" (follow me) message (type 12): the sender's position shared for a duration. status is
 * NEW while it runs, STOP or EXPIRED once it ended; expiredDate is when it ends.
 */
public class SeguimiMessage extends Message {

    /* ATTRIBUTES */
    private double lat;
    private double lng;
    private String text;
    private long duration;
    private String status;
    private Date expiredDate;
    /**
     * Id of the notification shown while the position is shared; not a constructor argument.
     */
    private int idNotification;

    /* CONSTRUCTORS */
    public SeguimiMessage(Thread thread, Date sendDate, double latitude, double longitude, String text, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId, long duration, String statusSeguimi, Date expiredDate) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.lat = latitude;
        this.lng = longitude;
        this.text = text;
        this.duration = duration;
        this.status = statusSeguimi;
        this.expiredDate = expiredDate;
    }

    /* ACCESS */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getText() {
        return text;
    }

    public long getDuration() {
        return duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(int idNotification) {
        this.idNotification = idNotification;
    }
}
