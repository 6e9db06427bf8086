package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

/**
 * JSON body of the registration call: the msisdn to register, as node.
 */
public class RegistrationRequestModel {
    private String node;

    public String getNode() {
        return node;
    }
    public void setNode(String node) {
        this.node = node;
    }
}
