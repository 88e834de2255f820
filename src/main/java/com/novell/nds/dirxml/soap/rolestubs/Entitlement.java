/*
 * Pairs an EntitlementDN string with a Param string in one serializable bean. Both fields feed the
 * toString text, and equality and hashing compare that text, so instances match only when both
 * strings render alike.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Entitlement data of the role service.
 */
public class Entitlement implements Serializable {
	private String _EntitlementDN;
	private String _Param;

	public Entitlement() {
	}

	public Entitlement(String EntitlementDNVal, String ParamVal) {
		setEntitlementDN(EntitlementDNVal);
		setParam(ParamVal);
	}

	public String getEntitlementDN() {
		return _EntitlementDN;
	}

	public void setEntitlementDN(String EntitlementDNVal) {
		this._EntitlementDN = EntitlementDNVal;
	}

	public String getParam() {
		return _Param;
	}

	public void setParam(String ParamVal) {
		this._Param = ParamVal;
	}

	public String toString() {
		// EntitlementDN comes first and Param second, and a null in either slot renders as null.
		// An object with both fields unset renders ...={_EntitlementDN=null,_Param=null}.
		return "com.novell.nds.dirxml.soap.rolestubs.Entitlement={_EntitlementDN=" + _EntitlementDN + ",_Param=" + _Param + "}";
	}

	public boolean equals(Object object) {
		return object != null && Entitlement.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
