/*
 * Maps a JSON object that pairs a location with a viewport, binding each field by its
 * SerializedName annotation to the JSON key of the same name.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import com.google.gson.annotations.SerializedName;

public class GeometryResponseModel {
    @SerializedName("location")
    private LocationResponseModel location;
    /**
     * If the key is absent from the JSON, Gson leaves this field null, and the same holds for
     * location.
     */
    @SerializedName("viewport")
    private ViewportResponseModel viewport;

    public LocationResponseModel getLocation() {
        return location;
    }
    public void setLocation(LocationResponseModel location) {
        this.location = location;
    }

    public ViewportResponseModel getViewport() {
        return viewport;
    }
    public void setViewport(ViewportResponseModel viewport) {
        this.viewport = viewport;
    }
}
