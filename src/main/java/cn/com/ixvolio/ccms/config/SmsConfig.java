/*
 * A plain holder of the text-message settings: six strings with getters and setters and no checks
 * or defaults, so any key missing from the stored JSON, or any field left empty on the form, stays
 * null here.
 */
package cn.com.ixvolio.ccms.config;

/**
 * Deserialized by Gson from the sms_config parameter and bound from the settings form.
 */
public class SmsConfig {

    private String product;
    private String domain;
    private String accessKey;
    private String accessSecret;
    private String regionId;
    private String signName;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Returns the secret exactly as it was set; the getter neither masks nor copies it, so
     * whatever serialises this object writes it out in full.
     */
    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

}
