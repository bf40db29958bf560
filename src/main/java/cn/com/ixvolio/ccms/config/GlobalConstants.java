/*
 * Holds shared integer and string constants: switch flags, result codes, certificate and operation
 * types, order statuses, SMS business types and template identifiers, order-ID prefixes, and
 * initialisation keys. Two parallel order-status scales appear. The ORDER_* values run -1, 3, 4, 5
 * and the ENDORSEMENT_* values run -1, 0, 1, 2 for the same steps, so each non-revoke stage
 * differs by exactly 3 (ORDER_PKCS10 3 ↔ ENDORSEMENT_CREATE 0). SUCCESS is 0, and OperationAop
 * compares Result codes against it.
 */
package cn.com.ixvolio.ccms.config;

/**
 * Only static final fields; the class holds no state.
 */
public class GlobalConstants {

    /** 短信发送成功*/
    public static final String SEND_SMS_SUCCESS = "OK";

    /** 默认有效天数 */
    public static final int DEFAULT_EXPIRY_DATES = 10;

    /** 开关标志 -------------------------------------------------------------------------------------------------*/

    /** 开关开启 */
    public static final int ENABLE = 1;

    /** 开关关闭 */
    public static final int DISABLE = 0;

    /** 成功标志 -------------------------------------------------------------------------------------------------*/

    /** 操作成功标志 */
    public static final int SUCCESS = 0;

    /** 操作失败标志 */
    public static final int ERROR = -1;

    /** 标志类型 -------------------------------------------------------------------------------------------------*/

    /** 证书类型：个人证书 */
    public static final int PERSONAL = 1;

    /** 证书类型：单位证书 */
    public static final int COMPANY = 2;

    /** 操作类型：签发、登录、撤销 */
    
    public static final int ENDORSE = 1;
    
    /**
     * Operation types reuse the values 1 and 2 that PERSONAL and COMPANY also use, so compare a
     * value only against constants of its own group.
     */
    public static final int LOGIN = 2;

    /**
     * REVOKE equals ORDER_PKCS10 numerically, so an operation type must not be checked against
     * order status constants.
     */
    public static final int REVOKE = 3;

    /** 订单状态 -------------------------------------------------------------------------------------------------*/

    /** 撤销证书：订单状态-1*/
    public static final int ORDER_REVOKE = -1;

    /** 证书申请：订单状态3*/
    public static final int ORDER_PKCS10 = 3;

    /** 证书下载：订单状态4*/
    public static final int ORDER_ENDORSEMENT = 4;

    /** 用户安装：订单状态5*/
    public static final int ORDER_INSTALL = 5;

    /** 撤销证书：撤销订单-1*/
    public static final int ENDORSEMENT_REVOKE = -1;

    /** 证书申请：创建订单0*/
    public static final int ENDORSEMENT_CREATE = 0;

    /** 证书下载：下载订单1*/
    public static final int ENDORSEMENT_ENDORSE = 1;

    /** 用户安装：安装订单2*/
    public static final int ENDORSEMENT_INSTALL = 2;

    /** HTTP响应成功状态码200*/
    public static final int HTTP_SUCCESS = 200;

    /** 短信业务类型 --------------------------------------------------------------------------------------------*/

    /** 注册人员短信 */
    public static final int TYPE_REGISTER = 1;
    /** 重置密码短信 */
    public static final int TYPE_RETRIEVE_PASSWORD = 2;

    /** 修改手机号码短信 */
    public static final int TYPE_MODIFY_CELLPHONE = 3;

    /** 注册短信模板标识*/
    public static final String TEMPLATE_REGISTER = "SMS_169901095";

    /** 重置密码短信模板标识*/
    public static final String TEMPLATE_RETRIEVE_PASSWORD = "SMS_169896068";

    /** 修改手机标识*/
    public static final String TEMPLATE_MODIFY_CELLPHONE = "SMS_169896072";

    /** 数字证书最新制作状态短信模板标识*/
    public static final String TEMPLATE_ENDORSE_MESSAGE = "SMS_169901107";

    /** 订单前缀 ----------------------------------------------------------------------------------------------*/

    /** 撤销订单前缀 */
    public static final String REVOKE_PREFIX = "revoke-";

    /** 登录订单前缀 */
    public static final String LOGIN_PREFIX = "login-";

    /** 验证订单前缀 */
    public static final String VALIDATE_PREFIX = "validate-";

    /** 校验撤销订单前缀 */
    public static final String CHECK_REVOKE_PREFIX = "check-revoke-";

    /** 证书申请订单前缀 */
    public static final String ISSUE_PREFIX = "issue-";

    /** 序列号更新前缀*/
    public static final String SN_UPDATE_PREFIX = "sn-";

    /** CCMS初始化助记字段 ----------------------------------------------------------------------------------------*/

    public static final String AUDIT_INIT_RANDOM = "audit_init_random";

    /**
     * Kept next to AUDIT_INIT_RANDOM; each pairs with the matching admin or audit side.
     */
    public static final String ADMIN_INIT_RANDOM = "admin_init_random";
}
