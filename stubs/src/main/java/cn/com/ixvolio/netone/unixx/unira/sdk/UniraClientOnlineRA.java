/*
 * Stand-in for the maker's RA SDK (not served by any registry): RA profile calls, sent
 * to the RA at url through UniraHttp.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;

public class UniraClientOnlineRA {

    private final UniraHttp http;

    public UniraClientOnlineRA(String url, String identityCert, String identityPrivateKey) {
        this.http = new UniraHttp(url, identityCert, identityPrivateKey);
    }

    public UniraResponseRA get(String raId) throws IOException {
        return http.call(UniraResponseRA.class, "/get", "raId", raId);
    }
}
