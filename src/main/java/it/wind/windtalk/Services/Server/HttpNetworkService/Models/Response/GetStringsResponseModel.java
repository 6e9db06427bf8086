/*
 * Maps three strings read from JSON: a privacy description, a link label and a link address.
 * SerializedName binds each one to its snake_case key.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import com.google.gson.annotations.SerializedName;

public class GetStringsResponseModel {
    @SerializedName("gamification_privacy_description")
    private String gamificationPrivacyDescription;
    @SerializedName("gamification_privacy_url_name")
    private String gamificationPrivacyUrlName;
    /**
     * The value is kept as a raw String, and nothing here checks that it parses as a URL.
     */
    @SerializedName("gamification_privacy_url")
    private String gamificationPrivacyUrl;

    public String getGamificationPrivacyDescription() {
        return gamificationPrivacyDescription;
    }
    public void setGamificationPrivacyDescription(String gamificationPrivacyDescription) {
        this.gamificationPrivacyDescription = gamificationPrivacyDescription;
    }

    public String getGamificationPrivacyUrlName() {
        return gamificationPrivacyUrlName;
    }
    public void setGamificationPrivacyUrlName(String gamificationPrivacyUrlName) {
        this.gamificationPrivacyUrlName = gamificationPrivacyUrlName;
    }

    public String getGamificationPrivacyUrl() {
        return gamificationPrivacyUrl;
    }
    public void setGamificationPrivacyUrl(String gamificationPrivacyUrl) {
        this.gamificationPrivacyUrl = gamificationPrivacyUrl;
    }
}
