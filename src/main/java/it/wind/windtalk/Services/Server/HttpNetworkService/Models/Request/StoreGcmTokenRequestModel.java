package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of the push token call: the msisdn as node, the registration id as token, the push service name and the app version.
 */
public class StoreGcmTokenRequestModel {
    private String node;
    private String token;
    private String service;
    @SerializedName("build_version")
    private String buildVersion;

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

    public String getService() {
        return service;
    }
    public void setService(String service) {
        this.service = service;
    }

    public String getBuildVersion() {
        return buildVersion;
    }
    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
