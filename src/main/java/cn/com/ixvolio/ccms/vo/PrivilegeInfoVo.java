/*
 * Turns a parsed privilege-information structure into display-ready fields. parseAsn1 reads the
 * subject key identifier and the key-usage text, then the authorized name, then an
 * identity-document label and number, then the validity window, and finally maps key-usage OIDs to
 * names. The identity branch is chosen first by the authorized identifier's tag and then by the
 * nested identity tag. Validity times go through dateToString. A static OID-to-name table, shared
 * by every instance, decides which usages reach oidList.
 */
package cn.com.ixvolio.ccms.vo;

import cn.com.ixvolio.ccms.entity.OID;
import cn.com.ixvolio.ccms.utils.chaincert.PrivilegeInfoContent;
import cn.com.ixvolio.ccms.utils.chaincert.SubjectKeyIdentifier;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongycastle.asn1.ASN1UTCTime;

public class PrivilegeInfoVo {

	/**
	 * Shared by all instances and filled once by the static block; setOidMap replaces it for every
	 * instance, not only the caller.
	 */
	private static Map<String, String> oidMap = new HashMap<String, String>();

	private String authName;
	private String idcardName;
	private String idcardNum;
	private String beforeDate;
	private String afterDate;
	private String reason;
	private int authorizedCode;
	private int persionCode;
	private SubjectKeyIdentifier subjectKeyIdentifier;
	/**
	 * parseAsn1 appends to this list and never clears it, so parsing twice into one object adds
	 * the matching OIDs again.
	 */
	private List<OID> oidList = new ArrayList<OID>();

	static {
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.1.1", "投标");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.1.2", "评标");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.1.3", "招标");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.1.4", "招投标公正");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.1", "企业报税");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.2", "企业审计");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.3", "企业访问");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.4", "企业代缴社保");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.5", "企业代缴公积金");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.6", "企业银行业务");
		oidMap.put("1.2.156.112620.2.1.2.9.30.4.2.7", "企业代发工资");
	}

	/**
	 * If fetching the key identifier or the key usage throws IOException, this returns before the
	 * name, identity, dates or oidList are touched, leaving them at their earlier values.
	 */
	public void parseAsn1(PrivilegeInfoContent privilegeInfoContent) {
		try {
			subjectKeyIdentifier = privilegeInfoContent.getSubjectKeyIdentifier();
			reason = privilegeInfoContent.getExtKeyUsage().getKeyUsage().toString();
		} catch (IOException e) {
			return;
		}
		authName = privilegeInfoContent.getAuthorizedCommonName().getString();

		authorizedCode = privilegeInfoContent.getAuthorizedIdentifyCode().getTagValue();

		// Tag 0 reads the registration number; any other tag reads the nested identity code, whose
		// own tag picks the label and which accessor supplies the number.
		if (authorizedCode == 0) {
			idcardName = "营业执照";
			idcardNum = privilegeInfoContent.getAuthorizedIdentifyCode().getiCregistrationNumber().toString();
		} else {
			persionCode = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getTagValue();
			if (persionCode == 0) {
				idcardName = "身份证";
				idcardNum = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getPrintableString()
						.toString();
			} else if (persionCode == 1) {
				idcardName = "军官证";
				idcardNum = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode()
						.getMilitaryOfficerCardNumber().toString();
			} else if (persionCode == 2) {
				idcardName = "护照";
				idcardNum = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getPrintableString()
						.toString();
			} else {
				idcardName = "身份证";
				idcardNum = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getPrintableString()
						.toString();
			}
		}

		// The toString text of each bound is fed to dateToString, which parses it as UTCTime.
		String before = privilegeInfoContent.getPrivilegeValidity().getNotBefore().toString();
		String after = privilegeInfoContent.getPrivilegeValidity().getNotAfter().toString();

		beforeDate = dateToString(before);
		afterDate = dateToString(after);

		// reason looks like "[oid1, oid2, ...]"; keep only the known OIDs
		String[] reasonArray = reason.replace("[", "").replace("]", "").split(",");
		for (int i = 0; i < reasonArray.length; i++) {
			// Splitting "[a, b]" after bracket removal yields "a" and " b"; trim removes the
			// leading space so each piece can match a map key, and OIDs absent from oidMap are
			// skipped.
			String oid = reasonArray[i].trim();
			String oidName = oidMap.get(oid);
			if (oidName != null) {
				OID oids = new OID(oid, oidName);
				oidList.add(oids);
			}
		}
	}

	/**
	 * For example, "240131120000Z" becomes "2024-01-31 12:00:00" when the JVM default zone is UTC,
	 * since SimpleDateFormat formats in that zone. Returns null if getAdjustedDate throws
	 * ParseException, so callers can see null dates.
	 */
	private String dateToString(String dateStr) {
		ASN1UTCTime time = new ASN1UTCTime(dateStr);
		Date date;
		try {
			date = time.getAdjustedDate();
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} catch (ParseException e) {
		}
		return null;
	}

	public Map<String, String> getOidMap() {
		return oidMap;
	}

	public void setOidMap(Map<String, String> oidMap) {
		PrivilegeInfoVo.oidMap = oidMap;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public String getIdcardName() {
		return idcardName;
	}

	public void setIdcardName(String idcardName) {
		this.idcardName = idcardName;
	}

	public String getIdcardNum() {
		return idcardNum;
	}

	public void setIdcardNum(String idcardNum) {
		this.idcardNum = idcardNum;
	}

	public String getBeforeDate() {
		return beforeDate;
	}

	public void setBeforeDate(String beforeDate) {
		this.beforeDate = beforeDate;
	}

	public String getAfterDate() {
		return afterDate;
	}

	public void setAfterDate(String afterDate) {
		this.afterDate = afterDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getAuthorizedCode() {
		return authorizedCode;
	}

	public void setAuthorizedCode(int authorizedCode) {
		this.authorizedCode = authorizedCode;
	}

	public int getPersionCode() {
		return persionCode;
	}

	public void setPersionCode(int persionCode) {
		this.persionCode = persionCode;
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public List<OID> getOidList() {
		return oidList;
	}

	/**
	 * Replaces the list reference, so a later parseAsn1 appends to the supplied list.
	 */
	public void setOidList(List<OID> oidList) {
		this.oidList = oidList;
	}

}
