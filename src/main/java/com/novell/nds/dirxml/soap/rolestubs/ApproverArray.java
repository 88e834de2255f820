/*
 * Wraps an array of Approver as one serializable value, with equality based on each element's
 * text, in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of Approver, sent as one element per item.
 */
public class ApproverArray implements Serializable {
	private Approver[] _Approver;

	public ApproverArray() {
	}

	public ApproverArray(Approver[] ApproverVal) {
		setApprover(ApproverVal);
	}

	public Approver[] getApprover() {
		return _Approver;
	}

	public void setApprover(Approver[] ApproverVal) {
		this._Approver = ApproverVal;
	}

	public String toString() {
		// A null array prints "null", and a null element prints "null" inside the brackets, for
		// example "[null]".
		return "com.novell.nds.dirxml.soap.rolestubs.ApproverArray={_Approver=" + java.util.Arrays.toString(_Approver) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ApproverArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
