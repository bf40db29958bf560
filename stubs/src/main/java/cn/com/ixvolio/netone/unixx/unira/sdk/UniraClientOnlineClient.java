/*
 * Stand-in for the maker's RA SDK (not served by any registry): client and issuing calls.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class UniraClientOnlineClient {

    private final String url;

    public UniraClientOnlineClient(String url, String identityCert, String identityPrivateKey) {
        this.url = url;
    }

    public UniraResponseClient add(String raId, List<Map> entities) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }

    public UniraResponseGencsr issueGencsr(String clientId, String api) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }

    public UniraResponse setCse(String clientId, String cse) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }

    public UniraResponse approve(String clientId) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }

    public UniraResponseCrt issueAjax(String clientId, String validity, Map request, boolean doubleCert) throws IOException {
        throw new IOException("RA at " + url + " is not reachable");
    }
}
