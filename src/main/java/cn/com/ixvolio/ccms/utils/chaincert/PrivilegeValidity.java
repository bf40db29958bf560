/*
 * Wraps the two-time validity sequence and reads its begin and end times by position.
 */
package cn.com.ixvolio.ccms.utils.chaincert;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1UTCTime;

/**
 * <pre>
 * PrivilegeValidity ::= SEQUENCE { notBefore UTCTime, notAfter UTCTime }
 * </pre>
 */
public class PrivilegeValidity extends ASN1Object {

	private final ASN1Sequence sequence;

	/**
	 * Unlike PrivilegeInfoContent, this does not check the size, so a sequence that is too short
	 * fails only when a getter asks for a missing index.
	 */
	private PrivilegeValidity(ASN1Sequence sequence) {
		this.sequence = sequence;
	}

	public static PrivilegeValidity getInstance(Object obj) {
		return new PrivilegeValidity(ASN1Sequence.getInstance(obj));
	}

	/**
	 * Position 0 is notBefore and position 1 is notAfter.
	 */
	public ASN1UTCTime getNotBefore() {
		return ASN1UTCTime.getInstance(sequence.getObjectAt(0));
	}

	public ASN1UTCTime getNotAfter() {
		return ASN1UTCTime.getInstance(sequence.getObjectAt(1));
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}
}
