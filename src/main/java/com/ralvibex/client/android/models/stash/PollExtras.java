package com.ralvibex.client.android.models.stash;

import com.ralvibex.client.android.models.SnapshotQuestion;
import com.ralvibex.client.android.models.realm.RealmPoll;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * An implementation of Extras for Polls. Used for the purpose of caching Poll snapshots,
 * keeping state on poll response syncing, and tracking cards to patch
 */
public class PollExtras extends SyncableExtras {
    /**
     * Question snapshot for the Poll
     */
    private SnapshotQuestion snapshot = null;
    /**
     * lock for snapshot
     */
    private final Object snapshotLock = new Object();

    /**
     * Flag that keeps track of if responses are currently being synced
     */
    private boolean syncResponsesPending = false;

    /**
     * Lock for syncResponsesPending
     */
    private final Object syncResponsesLock = new Object();

    /**
     * Set of card numbers to patch
     */
    public Set<Integer> cardsToPatch = new ConcurrentSkipListSet<>();

    /**
     * A method to cheaply pull the snapshot from this Extras object
     *
     * @param poll Poll that the snapshot is being pulled for
     * @return a snapshot constructed from the poll's snapshot json
     */
    public SnapshotQuestion getSnapshot(RealmPoll poll) {
        // The snapshot is parsed from the poll's JSON once and reused until nullifySnapshot; with
        // null JSON this returns null and parsing is retried on the next call.
        synchronized (snapshotLock) {
            if (this.snapshot == null && poll.getSnapshotJSON() != null) {
                this.snapshot = SnapshotQuestion.buildFromJSONString(poll.getSnapshotJSON());
            }
            return this.snapshot;
        }
    }

    /**
     * Method that sets the snapshot in the Extras object to null (inside snapshotLock)
     */
    public synchronized void nullifySnapshot() {
        // Clearing makes the next getSnapshot rebuild from the poll's current snapshot JSON.
        synchronized (snapshotLock) {
            this.snapshot = null;
        }
    }

    /**
     * Method that is meant to be used to acquire the "lock" for syncing responses.
     *
     * @return true if the lock was acquired, false if it is already held
     */
    public Boolean acquireSyncResponsesLock() {
        // Test and set happen under one lock, so at most one caller gets true until
        // releaseSyncResponsesLock runs.
        synchronized (syncResponsesLock) {
            Boolean retBool;
            if (syncResponsesPending) {
                retBool = false;
            } else {
                syncResponsesPending = true;
                retBool = true;
            }
            return retBool;
        }
    }

    /**
     * Every caller that got true must call this when finished, or later acquires keep returning
     * false.
     */
    public void releaseSyncResponsesLock() {
        synchronized (syncResponsesLock) {
            syncResponsesPending = false;
        }
    }
}
