/*
 * Stand-in for the maker's signing-service (PCS) client (not served by any registry): asks the
 * stand-in server to sign with the key named kid.
 */
package com.syan.netonej.http.client;

import cn.com.ixvolio.standin.StandInClient;
import com.google.gson.JsonObject;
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
        JsonObject answer = StandInClient.post("http://" + host + ":" + port + "/pcs/sign", StandInClient.json("kid", kid,
                "password", password, "idType", idType, "data", b64Data, "dataType", dataType, "algorithm", algorithm)
                .toString());
        return new NetonePCS(answer.get("status").getAsInt(), StandInClient.str(answer, "message"),
                StandInClient.str(answer, "signature"));
    }
}
