/*
 * Wraps the tagged CHOICE of a person's identity number. getTagValue tells which choice is
 * present, and the caller then picks the matching getter. Each getter unwraps the explicit tag.
 */
package cn.com.ixvolio.ccms.utils.chaincert;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERUTF8String;

/**
 * A person's identity document:
 * <pre>
 * IdentifyCode ::= CHOICE {
 *     identityCardNumber         [0] EXPLICIT PrintableString,
 *     militaryOfficerCardNumber  [1] EXPLICIT UTF8String,
 *     otherNumber                [2] EXPLICIT PrintableString }
 * </pre>
 */
public class IdentifyCode extends ASN1Object {

	private final ASN1TaggedObject tagged;

	private IdentifyCode(ASN1TaggedObject tagged) {
		this.tagged = tagged;
	}

	/**
	 * The tag number is not checked here; an unexpected tag only shows up when a getter is called.
	 */
	public static IdentifyCode getInstance(Object obj) {
		return new IdentifyCode(ASN1TaggedObject.getInstance(obj));
	}

	public int getTagValue() {
		return tagged.getTagNo();
	}

	/**
	 * Serves both PrintableString choices, tags 0 and 2.
	 */
	public DERPrintableString getPrintableString() {
		return DERPrintableString.getInstance(tagged, true);
	}

	/**
	 * Serves tag 1 only; the caller must check getTagValue before calling it.
	 */
	public DERUTF8String getMilitaryOfficerCardNumber() {
		return DERUTF8String.getInstance(tagged, true);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return tagged;
	}
}
