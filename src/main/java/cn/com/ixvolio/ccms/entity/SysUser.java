/*
 * Holds one registered user: boxed id, username, password and cellphone, with plain accessors.
 */
package cn.com.ixvolio.ccms.entity;

/**
 * A registered user; the password holds the Base64 SM3 digest.
 */
public class SysUser {

    private Integer id;
    private String username;
    private String password;
    private String cellphone;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores what it is given; it does no hashing, so a caller must pass the digest already
     * encoded.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getCellphone() {
        return cellphone;
    }

    /**
     * Kept as a plain string with no format check.
     */
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

}
