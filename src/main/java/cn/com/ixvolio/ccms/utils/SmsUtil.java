/*
 * Sends text messages through the aliyuncs SDK's SMS API, using the region, credentials, endpoint
 * and signature name held by each instance. Both sendSms overloads follow the same path: build a
 * client profile from the settings, register the endpoint, fill a request with the signature,
 * template code, phone numbers and a JSON parameter string, then compare the response code with
 * GlobalConstants.SEND_SMS_SUCCESS. They return rather than throw on exceptions: every failure,
 * including a non-success response code, ends as Result.error carrying the failure message, and
 * success returns Result.success with no data. One overload sends a numeric code, the other an
 * order number and user name.
 */
package cn.com.ixvolio.ccms.utils;

import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.web.Result;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsUtil {
    private final static Logger logger = LoggerFactory.getLogger(SmsUtil.class);

    //产品名称
    private String product;
    //产品域名
    private String domain;

    //AccessKey
    private String accessKey;

    //AccessKey Secret
    private String accessSecret;

    //短信签名
    private String signName;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    //地域ID
    private String regionId;

    /**
     * Settings are fixed here but can be replaced through the setters; each send reads the current
     * values, so a change applies from the next call on.
     */
    public SmsUtil(String product, String domain, String accessKey, String accessSecret, String regionId, String signName) {
        this.product = product;
        this.domain = domain;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.regionId = regionId;
        this.signName = signName;
    }

    public Result sendSms(String templateCode, String phone, int random) {
        try {
            IClientProfile profile = DefaultProfile.getProfile(regionId, accessKey, accessSecret);
            // The endpoint for the product and domain is registered on every call, before the
            // client is created from the profile.
            DefaultProfile.addEndpoint(regionId, regionId, product, domain);
            IAcsClient client = new DefaultAcsClient(profile);
            //替换模板参数
            String paramCode = "{\"code\":" + random + "}";
            //SendSms请求
            SendSmsRequest request = new SendSmsRequest();
            request.setSignName(signName);
            request.setTemplateCode(templateCode);
            // The code goes into the template JSON as a bare number, e.g. random 4821 gives
            // {"code":4821}, so leading zeros cannot survive.
            request.setTemplateParam(paramCode);
            request.setPhoneNumbers(phone);
            // The client is asked to retry automatically, up to 3 times, before the response is
            // checked.
            SendSmsResponse httpResponse = client.getAcsResponse(request, true, 3);
            logger.info("SMS Response code:" + httpResponse.getCode() + ",msg:" + httpResponse.getMessage());
            if (!GlobalConstants.SEND_SMS_SUCCESS.equals(httpResponse.getCode())) {
                // Throwing here sends a non-success response into the catch below, so the caller
                // sees its message inside Result.error.
                throw new ClientException(httpResponse.getMessage());
            }
            return Result.success("短信已发出,请查收", null);
        } catch (Exception e) {
            logger.error("短信发送失败：" + e.getMessage());
            return Result.error("短信发送失败：" + e.getMessage());
        }
    }

    public Result sendSms(String templateCode, String phone, String orderNo, String user) {
        try {
            IClientProfile profile = DefaultProfile.getProfile(regionId, accessKey, accessSecret);
            DefaultProfile.addEndpoint(regionId, regionId, product, domain);
            IAcsClient client = new DefaultAcsClient(profile);
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("orderNo", orderNo);
            paramMap.put("user", user);
            //替换模板参数
            String paramCode = new GsonBuilder().disableHtmlEscaping().create().toJson(paramMap);
            //SendSms请求
            SendSmsRequest request = new SendSmsRequest();
            request.setSignName(signName);
            request.setTemplateCode(templateCode);
            request.setTemplateParam(paramCode);
            request.setPhoneNumbers(phone);
            logger.info("SMS Request param:" + paramCode);
            SendSmsResponse httpResponse = client.getAcsResponse(request, true, 3);
            logger.info("SMS Response code:" + httpResponse.getCode() + ",msg:" + httpResponse.getMessage());
            if (!GlobalConstants.SEND_SMS_SUCCESS.equals(httpResponse.getCode())) {
                logger.error("短信发送失败：" + httpResponse.getMessage());
                throw new ClientException(httpResponse.getMessage());
            }
            return Result.success("短信已发出,请查收", null);
        } catch (Exception e) {
            logger.error("短信发送失败：" + e.getMessage());
            return Result.error("短信发送失败：" + e.getMessage());
        }
    }
}
