/*
 * Stand-in for the maker's certificate view (not served by any registry): names, serials, dates,
 * key algorithm ("RSA" or "SM2") and fingerprint of a Base64 DER certificate.
 */
package com.syan.netonej.http.entity;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.util.encoders.Hex;

public class NetoneCertificate {

    private final X509Certificate certificate;

    public NetoneCertificate(String base64) throws CertificateException, IOException {
        this.certificate = CertificateConverter.fromBase64(base64);
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getHexSerial() {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public String getDecSerial() {
        return certificate.getSerialNumber().toString();
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }

    public String getPublicKeyAlgo() {
        String algorithm = certificate.getPublicKey().getAlgorithm();
        if ("RSA".equalsIgnoreCase(algorithm)) {
            return "RSA";
        }
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());
        if (GMObjectIdentifiers.sm2p256v1.equals(info.getAlgorithm().getParameters())) {
            return "SM2";
        }
        return algorithm;
    }

    /**
     * Upper-case hex digest of the DER certificate with the named digest: "SM3", or a JDK digest
     * name such as "SHA1".
     */
    public String getFingerprint(String algo) throws NoSuchAlgorithmException {
        byte[] der;
        try {
            der = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        byte[] digest;
        if ("SM3".equalsIgnoreCase(algo)) {
            SM3Digest sm3 = new SM3Digest();
            sm3.update(der, 0, der.length);
            digest = new byte[sm3.getDigestSize()];
            sm3.doFinal(digest, 0);
        } else {
            digest = MessageDigest.getInstance(algo).digest(der);
        }
        return Hex.toHexString(digest).toUpperCase();
    }
}
