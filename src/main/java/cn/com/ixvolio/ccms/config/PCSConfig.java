package cn.com.ixvolio.ccms.config;

/**
 * Deserialized by Gson from the pcs_config parameter and bound from the settings form; field names
 * must match the stored JSON keys.
 */
public class PCSConfig {

    /**
     * host and port stay strings as stored in the JSON or typed into the form; nothing here checks
     * that port is numeric.
     */
    private String host;
    private String port;
    /**
     * kid and password are held as given, with no check or encoding.
     */
    private String kid;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
