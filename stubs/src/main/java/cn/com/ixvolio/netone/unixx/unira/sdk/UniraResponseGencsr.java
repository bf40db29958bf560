/*
 * Stand-in for the maker's RA SDK (not served by any registry): the browser's CSR instructions.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

public class UniraResponseGencsr extends UniraResponse {

    private String ajaxResponse;

    public String generateAjaxResponse() {
        return ajaxResponse;
    }
}
