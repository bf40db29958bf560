/*
 * Stand-in for the maker's certificate extension reader (not served by any registry): the
 * authority and subject key identifiers of a certificate, or null where the extension is absent.
 */
package cn.com.ixvolio.jcee.common.impl.utils;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.x509.AuthorityKeyIdentifier;
import org.spongycastle.asn1.x509.Extension;

public class CertificateExtensionUtil {

    public static byte[] getAuthorityKeyIdentifier(X509Certificate certificate) throws IOException {
        ASN1Primitive value = extension(certificate, Extension.authorityKeyIdentifier.getId());
        return value == null ? null : AuthorityKeyIdentifier.getInstance(value).getKeyIdentifier();
    }

    public static byte[] getSubjectKeyIdentifier(X509Certificate certificate) throws IOException {
        ASN1Primitive value = extension(certificate, Extension.subjectKeyIdentifier.getId());
        return value == null ? null : ASN1OctetString.getInstance(value).getOctets();
    }

    private static ASN1Primitive extension(X509Certificate certificate, String oid) throws IOException {
        byte[] encoded = certificate.getExtensionValue(oid);
        if (encoded == null) {
            return null;
        }
        return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(encoded).getOctets());
    }
}
