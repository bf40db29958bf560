/*
 * Wraps one OCTET STRING that holds a key identifier and gives access to its raw bytes.
 */
package cn.com.ixvolio.ccms.utils.chaincert;

import java.io.IOException;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;

/**
 * The key identifier of the certificate a privilege belongs to: {@code OCTET STRING}.
 */
public class SubjectKeyIdentifier extends ASN1Object {

	private final ASN1OctetString keyIdentifier;

	private SubjectKeyIdentifier(ASN1OctetString keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	/**
	 * Turns the library's IllegalArgumentException for a wrong type into IOException, as
	 * ExtKeyUsage does.
	 */
	public static SubjectKeyIdentifier getInstance(Object obj) throws IOException {
		try {
			return new SubjectKeyIdentifier(ASN1OctetString.getInstance(obj));
		} catch (IllegalArgumentException e) {
			throw new IOException("subject key identifier is not an OCTET STRING", e);
		}
	}

	/**
	 * The identifier's content bytes, without the tag and length.
	 */
	public byte[] getKeyIdentifier() {
		return keyIdentifier.getOctets();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return keyIdentifier;
	}
}
