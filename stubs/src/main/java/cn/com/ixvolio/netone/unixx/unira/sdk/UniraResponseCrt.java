/*
 * Stand-in for the maker's RA SDK (not served by any registry): an issued certificate.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

public class UniraResponseCrt extends UniraResponse {

    private String ajaxResponse;
    private String sigCertificate;

    public String generateAjaxResponse() {
        return ajaxResponse;
    }

    public String getSigCertificate() {
        return sigCertificate;
    }
}
