/*
 * Defines the app's checked exception, with the four usual constructors, each passing its message
 * and cause straight to Exception.
 */
package it.wind.windtalk.Application.Errors;

public class WindTalkException extends Exception {
    public WindTalkException() { super(); }
    public WindTalkException(String msg) { super(msg); }
    public WindTalkException(String msg, Throwable c) { super(msg, c); }
    public WindTalkException(Throwable c) { super(c); }
}
