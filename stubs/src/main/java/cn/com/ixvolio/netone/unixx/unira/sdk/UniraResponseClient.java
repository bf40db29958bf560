/*
 * Stand-in for the maker's RA SDK (not served by any registry): a client added at the RA.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

public class UniraResponseClient extends UniraResponse {

    private String id;

    public String getId() {
        return id;
    }
}
