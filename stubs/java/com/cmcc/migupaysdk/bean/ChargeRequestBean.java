/*
 * Stand-in for com.cmcc.migupaysdk.bean.ChargeRequestBean of the Migu pay SDK (not served by any
 * registry): the fields of a Migu coin charge request. BeanSerializer and XmlUtil read it through
 * its getters.
 */
package com.cmcc.migupaysdk.bean;

public class ChargeRequestBean {

	private String type;
	private String phoneNo;
	private String email;
	private String passid;
	private String digestAlg;
	private String companyID;
	private String transactionId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
