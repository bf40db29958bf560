/*
 * Turns a Base64-encoded privilege record into a ChainCertVo: holder name, either an organization
 * code or a personal ID with its type, validity start and end, and the purpose labels it grants.
 * parseAsn1 does the decoding and field mapping, toDate converts the validity times, and the
 * static oidMap table, filled once at class load, translates purpose OIDs into labels.
 */
package cn.com.ixvolio.ccms.utils;

import cn.com.ixvolio.ccms.utils.chaincert.PrivilegeInfoContent;
import cn.com.ixvolio.ccms.utils.chaincert.SubjectKeyIdentifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.spongycastle.asn1.ASN1UTCTime;

public class ChainCertUtil {
	/**
	 * Fixed lookup from purpose OID to display label; only OIDs listed here reach the output list.
	 */
	private static Map<String,String> oidMap=new HashMap();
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
	public static ChainCertVo parseAsn1(String b64asn1) throws Exception{
		ChainCertVo vo = new ChainCertVo();
		byte[] asn1Bytes = Base64.decodeBase64(b64asn1);
		SubjectKeyIdentifier subjectKeyIdentifier = null;
		List<String> oidList=new ArrayList<String>();
		PrivilegeInfoContent privilegeInfoContent = PrivilegeInfoContent.getInstance(asn1Bytes);
		subjectKeyIdentifier = privilegeInfoContent.getSubjectKeyIdentifier();
		String purpose=privilegeInfoContent.getExtKeyUsage().getKeyUsage().toString();
		String authName = privilegeInfoContent.getAuthorizedCommonName().getString();
		vo.setName(authName);
		// Tag 0 marks an organization, whose registration number becomes the code; any other tag
		// is read as a personal ID choice.
		int authorizedCode = privilegeInfoContent.getAuthorizedIdentifyCode().getTagValue();
		if(authorizedCode == 0) {//机构组织
			String code  = privilegeInfoContent.getAuthorizedIdentifyCode().getiCregistrationNumber().toString();
			vo.setCode(code);
		}else {
			// Person tags 0, 1 and 2 set idNoType to the same digit; any other tag leaves idNoType
			// and idNo unset.
			int personCode = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getTagValue();
			if(personCode == 0) {//身份证号
				vo.setIdNoType("0");
				String idNo = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getPrintableString().toString();
				vo.setIdNo(idNo);
			}else if(personCode == 1) {//军官证
				vo.setIdNoType("1");
				 String idNo = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getMilitaryOfficerCardNumber().toString();
				 vo.setIdNo(idNo);
			}else if(personCode == 2) {//其他证件
				//证件类型： 0（身份证）  1（军官证）  2（证件号码其他）
				 vo.setIdNoType("2");
				 String idNo = privilegeInfoContent.getAuthorizedIdentifyCode().getIdentifyCode().getPrintableString().toString();
				 vo.setIdNo(idNo);
			}
		}
		String before = privilegeInfoContent.getPrivilegeValidity().getNotBefore().toString();
		String after = privilegeInfoContent.getPrivilegeValidity().getNotAfter().toString();
		
		// Either date is null when its UTC time fails to parse.
		vo.setBeginDate(toDate(before));
		vo.setEndDate(toDate(after));
		
		// The key-usage value prints as a bracketed, comma-separated list, so the brackets are cut
		// off and each item trimmed; for [A, B] where only A is in oidMap, oidList gets A's label
		// alone.
		String[] purposeArr=purpose.substring(1,purpose.length()-1).split(",");
		for(int i = 0;i<purposeArr.length;i++) {
			String oid=purposeArr[i].trim();
			String value=oidMap.get(oid);
			if(value!=null) {
				oidList.add(value);
			}
		}
		vo.setOidList(oidList);
		return vo;
	}
	
	/**
	 * Returns the UTC time as a Date, or null on a parse error.
	 */
	private static Date toDate(String dateStr) {
		ASN1UTCTime time = new ASN1UTCTime(dateStr);
		try {
			return time.getAdjustedDate();
		} catch (ParseException e) {
			return null;
		}
	}
	
}
