/*
 * Holds one OID row: a database id, the dotted OID, its display value and an enable flag, with two
 * constructors and plain accessors.
 */
package cn.com.ixvolio.ccms.entity;

/**
 * An identity-purpose OID and its display value; only enabled ones (enable 1) are offered.
 */
public class OID {

    private Integer id;

    private String oid;

    private String value;

    /**
     * Boxed, so a row read without this column leaves it null, which is neither enabled nor
     * disabled.
     */
    private Integer enable;

    public OID() {
    }

    /**
     * Sets only oid and value; id and enable stay null.
     */
    public OID(String oid, String value) {
        this.oid = oid;
        this.value = value;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }
}
