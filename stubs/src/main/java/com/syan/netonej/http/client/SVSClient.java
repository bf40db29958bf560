/*
 * Stand-in for the maker's verification-service (SVS) client (not served by any registry).
 */
package com.syan.netonej.http.client;

import com.syan.netonej.http.entity.NetoneSVS;

import java.io.IOException;

public class SVSClient {

    private final String host;
    private final String port;

    public SVSClient(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public NetoneSVS verifyPKCS7(String b64Pkcs7) throws IOException {
        throw new IOException("SVS at " + host + ":" + port + " is not reachable");
    }

    public NetoneSVS verifyPKCS1(String data, String b64Signature, String digestAlgorithm, String dataType,
                                 String b64Certificate, boolean hashed) throws IOException {
        throw new IOException("SVS at " + host + ":" + port + " is not reachable");
    }
}
