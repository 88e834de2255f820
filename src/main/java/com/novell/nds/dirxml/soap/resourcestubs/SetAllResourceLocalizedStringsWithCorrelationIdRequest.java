/*
 * Carries the same resource DN, names and descriptions as SetAllResourceLocalizedStringsRequest,
 * plus a correlation ID string, in a serializable bean. The constructor sets the four values in
 * declaration order. equals and hashCode compare the toString text that lists all four.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the setAllResourceLocalizedStringsWithCorrelationId operation.
 */
public class SetAllResourceLocalizedStringsWithCorrelationIdRequest implements Serializable {
	private String _ResourceDN;
	private LocalizedValueArray _Names;
	private LocalizedValueArray _Descriptions;
	/**
	 * Part of the compared text, so two requests with the same DN and strings but different
	 * correlation IDs are not equal.
	 */
	private String _CorrelationID;

	public SetAllResourceLocalizedStringsWithCorrelationIdRequest() {
	}

	public SetAllResourceLocalizedStringsWithCorrelationIdRequest(String ResourceDNVal, LocalizedValueArray NamesVal, LocalizedValueArray DescriptionsVal, String CorrelationIDVal) {
		setResourceDN(ResourceDNVal);
		setNames(NamesVal);
		setDescriptions(DescriptionsVal);
		setCorrelationID(CorrelationIDVal);
	}

	public String getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(String ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public LocalizedValueArray getNames() {
		return _Names;
	}

	public void setNames(LocalizedValueArray NamesVal) {
		this._Names = NamesVal;
	}

	public LocalizedValueArray getDescriptions() {
		return _Descriptions;
	}

	public void setDescriptions(LocalizedValueArray DescriptionsVal) {
		this._Descriptions = DescriptionsVal;
	}

	public String getCorrelationID() {
		return _CorrelationID;
	}

	public void setCorrelationID(String CorrelationIDVal) {
		this._CorrelationID = CorrelationIDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdRequest={_ResourceDN=" + _ResourceDN + ",_Names=" + _Names + ",_Descriptions=" + _Descriptions + ",_CorrelationID=" + _CorrelationID + "}";
	}

	public boolean equals(Object object) {
		// The class check rejects a SetAllResourceLocalizedStringsRequest even when it holds the
		// same three shared values, and its toString text differs in the class name as well.
		return object != null && SetAllResourceLocalizedStringsWithCorrelationIdRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
