/*
 * A serializable bean carrying the resource name sent to the getAssignmentsForResource operation.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getAssignmentsForResource operation.
 */
public class GetAssignmentsForResourceRequest implements Serializable {
	private String _ResourceName;

	public GetAssignmentsForResourceRequest() {
	}

	public GetAssignmentsForResourceRequest(String ResourceNameVal) {
		setResourceName(ResourceNameVal);
	}

	public String getResourceName() {
		return _ResourceName;
	}

	public void setResourceName(String ResourceNameVal) {
		this._ResourceName = ResourceNameVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequest={_ResourceName=" + _ResourceName + "}";
	}

	/**
	 * Two requests are equal when their resource name text matches exactly; a null name prints
	 * "null".
	 */
	public boolean equals(Object object) {
		return object != null && GetAssignmentsForResourceRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
