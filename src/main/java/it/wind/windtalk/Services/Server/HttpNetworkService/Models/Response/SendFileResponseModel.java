/*
 * Wraps only the reply body; SendFileHTTPOperation tests this body for null, together with the
 * model, before it passes the model on.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Reply of the uploads.
 */
public class SendFileResponseModel {
    private SendFileBodyResponseModel body;

    public SendFileBodyResponseModel getBody() {
        return body;
    }
    public void setBody(SendFileBodyResponseModel body) {
        this.body = body;
    }
}
