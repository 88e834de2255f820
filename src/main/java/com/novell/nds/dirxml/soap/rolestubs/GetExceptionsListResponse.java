/*
 * Holds the SodArray result of getExceptionsList and returns the stored reference as is, null
 * until set. Equality and hashing follow the text that embeds SodArray's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getExceptionsList operation.
 */
public class GetExceptionsListResponse implements Serializable {
	private SodArray _Result;

	public GetExceptionsListResponse() {
	}

	public GetExceptionsListResponse(SodArray ResultVal) {
		setResult(ResultVal);
	}

	public SodArray getResult() {
		return _Result;
	}

	public void setResult(SodArray ResultVal) {
		// Stores the caller's object without copying it.
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetExceptionsListResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
