/*
 * Carries the target DN string and an int info value for a getRoleLocalizedStrings call. Both
 * values enter the toString text that equals and hashCode use.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleLocalizedStrings operation.
 */
public class GetRoleLocalizedStringsRequest implements Serializable {
	private String _TargetDN;
	/**
	 * This is a primitive, so it is 0 after the no-argument constructor rather than null. With a
	 * null TargetDN and Info 3, the key ends {_TargetDN=null,_Info=3}.
	 */
	private int _Info;

	public GetRoleLocalizedStringsRequest() {
	}

	public GetRoleLocalizedStringsRequest(String TargetDNVal, int InfoVal) {
		setTargetDN(TargetDNVal);
		setInfo(InfoVal);
	}

	public String getTargetDN() {
		return _TargetDN;
	}

	public void setTargetDN(String TargetDNVal) {
		this._TargetDN = TargetDNVal;
	}

	public int getInfo() {
		return _Info;
	}

	public void setInfo(int InfoVal) {
		this._Info = InfoVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequest={_TargetDN=" + _TargetDN + ",_Info=" + _Info + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleLocalizedStringsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
