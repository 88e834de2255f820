/*
 * Holds the ResourceAssignmentArray that getAssignmentsForResource returns. The holder is mutable
 * and serializable, and it is compared by its printed text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getAssignmentsForResource operation.
 */
public class GetAssignmentsForResourceResponse implements Serializable {
	/**
	 * Starts as null when the no-argument constructor is used, and it stays null until setResult
	 * is called.
	 */
	private ResourceAssignmentArray _Result;

	public GetAssignmentsForResourceResponse() {
	}

	public GetAssignmentsForResourceResponse(ResourceAssignmentArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponse={_Result=" + _Result + "}";
	}

	/**
	 * Two responses are equal only when their toString text matches, so the result depends on how
	 * _Result prints itself. An instance of a subclass with the same text also counts as equal.
	 */
	public boolean equals(Object object) {
		return object != null && GetAssignmentsForResourceResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
