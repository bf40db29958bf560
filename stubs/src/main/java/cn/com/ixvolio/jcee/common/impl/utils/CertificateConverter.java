/*
 * Stand-in for the maker's certificate converter (not served by any registry): Base64 DER to
 * X509Certificate and back, parsed by spongycastle's provider so that SM2 keys are understood.
 */
package cn.com.ixvolio.jcee.common.impl.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

public class CertificateConverter {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public static X509Certificate fromBase64(String base64) throws CertificateException {
        if (base64 == null) {
            throw new CertificateException("certificate is null");
        }
        byte[] der;
        try {
            der = Base64.decode(base64);
        } catch (RuntimeException e) {
            throw new CertificateException("certificate is not Base64: " + e.getMessage());
        }
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER)
                .generateCertificate(new ByteArrayInputStream(der));
        if (certificate == null) {
            throw new CertificateException("no certificate in the data");
        }
        return certificate;
    }

    public static String toBase64String(X509Certificate certificate) throws CertificateEncodingException {
        return Base64.toBase64String(certificate.getEncoded());
    }
}
