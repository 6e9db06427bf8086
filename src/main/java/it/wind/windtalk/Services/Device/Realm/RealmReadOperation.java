package it.wind.windtalk.Services.Device.Realm;

/**
 * Reads without a transaction. T is the type of the value the operation returns.
 */
public abstract class RealmReadOperation<T> extends RealmOperation<T> {

    @Override
    boolean isWrite() {
        return false;
    }
}
