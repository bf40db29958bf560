/*
 * Builds the keys, certificates, signatures, CSRs and CMS SignedData that the web and parsing
 * tests feed to the program. Every signing path goes through algorithm(). It picks SHA1withRSA
 * when the private key reports "RSA" and SM3withSM2 otherwise, so keys from rsa() and sm2() each
 * sign with a matching scheme. SM2 key generation, signing and certificate conversion all name the
 * one shared spongycastle provider SC explicitly on each call.
 */
package cn.com.ixvolio.ccms;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Keys, certificates, signatures, CSRs and PKCS7 that the tests make (RSA and SM2).
 */
public final class TestCrypto {

    /**
     * One provider instance shared by every helper here. rsa() alone leaves it out and uses the
     * JDK's default providers.
     */
    public static final BouncyCastleProvider SC = new BouncyCastleProvider();

    public static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static KeyPair sm2() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SC);
        // sm2p256v1 is the SM2 named curve in the spongycastle provider. Keys from it do not
        // report "RSA", which is what makes algorithm() choose SM3withSM2.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /** SHA1withRSA for RSA keys, SM3withSM2 for SM2 keys, as the program verifies. */
    public static String algorithm(PrivateKey key) {
        // Only the exact name "RSA" selects SHA1withRSA; every other key algorithm gets
        // SM3withSM2.
        return "RSA".equals(key.getAlgorithm()) ? "SHA1withRSA" : "SM3withSM2";
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder(algorithm(key)).setProvider(SC).build(key);
    }

    /** A self-signed certificate, with an extra extension when oid is given. */
    public static X509Certificate cert(KeyPair keys, String cn, String oid, ASN1Encodable extension) throws Exception {
        // The subject and issuer are the same name, and the pair's own private key signs below,
        // which makes the certificate self-signed.
        X500Name name = new X500Name("CN=" + cn + ",O=Test");
        // The serial is a random 64-bit positive number. Validity starts one minute in the past,
        // so a certificate checked at once is not rejected as not yet valid, and ends 86,400,000
        // ms (one day) after now.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic());
        if (oid != null) {
            // The extension is marked non-critical, so readers that do not know the OID may ignore
            // it.
            builder.addExtension(new ASN1ObjectIdentifier(oid), false, extension);
        }
        return new JcaX509CertificateConverter().setProvider(SC).getCertificate(builder.build(signer(keys.getPrivate())));
    }

    public static X509Certificate cert(KeyPair keys, String cn) throws Exception {
        return cert(keys, cn, null, null);
    }

    public static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String b64(X509Certificate cert) throws Exception {
        return b64(cert.getEncoded());
    }

    public static String sign(PrivateKey key, String data) throws Exception {
        // The signature covers the UTF-8 bytes of data and is returned as Base64 text.
        Signature signature = Signature.getInstance(algorithm(key), SC);
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        return b64(signature.sign());
    }

    public static String csr(KeyPair keys, String cn) throws Exception {
        // PKCS#10 request with only a CN in the subject, signed by the pair's own private key,
        // returned as Base64 DER.
        return b64(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=" + cn), keys.getPublic())
                .build(signer(keys.getPrivate())).getEncoded());
    }

    /** Attached CMS SignedData over content, signed by keys with cert embedded. */
    public static byte[] pkcs7(KeyPair keys, X509Certificate cert, byte[] content) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The signer info takes its digest from the spongycastle digest provider and names cert as
        // the signer's certificate. The result verifies only if cert holds the public key of keys.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(SC).build()).build(signer(keys.getPrivate()), cert));
        generator.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
        // true encapsulates content inside the SignedData (attached form). The store added above
        // puts cert in the certificates field, so a reader needs nothing else to check the
        // signature.
        return generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
    }
}
