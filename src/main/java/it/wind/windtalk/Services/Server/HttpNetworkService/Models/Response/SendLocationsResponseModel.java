/*
 * Holds only a boolean flag; a reply that omits it leaves the primitive at false, the same as an
 * explicit false.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Reply of the locations upload.
 */
public class SendLocationsResponseModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
}
