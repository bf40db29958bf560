/*
 * Stand-in for the maker's verification-service (SVS) client (not served by any registry): asks
 * the stand-in server to verify a PKCS#1 signature or an attached PKCS7.
 */
package com.syan.netonej.http.client;

import cn.com.ixvolio.standin.StandInClient;
import com.google.gson.JsonObject;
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
        return post("/svs/pkcs7", StandInClient.json("pkcs7", b64Pkcs7));
    }

    public NetoneSVS verifyPKCS1(String data, String b64Signature, String digestAlgorithm, String dataType,
                                 String b64Certificate, boolean hashed) throws IOException {
        return post("/svs/pkcs1", StandInClient.json("data", data, "signature", b64Signature, "digestAlgorithm",
                digestAlgorithm, "dataType", dataType, "certificate", b64Certificate, "hashed", hashed));
    }

    private NetoneSVS post(String path, JsonObject request) throws IOException {
        JsonObject answer = StandInClient.post("http://" + host + ":" + port + path, request.toString());
        return new NetoneSVS(answer.get("status").getAsInt(), StandInClient.str(answer, "message"));
    }
}
