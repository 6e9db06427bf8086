package it.wind.windtalk.Services.Device.Realm;

/**
 * Writes inside a transaction. The objects it adds to the context list are saved when it returns
 * true.
 */
public abstract class RealmWriteOperation extends RealmOperation<Object> {
}
