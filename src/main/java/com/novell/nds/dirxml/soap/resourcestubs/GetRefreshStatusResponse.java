/*
 * Carries the CodeMapRefreshStatusArray that getRefreshStatus returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getRefreshStatus operation.
 */
public class GetRefreshStatusResponse implements Serializable {
	private CodeMapRefreshStatusArray _Result;

	public GetRefreshStatusResponse() {
	}

	public GetRefreshStatusResponse(CodeMapRefreshStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public CodeMapRefreshStatusArray getResult() {
		return _Result;
	}

	public void setResult(CodeMapRefreshStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRefreshStatusResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	/**
	 * The value is recomputed from toString on every call, so it follows the current _Result and
	 * costs one string build each time.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
