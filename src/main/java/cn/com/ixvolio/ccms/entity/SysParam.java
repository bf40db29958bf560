package cn.com.ixvolio.ccms.entity;

/**
 * A system parameter: a string id and its JSON value.
 */
public class SysParam {

    private String id;
    /**
     * value holds JSON text, such as the pcs_config that is read into PCSConfig.
     */
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
