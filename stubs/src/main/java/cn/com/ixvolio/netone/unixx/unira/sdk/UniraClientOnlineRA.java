/*
 * Stand-in for the maker's RA SDK (not served by any registry): RA profile calls.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;

public class UniraClientOnlineRA {

    private final String url;

    public UniraClientOnlineRA(String url, String identityCert, String identityPrivateKey) {
        this.url = url;
    }

    public UniraResponseRA get(String raId) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }
}
