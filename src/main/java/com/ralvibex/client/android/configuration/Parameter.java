package com.ralvibex.client.android.configuration;

/**
 * Keeps the parameter retrieved from the server. In case if the parameter
 * does not exists (it can happen even if the parameter were defined in
 * the application, and while the parameter is removed from the server),
 * the default value will be used.
 */
final class Parameter {

    /**
     * Defines which parameters are retrieved
     * from the server.
     */
    enum Definition {

        /**
         * Describes whether the Google Sign In button should be displayed or not.
         */
        SHOW_GOOGLE_SIGN_IN("googleSignInEnabled", false);

        /**
         * Name of the field in the server's JSON response, also used to build the preference slot
         * name.
         */
        String key;

        /**
         * Returned whenever no server or stored value has been set.
         */
        Object defaultValue;

        Definition(String key, Object defaultValue) {

            this.key = key;

            this.defaultValue = defaultValue;
        }

        String getKey() {
            return this.key;
        }

        Object getDefaultValue() {
            return this.defaultValue;
        }
    }

    private String key;

    private Object defaultValue;

    private Object value;

    /**
     * Instances come only from Builder, which enforces a non-null key and default.
     */
    private Parameter() {

    }

    String getKey() {
        return this.key;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    <T> T getValue(){
        return (value == null) ? (T) defaultValue : (T) this.value;
    }

    private void setKey(String key) {
        this.key = key;
    }

    void setValue(Object value) {
        this.value = value;
    }

    private void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    final static class Builder {

        String key;

        Object defaultValue;

        Builder(){

        }

        Builder setKey(String key){
            this.key = key;

            return this;
        }

        Builder setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;

            return this;
        }

        Parameter build() {

            // Every Definition therefore needs a non-null default value.
            if (key == null || defaultValue == null) {
                throw new NullPointerException("Invalid parameter construction for key: " + key + ", and default value: " + defaultValue);
            }

            Parameter parameter = new Parameter();

            parameter.setKey(key);

            parameter.setDefaultValue(defaultValue);

            return parameter;
        }
    }
}
