/*
 * Parses the five-element privilege sequence and gives typed access to each element by position.
 * getInstance accepts DER bytes, an ASN.1 sequence or an existing instance. The size check at
 * construction makes each positional getter valid, while each wrapper still checks its own
 * element's type.
 */
package cn.com.ixvolio.ccms.utils.chaincert;

import java.io.IOException;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1String;

/**
 * The privilege a chain certificate carries:
 * <pre>
 * PrivilegeInfoContent ::= SEQUENCE {
 *     subjectKeyIdentifier    OCTET STRING,
 *     authorizedCommonName    UTF8String,
 *     authorizedIdentifyCode  AuthorizedIdentifyCode,
 *     privilegeValidity       PrivilegeValidity,
 *     extKeyUsage             ExtKeyUsage }
 * </pre>
 */
public class PrivilegeInfoContent extends ASN1Object {

	private final ASN1Sequence sequence;

	private PrivilegeInfoContent(ASN1Sequence sequence) {
		// Exactly five elements are required; a sequence of 4 or 6 is rejected before any getter
		// can index into it.
		if (sequence.size() != 5) {
			throw new IllegalArgumentException("PrivilegeInfoContent needs 5 elements, not " + sequence.size());
		}
		this.sequence = sequence;
	}

	/**
	 * Takes the DER bytes or an ASN.1 sequence.
	 */
	public static PrivilegeInfoContent getInstance(Object obj) throws IOException {
		// An instance that is already parsed is returned as it is, without parsing again.
		if (obj instanceof PrivilegeInfoContent) {
			return (PrivilegeInfoContent) obj;
		}
		if (obj instanceof byte[]) {
			// fromByteArray throws IOException on malformed DER, and getInstance throws
			// IllegalArgumentException if the decoded value is not a sequence.
			return new PrivilegeInfoContent(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray((byte[]) obj)));
		}
		return new PrivilegeInfoContent(ASN1Sequence.getInstance(obj));
	}

	/**
	 * Declares IOException because the wrapper turns a non-OCTET-STRING element into one.
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() throws IOException {
		return SubjectKeyIdentifier.getInstance(element(0));
	}

	public ASN1String getAuthorizedCommonName() {
		// A plain cast: an element that is not a string type throws ClassCastException.
		return (ASN1String) element(1);
	}

	public AuthorizedIdentifyCode getAuthorizedIdentifyCode() {
		return AuthorizedIdentifyCode.getInstance(element(2));
	}

	public PrivilegeValidity getPrivilegeValidity() {
		return PrivilegeValidity.getInstance(element(3));
	}

	public ExtKeyUsage getExtKeyUsage() throws IOException {
		return ExtKeyUsage.getInstance(element(4));
	}

	/**
	 * Indices 0 to 4 are always in range because the constructor checked the size.
	 */
	private ASN1Encodable element(int index) {
		return sequence.getObjectAt(index);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}
}
