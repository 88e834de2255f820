/*
 * Carries the CodeMapValueArray produced by getCodeMapValues in one field that can be set or
 * replaced.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getCodeMapValues operation.
 */
public class GetCodeMapValuesResponse implements Serializable {
	private CodeMapValueArray _Result;

	public GetCodeMapValuesResponse() {
	}

	public GetCodeMapValuesResponse(CodeMapValueArray ResultVal) {
		setResult(ResultVal);
	}

	public CodeMapValueArray getResult() {
		return _Result;
	}

	public void setResult(CodeMapValueArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetCodeMapValuesResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	/**
	 * The hash is derived from the same text that equals compares, so equal instances hash alike.
	 * Calling setResult later changes the hash, so don't mutate an instance that is held in a
	 * hash-based collection.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
