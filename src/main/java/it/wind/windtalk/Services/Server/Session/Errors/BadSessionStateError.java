package it.wind.windtalk.Services.Server.Session.Errors;

/**
 * Error exception for signaling bug in management of session state
 */
public class BadSessionStateError extends Throwable {
}
