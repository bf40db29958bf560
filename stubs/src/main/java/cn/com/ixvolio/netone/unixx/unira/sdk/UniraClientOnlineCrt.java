/*
 * Stand-in for the maker's RA SDK (not served by any registry): certificate calls, sent
 * to the RA at url through UniraHttp.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;

public class UniraClientOnlineCrt {

    private final UniraHttp http;

    public UniraClientOnlineCrt(String url, String identityCert, String identityPrivateKey) {
        this.http = new UniraHttp(url, identityCert, identityPrivateKey);
    }

    public UniraResponse revoke(String b64Certificate) throws IOException {
        return http.call(UniraResponse.class, "/crt/revoke", "certificate", b64Certificate);
    }
}
