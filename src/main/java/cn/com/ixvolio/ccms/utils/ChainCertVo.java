/*
 * A mutable holder filled field by field: the party's name, a code, an ID type and number, the
 * privilege's begin and end dates and a list of purpose names, with plain accessors and no checks.
 */
package cn.com.ixvolio.ccms.utils;

import java.util.Date;
import java.util.List;

/**
 * What ChainCertUtil reads from a privilege structure: the authorised party, its code or ID, the
 * validity and the names of the purposes.
 */
public class ChainCertVo {

	private String name;
	/**
	 * The code and the two ID fields are separate strings, and nothing here checks which of them
	 * are set.
	 */
	private String code;
	private String idNoType;
	private String idNo;
	/**
	 * Both dates are stored by reference, and nothing here checks that the begin date precedes the
	 * end date.
	 */
	private Date beginDate;
	private Date endDate;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show through the
	 * getter.
	 */
	private List<String> oidList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIdNoType() {
		return idNoType;
	}

	public void setIdNoType(String idNoType) {
		this.idNoType = idNoType;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<String> getOidList() {
		return oidList;
	}

	public void setOidList(List<String> oidList) {
		this.oidList = oidList;
	}
}
