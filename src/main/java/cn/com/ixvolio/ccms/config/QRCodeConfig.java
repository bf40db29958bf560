/*
 * Holds QR-code settings that GlobalConfig fills with Gson from the qrcode_config parameter's
 * JSON, so field names must match the JSON keys.
 */
package cn.com.ixvolio.ccms.config;

public class QRCodeConfig {

    private String callbackUrl;

    /**
     * An int, so a key absent from the JSON leaves it at 0.
     */
    private int expiryDates;

    private int enable;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public int getExpiryDates() {
        return expiryDates;
    }

    public void setExpiryDates(int expiryDates) {
        this.expiryDates = expiryDates;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
