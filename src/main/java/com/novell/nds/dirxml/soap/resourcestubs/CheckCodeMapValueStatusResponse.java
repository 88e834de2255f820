/*
 * A serializable bean holding the single CodeMapValueStatus that the checkCodeMapValueStatus
 * operation returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the checkCodeMapValueStatus operation.
 */
public class CheckCodeMapValueStatusResponse implements Serializable {
	private CodeMapValueStatus _Result;

	public CheckCodeMapValueStatusResponse() {
	}

	public CheckCodeMapValueStatusResponse(CodeMapValueStatus ResultVal) {
		setResult(ResultVal);
	}

	public CodeMapValueStatus getResult() {
		return _Result;
	}

	public void setResult(CodeMapValueStatus ResultVal) {
		this._Result = ResultVal;
	}

	/**
	 * The nested status is rendered through its own toString, so equality reaches into its status
	 * string. A missing result prints "null".
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && CheckCodeMapValueStatusResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
