/*
 * A serializable bean holding the single string result of the createResourceAid operation.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the createResourceAid operation.
 */
public class CreateResourceAidResponse implements Serializable {
	private String _Result;

	public CreateResourceAidResponse() {
	}

	public CreateResourceAidResponse(String ResultVal) {
		setResult(ResultVal);
	}

	public String getResult() {
		return _Result;
	}

	public void setResult(String ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponse={_Result=" + _Result + "}";
	}

	/**
	 * Equal when the result strings print the same; a null result prints "null" and hashes
	 * accordingly.
	 */
	public boolean equals(Object object) {
		return object != null && CreateResourceAidResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
