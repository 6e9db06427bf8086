package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Common reply of the account calls: a textual status ("200", "403", ...), a response text and a body.
 */
public class ServerResponseModel {
    private String status;
    private String response;
    private ServerResponseBodyModel body;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getResponse() {
        return response;
    }
    public void setResponse(String response) {
        this.response = response;
    }

    public ServerResponseBodyModel getBody() {
        return body;
    }
    public void setBody(ServerResponseBodyModel body) {
        this.body = body;
    }
}
