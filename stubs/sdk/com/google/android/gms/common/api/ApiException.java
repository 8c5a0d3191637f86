// Stand-in for Play services' ApiException (com.google.android.gms.common.api.ApiException).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Lacks getStatusCode, unlike Play services' ApiException.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
    }
}
