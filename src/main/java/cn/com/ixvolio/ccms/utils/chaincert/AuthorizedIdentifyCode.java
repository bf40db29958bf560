package cn.com.ixvolio.ccms.utils.chaincert;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERPrintableString;

/**
 * Who is authorised, an organisation or a person:
 * <pre>
 * AuthorizedIdentifyCode ::= CHOICE {
 *     iCregistrationNumber  [0] EXPLICIT PrintableString,
 *     identifyCode          [1] EXPLICIT IdentifyCode }
 * </pre>
 */
public class AuthorizedIdentifyCode extends ASN1Object {

	private final ASN1TaggedObject tagged;

	private AuthorizedIdentifyCode(ASN1TaggedObject tagged) {
		this.tagged = tagged;
	}

	public static AuthorizedIdentifyCode getInstance(Object obj) {
		return new AuthorizedIdentifyCode(ASN1TaggedObject.getInstance(obj));
	}

	/**
	 * 0 for an organisation, 1 for a person.
	 */
	public int getTagValue() {
		return tagged.getTagNo();
	}

	public DERPrintableString getiCregistrationNumber() {
		// Meant for tag 0. true unwraps the explicit tag to reach the PrintableString inside.
		return DERPrintableString.getInstance(tagged, true);
	}

	public IdentifyCode getIdentifyCode() {
		// Meant for tag 1. The object inside the tag is itself the tagged IdentifyCode choice.
		return IdentifyCode.getInstance(tagged.getObject());
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return tagged;
	}
}
