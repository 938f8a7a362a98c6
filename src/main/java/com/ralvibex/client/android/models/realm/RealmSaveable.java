package com.ralvibex.client.android.models.realm;

/**
 * An interface to be implemented by RealmObjects that are saved on the device
 */
public interface RealmSaveable {

    /**
     * ExtrasStash keys cached extras by this value, so entities sharing a uuid share one Extras.
     */
    String getUuid();

    void setUuid(String uuid);

    void removeFromRealm();

}
