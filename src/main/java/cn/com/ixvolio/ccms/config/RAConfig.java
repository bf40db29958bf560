/*
 * Holds the settings that GlobalConfig parses with Gson from the ra_config parameter's JSON; each
 * field name must match a JSON key, and missing keys leave strings null and ints 0.
 */
package cn.com.ixvolio.ccms.config;

public class RAConfig {

    private String url;
    private String identityCert;
    /**
     * Held as a plain String straight from the stored JSON, with no parsing into a key object
     * here.
     */
    private String identityPrivateKey;
    private String raId;
    /**
     * An int rather than a boolean, so any JSON number is accepted here.
     */
    private int doubleCert;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentityCert() {
        return identityCert;
    }

    public void setIdentityCert(String identityCert) {
        this.identityCert = identityCert;
    }

    public String getIdentityPrivateKey() {
        return identityPrivateKey;
    }

    public void setIdentityPrivateKey(String identityPrivateKey) {
        this.identityPrivateKey = identityPrivateKey;
    }

    public String getRaId() {
        return raId;
    }

    public void setRaId(String raId) {
        this.raId = raId;
    }

    public int getDoubleCert() {
        return doubleCert;
    }

    public void setDoubleCert(int doubleCert) {
        this.doubleCert = doubleCert;
    }
}
