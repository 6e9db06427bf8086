/*
 * Declares operations that load or update the user profile and check the msisdn type, each
 * returned as an AsyncOperation.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

public interface USerProfileManagementServerService {

    AsyncOperation createUserProfileLoadOperation(String msisdn, String tokenId);
    AsyncOperation createUserProfileUpdateOperation(String msisdn, String apperanceVisibility, String statusMessage, boolean featuresEnabled);
    AsyncOperation checkMsisdnTypeOperation();
}
