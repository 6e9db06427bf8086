package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of the authorization call: the msisdn as node and the code received by SMS.
 */
public class AuthorizationRequestModel {
    private String node;
    @SerializedName("challenge_code")
    private String challengeCode;

    public String getNode() {
        return node;
    }
    public void setNode(String node) {
        this.node = node;
    }

    public String getChallengeCode() {
        return challengeCode;
    }
    public void setChallengeCode(String challengeCode) {
        this.challengeCode = challengeCode;
    }
}
