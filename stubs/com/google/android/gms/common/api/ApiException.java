// Stand-in for Google Play services base (com.google.android.gms.common.api.ApiException): the
// exception of a failed Task, carrying the failure's status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super("status code " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
