/*
 * Declares operations that send contact-book adds, updates and deletions, and friendship additions
 * or removals, to the server as String-keyed maps wrapped in AsyncOperations.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

import java.util.HashMap;
import java.util.List;

public interface ContactBookUpdateService {

    AsyncOperation createContactBookUpdateService(List<HashMap<String, Object>> addMapList, List<HashMap<String, Object>> updateMapList, List<HashMap<String, Object>> deleteMapList);

    AsyncOperation createContactUpdateService(HashMap<String, Object> addMap);

    AsyncOperation createUserFriendshipAdd(HashMap<String, Object> userFriendship);

    AsyncOperation createUserFriendshipRemove(HashMap<String, Object> userFriendship);
}
