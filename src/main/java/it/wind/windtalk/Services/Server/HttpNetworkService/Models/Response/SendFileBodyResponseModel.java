package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Body of SendFileResponseModel: the URL of the uploaded file and of its thumbnail.
 */
public class SendFileBodyResponseModel {
    private String url;
    private String thumb;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
