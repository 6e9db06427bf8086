package it.wind.windtalk.Services.Device.Realm;

/**
 * What executeSync reports: whether the operation completed (execute returned true and its
 * transaction was committed) and the value it returned, null when it set none.
 */
public class RealmOperationResult<T> {

    private final boolean completed;

    private final T result;

    RealmOperationResult(boolean completed, T result) {

        this.completed = completed;
        this.result = result;
    }

    public boolean completed() {

        return completed;
    }

    public T getResult() {

        return result;
    }

    /**
     * The returned value as an int, or -1 when it is not a number.
     */
    public int toInt() {

        return result instanceof Number ? ((Number) result).intValue() : -1;
    }

    /**
     * The returned value when the operation set a Boolean (an answer such as "exists"), otherwise
     * whether it completed.
     */
    public boolean toBoolean() {

        return result instanceof Boolean ? (Boolean) result : completed;
    }
}
