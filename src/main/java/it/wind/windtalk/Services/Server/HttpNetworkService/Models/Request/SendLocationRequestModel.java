/*
 * Holds one position for upload as six text fields with plain getters and setters and no checks,
 * so any field that is never set stays null when the model is serialized.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

/**
 * One stored position to upload. Every value travels as a string; date is the epoch time in milliseconds.
 */
public class SendLocationRequestModel {
    /**
     * Coordinates are text, so the caller fixes their format, such as the number of decimals,
     * before setting them.
     */
    private String latitude;
    private String longitude;
    private String date;
    private String msisdn;
    /**
     * App type and version travel with every position, alongside the msisdn.
     */
    private String appType;
    private String appVersion;

    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getMsisdn() {
        return msisdn;
    }
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAppType() {
        return appType;
    }
    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
