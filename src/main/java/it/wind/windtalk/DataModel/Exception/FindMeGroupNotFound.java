/*
 * Checked exception with four constructors that only forward an optional detail message and cause
 * to Exception, so callers must catch or declare it.
 */
package it.wind.windtalk.DataModel.Exception;

/**
 * Classe che rappresenta l'eccezione per findme Group
 */
public class FindMeGroupNotFound  extends Exception{

    public FindMeGroupNotFound() {
    }

    public FindMeGroupNotFound(String detailMessage) {
        super(detailMessage);
    }

    public FindMeGroupNotFound(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FindMeGroupNotFound(Throwable throwable) {
        super(throwable);
    }
}
