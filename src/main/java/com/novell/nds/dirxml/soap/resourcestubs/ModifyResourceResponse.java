/*
 * Wraps the Resource returned by a modify call. Equality and hashing both go through toString,
 * which embeds the nested Resource's text, so two responses match when their results print
 * identically.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the modifyResource operation.
 */
public class ModifyResourceResponse implements Serializable {
	private Resource _Result;

	public ModifyResourceResponse() {
	}

	public ModifyResourceResponse(Resource ResultVal) {
		setResult(ResultVal);
	}

	public Resource getResult() {
		return _Result;
	}

	public void setResult(Resource ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Accepts this class or a subclass, then compares the rendered text.
		return object != null && ModifyResourceResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
