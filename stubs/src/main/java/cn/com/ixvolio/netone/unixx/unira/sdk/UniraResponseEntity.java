/*
 * Stand-in for the maker's RA SDK (not served by any registry): one entity of an RA profile.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

public class UniraResponseEntity {

    private String name;
    private String shortName;
    private String value;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
