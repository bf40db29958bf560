package cn.com.ixvolio.ccms.config;

/**
 * Deserialized by Gson from the svs_config parameter and bound from the settings form.
 */
public class SVSConfig {

    private String host;
    /**
     * Port stays a string as stored and bound, so parsing and range checks fall to whoever reads
     * it.
     */
    private String port;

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

}
