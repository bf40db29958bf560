/*
 * Holds session attribute keys, role ids and helpers shared by the role controllers.
 */
package cn.com.ixvolio.ccms.controller;

import java.security.SecureRandom;

public class BaseController {

    protected final String CHALLENGE_CODE = "challenge_code";

    protected final String SESSION_ADMIN = "admin_session";

    protected final String SESSION_AUDIT = "audit_session";

    protected final String SESSION_ENDORSER = "endorser_session";

    protected final String SESSION_USER = "user_session";

    protected final int ADMIN_ROLE_ID = 1;

    protected final int AUDIT_ROLE_ID = 2;

    /**
     * Drops the first character of a random long, which is the minus sign for negative values
     * (-123 becomes "123") and the leading digit for positive ones (987 becomes "87").
     */
    public String genChallengeCode() {
        SecureRandom random = new SecureRandom();
        long r = random.nextLong();
        return String.valueOf(r).substring(1);
    }

    public String redirectTo(String target) {
        return "redirect:" + target;
    }
}
