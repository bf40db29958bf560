/*
 * Stand-in for the maker's RA SDK (not served by any registry): client and issuing calls, sent
 * to the RA at url through UniraHttp.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class UniraClientOnlineClient {

    private final UniraHttp http;

    public UniraClientOnlineClient(String url, String identityCert, String identityPrivateKey) {
        this.http = new UniraHttp(url, identityCert, identityPrivateKey);
    }

    public UniraResponseClient add(String raId, List<Map> entities) throws IOException {
        return http.call(UniraResponseClient.class, "/client/add", "raId", raId, "entities", entities);
    }

    public UniraResponseGencsr issueGencsr(String clientId, String api) throws IOException {
        return http.call(UniraResponseGencsr.class, "/client/gencsr", "clientId", clientId, "api", api);
    }

    public UniraResponse setCse(String clientId, String cse) throws IOException {
        return http.call(UniraResponse.class, "/client/cse", "clientId", clientId, "cse", cse);
    }

    public UniraResponse approve(String clientId) throws IOException {
        return http.call(UniraResponse.class, "/client/approve", "clientId", clientId);
    }

    public UniraResponseCrt issueAjax(String clientId, String validity, Map request, boolean doubleCert) throws IOException {
        return http.call(UniraResponseCrt.class, "/client/issue", "clientId", clientId, "validity", validity,
                "request", request, "doubleCert", doubleCert);
    }
}
