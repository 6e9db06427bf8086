/*
 * Declares the account-related server calls: registration, authorization, account deletion, IP and
 * strings fetch, push-token storage and user search. Each returns an AsyncOperation instead of
 * doing the call itself.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

import java.util.List;

public interface AccountServerService {

    AsyncOperation createRegistrationOperation(String msisdn);
    /**
     * HttpOperationsFactory names the second argument challenge and returns null when it is null.
     */
    AsyncOperation createAuthorizationOperation(String msisdn, String token);
    AsyncOperation createDeleteAccountOperation(String msisdn, String token);
    AsyncOperation createGetIpOperation();
    AsyncOperation createGetStringsOperation();
    AsyncOperation createStoreGcmTokenOperation(String msisdn, String regId, String version);
    AsyncOperation createUsersSearchOperation(List<String> phoneNumbers);
}
