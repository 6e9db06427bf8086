package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Reply of the attachment request: the URL the attachment is downloaded from.
 */
public class AttachmentResponseModel {
    private String url;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
