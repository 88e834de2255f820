/*
 * Wraps the ProvisioningCodeMapArray returned by getEntitlementCodeMap.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getEntitlementCodeMap operation.
 */
public class GetEntitlementCodeMapResponse implements Serializable {
	private ProvisioningCodeMapArray _Result;

	public GetEntitlementCodeMapResponse() {
	}

	public GetEntitlementCodeMapResponse(ProvisioningCodeMapArray ResultVal) {
		setResult(ResultVal);
	}

	public ProvisioningCodeMapArray getResult() {
		return _Result;
	}

	public void setResult(ProvisioningCodeMapArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponse={_Result=" + _Result + "}";
	}

	/**
	 * The isAssignableFrom check lets a subclass compare equal, but only if its toString text
	 * matches exactly, including the class name prefix.
	 */
	public boolean equals(Object object) {
		return object != null && GetEntitlementCodeMapResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
