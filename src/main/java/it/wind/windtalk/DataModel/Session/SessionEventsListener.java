/*
 * Receives notices when the chat session connects or disconnects.
 */
package it.wind.windtalk.DataModel.Session;

public interface SessionEventsListener {
    void chatConnected();
    void chatDisconnected();
}
