/*
 * Holds the current value of every Parameter.Definition in memory and mirrors it into the default
 * SharedPreferences so values survive restarts. On first use it builds one Parameter per
 * definition carrying its default, then overlays any value saved under the matching preference
 * key. Updates change the in-memory parameter and persist Boolean or String values; reads fall
 * back to the default when no value is held. It also records when the last sync finished and
 * judges staleness from that time.
 */
package com.ralvibex.client.android.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

final class RemoteConfigurationStorage {

    private static RemoteConfigurationStorage instance;

    /**
     * Formatting with the key googleSignInEnabled gives the preference name
     * remote_config_param_googleSignInEnabled.
     */
    private static final String CONFIG_PREFS_KEY_RULE = "remote_config_param_%s"; //param_name

    private static final String CONFIG_PREFS_LAST_FETCHED = "remote_config_last_fetched";

    private SharedPreferences preferences;

    private HashMap<String, Parameter> parameters;

    public static RemoteConfigurationStorage getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new RemoteConfigurationStorage(applicationContext);
        }

        return instance;
    }

    private RemoteConfigurationStorage(Context applicationContext) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // Defaults must come first: the load step only iterates the parameters map, so saved
        // values are overlaid onto Parameter objects it already holds.
        initParametersWithDefaultValues();

        loadParametersFromSharedPreferences();
    }

    /**
     * Initialize all known parameters with default values.
     */
    private void initParametersWithDefaultValues() {
        parameters = new HashMap<>(Parameter.Definition.values().length);

        for (Parameter.Definition definition : Parameter.Definition.values()){

            Parameter.Builder parameterBuilder = new Parameter.Builder()
                    .setKey(definition.getKey())
                    .setDefaultValue(definition.getDefaultValue());

            parameters.put(definition.getKey(), parameterBuilder.build());
        }
    }

    /**
     * Try to retrieve the parameter values from the preferences. If the value is not
     * set, then no value will be assigned (the default value will be used instead).
     *
     */
    private void loadParametersFromSharedPreferences() {

        Map<String, ?> preferenceMap = preferences.getAll();

        for(Parameter parameter : parameters.values()) {

            String preferenceSlotKey = getPrefsKeyForParameter(parameter);

            // A preference that was never written leaves the value null, so getValue returns the
            // default.
            if (preferenceMap.containsKey(preferenceSlotKey)) {
                parameter.setValue(preferenceMap.get(preferenceSlotKey));
            }
        }
    }

    private String getPrefsKeyForParameter(Parameter parameter) {
        return String.format(CONFIG_PREFS_KEY_RULE, parameter.getKey());
    }

    /**
     * Update the parameter value based on the definition.
     *
     * @param parameterDefinition - Parameter definition
     * @param newValue - New parameter value
     */
    void updateParameter(Parameter.Definition parameterDefinition, Object newValue){
        if (parameters.containsKey(parameterDefinition.getKey())) {
            Parameter parameter = parameters.get(parameterDefinition.getKey());
            parameter.setValue(newValue);

            String preferenceSlotKey = getPrefsKeyForParameter(parameter);
            SharedPreferences.Editor preferenceEditor = preferences.edit();

            // getValue is read after setValue, so a null newValue makes this branch persist the
            // default instead.
            if (parameter.getValue() instanceof Boolean) {
                Boolean val = parameter.getValue();
                preferenceEditor.putBoolean(preferenceSlotKey, val);
            } else if (parameter.getValue() instanceof String) {
                String val = parameter.getValue();
                preferenceEditor.putString(preferenceSlotKey, val);
            }

            // Only Boolean and String values are persisted

            preferenceEditor.apply();

        }
    }

    <T> T getValueForDefinition(Parameter.Definition parameterDefinition){

        // The map is filled from every Definition at construction and never shrinks, so any enum
        // constant is found here; the caller's assignment chooses T without a check.
        if (!parameters.containsKey(parameterDefinition.getKey())) {
            throw new IllegalArgumentException("Unknown definition of parameter");
        }

        Parameter parameter = parameters.get(parameterDefinition.getKey());

        return parameter.getValue();
    }

    /**
     * Check if the last parameters were retrieved at least 30 minutes ago.
     *
     * @return True, if 30 minutes or more, otherwise False
     */
    boolean isStale() {
        Calendar calendar = Calendar.getInstance();

        // With no sync recorded the stored time is 0, so the difference is the whole current epoch
        // time and the result is stale.
        long millisecondsSinceSync = calendar.getTimeInMillis() - getLastSyncTimestamp();

        // 30 minutes
        long cacheThreshold = 1800000;

        // A sync 20 minutes ago gives 1,200,000 ms, below 1,800,000, so not stale; a clock set
        // backwards gives a negative difference and is also not stale.
        return millisecondsSinceSync >= cacheThreshold;
    }

    private long getLastSyncTimestamp() {
        return this.preferences.getLong(RemoteConfigurationStorage.CONFIG_PREFS_LAST_FETCHED, 0);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    void setLastSyncTimestamp(long timestamp) {
        this.preferences.edit()
                .putLong(RemoteConfigurationStorage.CONFIG_PREFS_LAST_FETCHED, timestamp)
                .apply();
    }
}
