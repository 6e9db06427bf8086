package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

/**
 * JSON body of the account deletion call: the msisdn as node and the account password as token.
 */
public class DeleteAccountRequestModel {
    private String node;
    private String token;

    public String getNode() {
        return node;
    }
    public void setNode(String node) {
        this.node = node;
    }

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
