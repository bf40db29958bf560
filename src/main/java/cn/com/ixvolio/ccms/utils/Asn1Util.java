/*
 * Helpers for certificates and digests: pulls a signed privilege record out of an X.509 extension,
 * hashes bytes with SM3 or a named JDK algorithm, reformats ASN.1 UTC times, and gives a Base64
 * SM3 hash of a string. The methods are static and keep no state, so they can be called in any
 * order; makeDigest hands its SM3 case to the private helper.
 */
package cn.com.ixvolio.ccms.utils;

import cn.com.ixvolio.ccms.utils.chaincert.PrivilegeInfoContent;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1UTCTime;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DLSequence;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSTypedData;
import org.spongycastle.crypto.digests.SM3Digest;

public class Asn1Util {
	
	public static PrivilegeInfoContent getInfoContent(X509Certificate x509Certificate) {
		// getExtensionValue returns the DER OCTET STRING wrapper, so its octets are unwrapped
		// before being parsed as a sequence.
		byte[] extensionValue = x509Certificate.getExtensionValue("1.2.156.112620.2.1.2.9.30");
		DLSequence dlSequence = null;
		try {
			dlSequence = (DLSequence) ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extensionValue).getOctets());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The last element of that sequence holds the encoded CMS SignedData; only its
		// encapsulated content is read below, and a decode failure there leaves null as the
		// result.
		DEROctetString octetString = (DEROctetString) dlSequence.getObjectAt(dlSequence.size() - 1);
		CMSSignedData cmsSignedData = null;
		PrivilegeInfoContent content = null;
		try {
			cmsSignedData = new CMSSignedData(octetString.getOctets());
		} catch (CMSException e) {
			e.printStackTrace();
		}
		CMSTypedData data = cmsSignedData.getSignedContent();
		try {
			content = PrivilegeInfoContent.getInstance(data.getContent());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}
	
	public static byte[] makeDigest(byte[] data, String digestAlgorithmIdentifier) {
		byte[] md = null;
		// An identifier equal to the id-ecPublicKey OID string selects SM3; any other value is
		// passed to MessageDigest as a JDK algorithm name, and an unknown name makes the method
		// return null.
		if(digestAlgorithmIdentifier.equals(X9ObjectIdentifiers.id_ecPublicKey.getId())) {
			md = makeSM3DigestWithoutPublicKey(data);
		}else {
			MessageDigest messageDigest;
			try {
				messageDigest = MessageDigest.getInstance(digestAlgorithmIdentifier);
				messageDigest.update(data);
				md = messageDigest.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return md;
	}
	
	private static byte[] makeSM3DigestWithoutPublicKey(byte[] toBeVerifiedData)
    {
        if (toBeVerifiedData == null)
        {
            throw new InvalidParameterException("data to be verified must be set first");
        }
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(toBeVerifiedData, 0, toBeVerifiedData.length);
        // SM3 always yields 256 bits, so a 32-byte buffer receives the whole digest.
        byte[] md = new byte[32];
        sm3Digest.doFinal(md, 0);
        return md;
    }
	
	public static String dateToString(String dateStr) {
		ASN1UTCTime time = new ASN1UTCTime(dateStr);
		try {
			// getAdjustedDate maps two-digit years below 50 to 20xx and the rest to 19xx; the
			// result is formatted in the JVM's default time zone, and a parse failure returns
			// null.
			Date date = time.getAdjustedDate();
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String sm3Digest(String str) throws Exception {
		byte[] inputBytes = str.getBytes("utf-8");
		byte[] digest = new byte[32];
		com.syan.netonej.common.sm3.SM3Digest sm3Digest = new com.syan.netonej.common.sm3.SM3Digest();
		sm3Digest.update(inputBytes, 0, inputBytes.length);
		sm3Digest.doFinal(digest, 0);
		// 32 digest bytes encode to 44 Base64 characters ending in one '=' pad.
		return Base64.encodeBase64String(digest);
	}
}
