/*
 * Authenticates administrators by certificate signature and passes admin persistence calls to
 * AdminMapper. login finds the admin by certificate serial number and role, then has
 * CertificateService check the signature over the challenge code; a missing admin or a failed
 * check returns an error Result, and success returns the admin.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.Admin;
import cn.com.ixvolio.ccms.mapper.AdminMapper;
import cn.com.ixvolio.ccms.web.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdminService {

    @Autowired
    private AdminMapper adminMapper;
    @Autowired
    private CertificateService certificateService;

    public Result<Admin> login(int roleId, String certSN, String challengeCode, String signature) {
        Admin admin = getByCertSN(certSN, roleId);
        if (admin == null) {
            return Result.error("管理员不存在或者不可用");
        }
        // The public key comes from the certificate stored for this admin, not one the caller
        // sends, so only the registered key can produce a valid signature.
        boolean result = certificateService.verifySignature(admin.getCertificate(), challengeCode, signature);
        if (!result) {
            return Result.error("签名验证失败");
        }
        return Result.success(admin);
    }

    public Admin getByCertSN(String sn, int roleId) {
        return adminMapper.getBySnAndRoleId(sn, roleId);
    }

    public int init(Admin admin) {
        return adminMapper.init(admin);
    }

    public int countAdmin(int roleId) {
        return adminMapper.countAdmin(roleId);
    }
}
