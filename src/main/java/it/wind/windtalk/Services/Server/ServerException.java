package it.wind.windtalk.Services.Server;

/**
 * Thrown by the XMPP operations and listeners when the server answers with an error or is in an
 * unexpected state.
 */
public class ServerException extends Exception {
}
