/*
 * Wraps the single Resource object returned by getResource.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResource operation.
 */
public class GetResourceResponse implements Serializable {
	private Resource _Result;

	public GetResourceResponse() {
	}

	public GetResourceResponse(Resource ResultVal) {
		setResult(ResultVal);
	}

	public Resource getResult() {
		return _Result;
	}

	public void setResult(Resource ResultVal) {
		this._Result = ResultVal;
	}

	/**
	 * The nested Resource is rendered with its own toString, so equality here depends on how
	 * Resource prints itself.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
