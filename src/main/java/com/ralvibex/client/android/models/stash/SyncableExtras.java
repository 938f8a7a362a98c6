package com.ralvibex.client.android.models.stash;

/**
 * A basic implementation of Extras that is meant to be used for RealmSyncables. This class holds
 * flag variables for whether or not the RealmSyncable is currently being synced or if it is being
 * posted to the server, and provides "locking" mechanisms for these flags.
 */
public class SyncableExtras extends SaveableExtras {
    /**
     * Keeps track of if a post is pending (basically to act as a mutex)
     */
    private boolean posting = false;
    /**
     * Lock for posting flag
     */
    private final Object postingLock = new Object();

    /**
     * Keeps track of if a sync object call is pending
     */
    public boolean syncing = false;

    /**
     * Method that is meant to be used to acquire the "lock" for posting data.
     *
     * @return true if the lock was acquired, false if it is already held
     */
    public Boolean acquirePostingLock() {
        // Check and set happen under postingLock, so two callers can never both get true.
        synchronized (postingLock) {
            Boolean retBool;
            if (posting) {
                retBool = false;
            } else {
                posting = true;
                retBool = true;
            }
            return retBool;
        }
    }

    /**
     * Meant to be used to release locks when the currently pending action has been completed
     */
    public void releasePostingLock() {
        // Must follow every successful acquirePostingLock; otherwise posting stays true and every
        // later acquire returns false.
        synchronized (postingLock) {
            posting = false;
        }
    }
}
