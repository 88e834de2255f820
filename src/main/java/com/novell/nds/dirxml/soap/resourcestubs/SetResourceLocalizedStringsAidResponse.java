/*
 * Holds the LocalizedValueArray returned by setResourceLocalizedStringsAid in a serializable bean.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the setResourceLocalizedStringsAid operation.
 */
public class SetResourceLocalizedStringsAidResponse implements Serializable {
	private LocalizedValueArray _Result;

	public SetResourceLocalizedStringsAidResponse() {
	}

	public SetResourceLocalizedStringsAidResponse(LocalizedValueArray ResultVal) {
		setResult(ResultVal);
	}

	public LocalizedValueArray getResult() {
		return _Result;
	}

	public void setResult(LocalizedValueArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		// The nested result contributes its own toString, so two responses compare equal when
		// their results print the same text; both print "null" when no result is set.
		return "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && SetResourceLocalizedStringsAidResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
