package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

/**
 * Interface that define the methods to notify the events on validity of XMPPChat objects
 */
public interface ChatEventsListener extends RenewableEventsListener<XMPPChat> {
}
