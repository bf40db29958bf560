/*
 * Wraps an ASN.1 sequence of object identifiers and hands it back as a typed list.
 */
package cn.com.ixvolio.ccms.utils.chaincert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;

/**
 * The purposes the privilege is granted for:
 * <pre>
 * ExtKeyUsage ::= SEQUENCE OF OBJECT IDENTIFIER
 * </pre>
 */
public class ExtKeyUsage extends ASN1Object {

	private final ASN1Sequence sequence;

	private ExtKeyUsage(ASN1Sequence sequence) {
		this.sequence = sequence;
	}

	/**
	 * ASN1Sequence.getInstance throws IllegalArgumentException on anything that is not a sequence;
	 * wrapping it as IOException gives callers a single checked failure for bad input.
	 */
	public static ExtKeyUsage getInstance(Object obj) throws IOException {
		try {
			return new ExtKeyUsage(ASN1Sequence.getInstance(obj));
		} catch (IllegalArgumentException e) {
			throw new IOException("key usage is not a SEQUENCE", e);
		}
	}

	/**
	 * The OIDs in order; the list prints as "[oid, oid]".
	 */
	public List<ASN1ObjectIdentifier> getKeyUsage() throws IOException {
		List<ASN1ObjectIdentifier> usages = new ArrayList<>();
		// An empty sequence gives an empty list.
		for (ASN1Encodable element : sequence.toArray()) {
			// One element that is not an OID fails the whole list rather than being skipped.
			if (!(element instanceof ASN1ObjectIdentifier)) {
				throw new IOException("key usage holds a " + element.getClass().getSimpleName());
			}
			usages.add((ASN1ObjectIdentifier) element);
		}
		return usages;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// Returns the wrapped sequence, so encoding it again gives the same structure that was
		// read.
		return sequence;
	}
}
