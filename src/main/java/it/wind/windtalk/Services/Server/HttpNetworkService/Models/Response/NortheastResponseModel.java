/*
 * Holds the north-east corner's latitude and longitude as doubles; either one left unset reads as
 * 0.0, the primitive default, never null.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * North-east corner of a place viewport.
 */
public class NortheastResponseModel {
    private double lat;
    private double lng;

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
}
