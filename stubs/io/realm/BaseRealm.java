// Stand-in for Realm's io.realm.BaseRealm (Realm is not served): what Realm and DynamicRealm share,
// i.e. the open store, its file and the write transaction. Commit writes the whole store to the
// file; cancel goes back to the state of the last commit.
package io.realm;

import io.realm.internal.ImplicitTransaction;

public abstract class BaseRealm {

    final long threadId;
    final RealmConfiguration configuration;
    ImplicitTransaction store;
    private byte[] committed;
    private boolean inTransaction;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration, ImplicitTransaction store) {
        this.threadId = Thread.currentThread().getId();
        this.configuration = configuration;
        this.store = store;
        this.committed = store.toBytes();
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Only the closed flag is checked here, while Realm also throws IllegalStateException when an
     * instance is used from a thread other than the one that opened it.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        beforeCommit();
        committed = store.toBytes();
        ImplicitTransaction.write(configuration.getFile(), committed);
        inTransaction = false;
    }

    public void cancelTransaction() {
        checkInTransaction();
        ImplicitTransaction previous = store;
        store = ImplicitTransaction.fromBytes(committed, getPath());
        afterReload(previous);
        inTransaction = false;
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("The Realm is not in a write transaction.");
        }
    }

    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    void beforeCommit() {
    }

    void afterReload(ImplicitTransaction previous) {
    }
}
