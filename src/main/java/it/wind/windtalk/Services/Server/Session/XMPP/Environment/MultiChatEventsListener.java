package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

/**
 * Interface that define the methods to notify the events on validity of XMPPMultiChat objects
 */
public interface MultiChatEventsListener extends RenewableEventsListener<XMPPMultiChat> {
}
