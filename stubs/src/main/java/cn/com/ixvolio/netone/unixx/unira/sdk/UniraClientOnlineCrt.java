/*
 * Stand-in for the maker's RA SDK (not served by any registry): certificate calls.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;

public class UniraClientOnlineCrt {

    private final String url;

    public UniraClientOnlineCrt(String url, String identityCert, String identityPrivateKey) {
        this.url = url;
    }

    public UniraResponse revoke(String b64Certificate) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }
}
