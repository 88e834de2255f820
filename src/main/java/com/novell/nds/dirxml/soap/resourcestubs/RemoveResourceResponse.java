/*
 * Wraps the DNString result of a remove call. Two responses are equal when their toString texts
 * match, and equal responses therefore share a hash code.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the removeResource operation.
 */
public class RemoveResourceResponse implements Serializable {
	private DNString _Result;

	public RemoveResourceResponse() {
	}

	public RemoveResourceResponse(DNString ResultVal) {
		setResult(ResultVal);
	}

	public DNString getResult() {
		return _Result;
	}

	public void setResult(DNString ResultVal) {
		// Null is accepted and renders as "null".
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && RemoveResourceResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
