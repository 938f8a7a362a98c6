package com.ralvibex.client.android.models.ui;

/**
 * An interface to represent some thing that can be saved on the device
 */
public interface Saveable {
    /**
     * Pretty printed string that represents the Saveable
     * @return pretty string for Plicker
     */
    String toPrettyString();

    /**
     * Uuid getter for the Saveable
     * @return uuid of the Saveable
     */
    String getUuid();
}
