/*
 * Stand-in for the maker's RA SDK (not served by any registry): an RA profile.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.util.ArrayList;
import java.util.List;

public class UniraResponseRA extends UniraResponse {

    private String id;
    private List<UniraResponseEntity> entitySet = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<UniraResponseEntity> getEntitySet() {
        return entitySet;
    }
}
