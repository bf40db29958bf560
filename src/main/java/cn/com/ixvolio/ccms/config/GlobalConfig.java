/*
 * Gives code anywhere static access to typed settings that are stored as JSON in system
 * parameters. Spring injects SysParamService into the component instance, and the PostConstruct
 * hook copies it into a static field so that the static getters can reach it. Each getter loads
 * its parameter by key on first use, parses the value with Gson into its config class, and caches
 * the result in a volatile static. The refresh methods clear a cache and reload it at once. The
 * static getters depend on the Spring bean having been initialised first.
 */
package cn.com.ixvolio.ccms.config;

import cn.com.ixvolio.ccms.entity.SysParam;
import cn.com.ixvolio.ccms.service.SysParamService;

import com.google.gson.Gson;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GlobalConfig {

    /**
     * Keys of the system parameter rows whose JSON values back each cached config.
     */
    public static final String PCS_CONFIG = "pcs_config";

    public static final String SVS_CONFIG = "svs_config";
    
    public static final String RA_CONFIG = "ra_config";

    public static final String QRCODE_CONFIG = "qrcode_config";

    public static final String SMS_CONFIG = "sms_config";

    @Autowired
    private SysParamService sysparamService;
    
    /**
     * A static copy of the injected service; it stays null until beforeInit runs, so static
     * getters called earlier would fail on it.
     */
    private static SysParamService sysParamService;

    private volatile static PCSConfig pcsConfig;
    
    private volatile static SVSConfig svsConfig;

    private volatile static RAConfig raConfig;

    private volatile static QRCodeConfig qrCodeConfig;

    private volatile static SmsConfig smsConfig;

    @PostConstruct
    public void beforeInit() {
        sysParamService = sysparamService;
    }

    /**
     * getInstance builds its own object through the private constructor, separate from the
     * Spring-managed bean; the two share only the static fields.
     */
    private volatile static GlobalConfig instance;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalConfig.class) {
                if (instance == null) {
                    instance = new GlobalConfig();
                }
            }
        }
        return instance;
    }

    public static PCSConfig getPcsConfig() {
        // Without a lock, two threads can both see null and both load; each stores an equivalent
        // object, and the later write wins.
        if (pcsConfig == null) {
            SysParam sysParam = sysParamService.getSysParamById(PCS_CONFIG);
            // If the parameter row is missing, the cache stays null, so the next call queries
            // again and the caller receives null.
            if (sysParam != null) {
                // Gson maps JSON keys onto fields by name, so the JSON stored under pcs_config
                // must use PCSConfig's field names.
                pcsConfig = new Gson().fromJson(sysParam.getValue(), PCSConfig.class);
            }
        }
        return pcsConfig;
    }

    public static SVSConfig getSvsConfig() {
        if (svsConfig == null) {
            SysParam sysParam = sysParamService.getSysParamById(SVS_CONFIG);
            if (sysParam != null) {
            	svsConfig = new Gson().fromJson(sysParam.getValue(), SVSConfig.class);
            }
        }
        return svsConfig;
    }

    public static RAConfig getRaConfig() {
        if (raConfig == null) {
            SysParam sysParam = sysParamService.getSysParamById(RA_CONFIG);
            if (sysParam != null) {
                raConfig = new Gson().fromJson(sysParam.getValue(), RAConfig.class);
            }
        }
        return raConfig;
    }

    public static QRCodeConfig getQrCodeConfig() {
        if (qrCodeConfig == null) {
            SysParam sysParam = sysParamService.getSysParamById(QRCODE_CONFIG);
            if (sysParam != null) {
                qrCodeConfig = new Gson().fromJson(sysParam.getValue(), QRCodeConfig.class);
            }
        }
        return qrCodeConfig;
    }

    public static SmsConfig getSmsConfig() {
        if (smsConfig == null) {
            SysParam sysParam = sysParamService.getSysParamById(SMS_CONFIG);
            if (sysParam != null) {
                smsConfig = new Gson().fromJson(sysParam.getValue(), SmsConfig.class);
            }
        }
        return smsConfig;
    }

    /**
     * Clearing before reloading forces a fresh read; if the row has been deleted, raConfig ends up
     * null rather than keeping the old value.
     */
    public static void refreshRa() {
        raConfig = null;
        getRaConfig();
    }

    public static void refreshPcs() {
        pcsConfig = null;
        getPcsConfig();
    }
    
    public static void refreshSvs() {
    	svsConfig = null;
    	getSvsConfig();
    }

    public static void refreshQRCode() {
        qrCodeConfig = null;
        getQrCodeConfig();
    }

    public static void refreshSms() {
        smsConfig = null;
        getSmsConfig();
    }
}
