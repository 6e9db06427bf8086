package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Reply of the status call: a textual status ("200") and the body with cluster, versions and block flags.
 */
public class GetIpResponseModel {
    private String status;
    private GetIpBodyResponseModel body;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public GetIpBodyResponseModel getBody() {
        return body;
    }
    public void setBody(GetIpBodyResponseModel body) {
        this.body = body;
    }
}
