/*
 * Stand-in for the maker's signing-service (PCS) client (not served by any registry).
 */
package com.syan.netonej.http.client;

import com.syan.netonej.http.entity.NetonePCS;

import java.io.IOException;

public class PCSClient {

    private final String host;
    private final String port;

    public PCSClient(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public NetonePCS createPKCS1Signature(String kid, String password, String idType, String b64Data,
                                          String dataType, String algorithm) throws IOException {
        throw new IOException("PCS at " + host + ":" + port + " is not reachable");
    }
}
