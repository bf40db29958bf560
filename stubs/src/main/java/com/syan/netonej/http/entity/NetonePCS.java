/*
 * Stand-in for the maker's signing-service answer (not served by any registry).
 */
package com.syan.netonej.http.entity;

public class NetonePCS {

    private final int statusCode;
    private final String statusCodeMessage;
    private final String retBase64String;

    public NetonePCS(int statusCode, String statusCodeMessage, String retBase64String) {
        this.statusCode = statusCode;
        this.statusCodeMessage = statusCodeMessage;
        this.retBase64String = retBase64String;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusCodeMessage() {
        return statusCodeMessage;
    }

    public String getRetBase64String() {
        return retBase64String;
    }
}
