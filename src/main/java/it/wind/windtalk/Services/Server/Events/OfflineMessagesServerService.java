/*
 * Declares one operation that loads offline messages for an msisdn and tokenId.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

public interface OfflineMessagesServerService {

    AsyncOperation loadOfflineMessages(String msisdn, String tokenId);
}
