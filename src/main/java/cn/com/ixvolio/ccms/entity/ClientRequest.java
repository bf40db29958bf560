package cn.com.ixvolio.ccms.entity;

/**
 * What the phone app posts: its certificate, the signed data and the signature.
 */
public class ClientRequest {

    private String certificate;
    /**
     * indata is the data the signature was made over. All three fields stay null until set and are
     * kept exactly as posted.
     */
    private String indata;
    private String signature;

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getIndata() {
        return indata;
    }

    public void setIndata(String indata) {
        this.indata = indata;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
