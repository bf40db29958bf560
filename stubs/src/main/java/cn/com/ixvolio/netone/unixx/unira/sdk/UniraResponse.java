/*
 * Stand-in for the maker's RA SDK (not served by any registry): the answer of an RA call.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.util.ArrayList;
import java.util.List;

public class UniraResponse {

    private boolean failed;
    private List<String> errorMessages = new ArrayList<>();

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
