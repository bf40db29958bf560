/*
 * Stand-in for the maker's verification-service answer (not served by any registry).
 */
package com.syan.netonej.http.entity;

public class NetoneSVS {

    private final int statusCode;
    private final String statusCodeMessage;

    public NetoneSVS(int statusCode, String statusCodeMessage) {
        this.statusCode = statusCode;
        this.statusCodeMessage = statusCodeMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusCodeMessage() {
        return statusCodeMessage;
    }
}
