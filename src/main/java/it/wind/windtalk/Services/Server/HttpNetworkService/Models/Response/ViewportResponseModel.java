/*
 * Maps a box given by two corners, southwest and northeast, each a nested model. The getters list
 * northeast first, but JSON binding follows the annotated keys, not member order.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import com.google.gson.annotations.SerializedName;

public class ViewportResponseModel {
    @SerializedName("southwest")
    private SouthwestResponseModel southwest;
    @SerializedName("northeast")
    private NortheastResponseModel northeast;

    public NortheastResponseModel getNortheast() {
        return northeast;
    }
    public void setNortheast(NortheastResponseModel northeast) {
        this.northeast = northeast;
    }

    public SouthwestResponseModel getSouthwest() {
        return southwest;
    }
    public void setSouthwest(SouthwestResponseModel southwest) {
        this.southwest = southwest;
    }
}
