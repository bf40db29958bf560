/*
 * Parses Base64 certificates and verifies signatures with a certificate's public key. The public
 * verifySignature converts the Base64 certificate to an X509Certificate and hands it to the
 * private overload. That overload registers the Bouncy Castle provider, picks an algorithm from
 * the key type and checks the Base64-decoded signature over the data bytes. Both parsing and
 * verification report failure as null or false instead of throwing.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.jcee.common.impl.SparkSignature;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.syan.netonej.http.entity.NetoneCertificate;

import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;
import org.springframework.stereotype.Service;

@Service
public class CertificateService {

    public NetoneCertificate parseFromBase64String(String base64) {

        // Stays null if the constructor throws, so callers get null for unparseable input.
        NetoneCertificate certificate = null;
        try {
            certificate = new NetoneCertificate(base64);
        } catch (CertificateException| IOException e) {
        }
        return  certificate;
    }

    /**
     * 验证签名
     * @param certificate base64编码的证书
     * @param data 签名的原始数据
     * @param signature base64编码的签名数据
     * @return 签名验证结果
     *         true 验证通过
     *         false 验证失败
     */
    public boolean verifySignature(String certificate, String data, String signature) {
        try {
            X509Certificate x509Certificate = CertificateConverter.fromBase64(certificate);
            return verifySignature(x509Certificate, data, signature);
        } catch (Exception e) {
            // Any failure, including a malformed certificate, counts as a failed verification.
            return false;
        }
    }

    private boolean verifySignature(X509Certificate x509Certificate, String data, String signature) {
        boolean result = false;
        try {
            SparkSignature sparkSignature = null;
            // Security.addProvider returns -1 and changes nothing when a provider with that name
            // is already installed, so repeated calls do not stack providers.
            Security.addProvider(new BouncyCastleProvider());    //动态注册安全提供者
            String publicKeyAlgo = x509Certificate.getPublicKey().getAlgorithm();
            // Only RSA keys use SHA1withRSA; any other key algorithm, such as EC or SM2, takes the
            // SM2-with-SM3 branch.
            if(publicKeyAlgo.equalsIgnoreCase("RSA")) {
                sparkSignature = SparkSignature.getInstance("SHA1withRSA");
            } else {
                sparkSignature = SparkSignature.getInstance("ECDSASM2withSM3");
            }
            sparkSignature.initVerify(x509Certificate.getPublicKey());
            // The signer must have signed these exact bytes, and getBytes uses the platform
            // default charset.
            sparkSignature.update(data.getBytes());
            // A Base64 decoding error is caught like any other, so result stays false.
            result = sparkSignature.verify(Base64.decode(signature));
        }catch (Exception e){

        }
        return result;
    }


}
