/*
 * Holds the IdentityTypeDnMapArray result of getIdentitiesInViolation, and the result is null
 * until set. Equals and hashCode both use text built from that object's toString, so equal
 * responses always share a hash.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getIdentitiesInViolation operation.
 */
public class GetIdentitiesInViolationResponse implements Serializable {
	private IdentityTypeDnMapArray _Result;

	public GetIdentitiesInViolationResponse() {
	}

	public GetIdentitiesInViolationResponse(IdentityTypeDnMapArray ResultVal) {
		setResult(ResultVal);
	}

	public IdentityTypeDnMapArray getResult() {
		return _Result;
	}

	public void setResult(IdentityTypeDnMapArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Two responses without a result both render ...={_Result=null} and so compare equal.
		return object != null && GetIdentitiesInViolationResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
