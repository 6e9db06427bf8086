/*
 * Plain mutable record holding a server id, a longitude and latitude pair, text, an expiry date, a
 * duration, a notification id and a contact account identifier. The constructor sets every field,
 * and each field has a matching getter and setter with no checks or derived values.
 */
package it.wind.windtalk.DataModel;

import java.util.Date;

public class Seguimi {

    private String seguimiServerId;

    /**
     * Boxed, so it may be null when no coordinate is known; lat below follows the same rule.
     */
    private Double lng;

    private Double lat;

    private String text;

    private Date expiredDate;

    private Long duration;

    /**
     * Primitive int, so unlike the boxed fields it can never be null.
     */
    private int idNotification;

    private String contactAccountIdentifier;

    /**
     * Arguments run lng before lat, unlike the "lat,lng" string that Shop parses, so callers must
     * pass coordinates in this order.
     */
    public Seguimi(String seguimiServerId, Double lng, Double lat, String text, Date expiredDate, Long duration, int idNotification, String contactAccountIdentifier) {
        this.seguimiServerId = seguimiServerId;
        this.lng = lng;
        this.lat = lat;
        this.text = text;
        this.expiredDate = expiredDate;
        this.duration = duration;
        this.idNotification = idNotification;
        this.contactAccountIdentifier = contactAccountIdentifier;
    }

    public String getSeguimiServerId() {
        return seguimiServerId;
    }

    public void setSeguimiServerId(String seguimiServerId) {
        this.seguimiServerId = seguimiServerId;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public int getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(int idNotification) {
        this.idNotification = idNotification;
    }

    public String getContactAccountIdentifier() {
        return contactAccountIdentifier;
    }

    public void setContactAccountIdentifier(String contactAccountIdentifier) {
        this.contactAccountIdentifier = contactAccountIdentifier;
    }
}
