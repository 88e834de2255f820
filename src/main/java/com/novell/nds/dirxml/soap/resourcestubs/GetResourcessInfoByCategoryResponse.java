/*
 * Carries the ResourceInfoArray result of getResourcessInfoByCategory.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourcessInfoByCategory operation.
 */
public class GetResourcessInfoByCategoryResponse implements Serializable {
	/**
	 * This is the same result type that getResourcessInfo returns, but the distinct class name
	 * keeps the two responses unequal.
	 */
	private ResourceInfoArray _Result;

	public GetResourcessInfoByCategoryResponse() {
	}

	public GetResourcessInfoByCategoryResponse(ResourceInfoArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceInfoArray getResult() {
		return _Result;
	}

	public void setResult(ResourceInfoArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourcessInfoByCategoryResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
