/*
 * Mutable four-string record for one entitlement reference, filled through either the
 * four-argument constructor or the setters. toString lists every field in a fixed order, and
 * equals and hashCode both reuse that string, so the four values together act as the object's
 * identity.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * NrfEntitlementRef data of the resource service.
 */
public class NrfEntitlementRef implements Serializable {
	private String _Description;
	private String _EntitlementDN;
	private String _Param;
	private String _Src;

	public NrfEntitlementRef() {
	}

	/**
	 * Each argument goes to its setter in declaration order, and none is checked, so null values
	 * are stored as given.
	 */
	public NrfEntitlementRef(String DescriptionVal, String EntitlementDNVal, String ParamVal, String SrcVal) {
		setDescription(DescriptionVal);
		setEntitlementDN(EntitlementDNVal);
		setParam(ParamVal);
		setSrc(SrcVal);
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String DescriptionVal) {
		this._Description = DescriptionVal;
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

	public String getSrc() {
		return _Src;
	}

	public void setSrc(String SrcVal) {
		this._Src = SrcVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRef={_Description=" + _Description + ",_EntitlementDN=" + _EntitlementDN + ",_Param=" + _Param + ",_Src=" + _Src + "}";
	}

	public boolean equals(Object object) {
		// A null field prints as "null", so two refs with the same fields left null compare equal.
		// Instances of subclasses pass the class check.
		return object != null && NrfEntitlementRef.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
