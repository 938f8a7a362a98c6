package com.ralvibex.client.android.models.stash;

import com.ralvibex.client.android.models.realm.RealmSaveable;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to map uuids to singular instances of relating extras.
 */
public class ExtrasStash {

    /**
     * An interface to represent "extras". Essentially any basic objects that hold relevant data
     * such that data can be cached when re-rendering a view.
     */
    public interface Extras{}

    /**
     * Factory that builds "Extras" objects. Called to handle the logic of constructing extras
     */
    public interface ExtrasFactory
    {
        /**
         * Builds an "Extras" object
         * @return instance of Extras
         */
        Extras build();
    }

    /** Map of uuid to Extras */
    private static final Map<String, Extras> stash = new HashMap<>();

    /**
     * Gets Extras for an entity by looking in the map and building a new one if it does not exist
     * @param entity that the Extras should be built for or retrieved
     * @param factory for the entity's Extras
     * @return an instance of Extras
     */
    public static synchronized Extras getExtrasForEntity(RealmSaveable entity, ExtrasFactory factory)
    {
        // Attempt to retrieve the extras from the mapping
        Extras extras = stash.get(entity.getUuid());
        // If it doesn't exist...
        if (extras == null)
        {
            // Build an extras for the entity
            extras = factory.build();
            // Put it into the stash
            stash.put(entity.getUuid(), extras);
        }
        // Return the built or retrieved extras
        return extras;
    }
}
