package it.wind.windtalk.Services.Device.Realm;

/**
 * Deletes inside a transaction. The operation calls setDelete(true) on the context itself, so the
 * objects it adds afterwards are deleted when it returns true.
 */
public abstract class RealmDeleteOperation extends RealmOperation<Object> {
}
