/*
 * Copies the three gamification privacy strings from a server strings response into shared
 * preferences, so later reads see the server's values.
 */
package it.wind.windtalk.Foundations.Utils;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetStringsResponseModel;

public class StringsInit {

    public static void update(GetStringsResponseModel model) {

        // A null model writes nothing, so the previously stored values stay in place.
        if (ErrorManager.check(null != model)) {

            SharedPreferencesUtils.getInstance().setGamificationPrivacyDescription(model.getGamificationPrivacyDescription());
            SharedPreferencesUtils.getInstance().setGamificationPrivacyUrlName(model.getGamificationPrivacyUrlName());
            SharedPreferencesUtils.getInstance().setGamificationPrivacyUrl(model.getGamificationPrivacyUrl());

        } // if

    } // update
}
