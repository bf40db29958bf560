/*
 * Handles user records and endorsement and order queries through UserMapper. It also turns a
 * Base64 certificate into a Certificate entity. getCert parses the same input twice:
 * CertificateService yields a NetoneCertificate for issuer, subject, serial, validity, algorithm
 * and fingerprint. The X509Certificate supplies key length, key usage, extended key usage and key
 * identifiers. The other methods are plain delegations.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.Certificate;
import cn.com.ixvolio.ccms.entity.OrderVo;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.mapper.UserMapper;
import cn.com.ixvolio.ccms.utils.StrBinaryTurn;
import cn.com.ixvolio.ccms.vo.EndorserVo;
import cn.com.ixvolio.ccms.vo.QueryVo;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateExtensionUtil;
import cn.com.ixvolio.jcee.utils.StringConverter;

import com.syan.netonej.http.entity.NetoneCertificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService {
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private CertificateService certificateService;

    public int createUser(SysUser sysUser) {
        return userMapper.createUser(sysUser);
    }

    public SysUser findUserByUsername(String username) {
        return userMapper.findUserByUsername(username);
    }

    public List<EndorserVo> getEndorsement(EndorserVo endorserVo, int page, int limit) {
        return userMapper.getEndorsement(endorserVo, page, limit);
    }

    public List<OrderVo> getOrder(QueryVo queryVo, int page, int limit) {
        return userMapper.getOrder(queryVo, page, limit);
    }

    public int count(EndorserVo endorserVo) {
        return userMapper.queryAllCount(endorserVo);
    }
    public int countOrder(QueryVo queryVo) {
        return userMapper.countOrder(queryVo);
    }

    public EndorserVo getEndorsementById(Integer id) {
        return userMapper.getEndorsementById(id);
    }

    /**
     * A CertificateException from the X509 steps is printed, and the partly filled entity is
     * returned. Fingerprint or key-identifier errors leave only those fields unset.
     */
    public Certificate getCert(String base64Cert) {
        Certificate certificate = new Certificate();
        X509Certificate x509Certificate =null;
        NetoneCertificate netoneCert = certificateService.parseFromBase64String(base64Cert);
        try {
            x509Certificate = CertificateConverter.fromBase64(base64Cert);
            String issuer = netoneCert.getIssuer();
            String subject = netoneCert.getSubject();
            String serial = netoneCert.getHexSerial();
            Date notBefore = netoneCert.getNotBefore();
            Date notAfter = netoneCert.getNotAfter();
            String algo =  netoneCert.getPublicKeyAlgo();
            // The match ignores case but keeps the original text, e.g. "SM2" becomes "SM2(256)";
            // other names pass through unchanged.
            if(algo.equalsIgnoreCase("sm2")){
                algo = algo+"(256)";
            }
            // Byte length of the DER-encoded public key, not its bit size: an RSA 2048-bit key
            // encodes to 294 bytes, an uncompressed 256-bit EC key to 91.
            int length =x509Certificate.getPublicKey().getEncoded().length;
            String finger = null;

            // Returns null when the extension is absent; a malformed extension throws
            // CertificateParsingException, a CertificateException caught below.
            List<String> extendedKeyUsageList= x509Certificate.getExtendedKeyUsage();
            certificate.setExtUsageList(extendedKeyUsageList);
            // One boolean per KeyUsage bit, index 0 being digitalSignature and 1 nonRepudiation,
            // or null when the extension is absent.
            boolean[] usageList=x509Certificate.getKeyUsage();
            StrBinaryTurn strBinaryTurn = new StrBinaryTurn();
            String keyUsage = strBinaryTurn.BoolToStr(usageList);
            certificate.setKeyUsage(keyUsage);


            try {
                // SM3 fingerprint for SM2 keys, SHA-1 otherwise; on failure finger stays null.
                finger = netoneCert.getFingerprint(netoneCert.getPublicKeyAlgo().equalsIgnoreCase("sm2") ? "SM3" : "SHA1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                // Both identifiers are set only after both are read, so an IOException from either
                // leaves both unset.
                byte[] issuerKeyHash =CertificateExtensionUtil.getAuthorityKeyIdentifier(x509Certificate);
                byte[] subjectKeyHash = CertificateExtensionUtil.getSubjectKeyIdentifier(x509Certificate);
                certificate.setAuthorityKeyIdentifier(StringConverter.toHexadecimal(issuerKeyHash));
                certificate.setSubjectKeyIdentifier(StringConverter.toHexadecimal(subjectKeyHash));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always marked non-CA; basic constraints are not read.
            certificate.setCA(false);
            certificate.setIssue(issuer);
            certificate.setSubject(subject);
            certificate.setSerial(serial);
            certificate.setNotBefore(notBefore);
            certificate.setNotAfter(notAfter);
            certificate.setAlgo(algo);
            certificate.setKeyLength(length);
            certificate.setFinger(finger);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return certificate;
}
    public SysUser findUserByCellphone(String cellphone) {
        return userMapper.findUserByCellphone(cellphone);
    }

    public int modifyUser(SysUser user) {
        return userMapper.modifyUser(user);
    }

    public SysUser findUserById(int id) {
        return userMapper.findUserById(id);
    }
}
