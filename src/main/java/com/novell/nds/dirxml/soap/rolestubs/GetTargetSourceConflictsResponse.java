/*
 * Holds the SodArray result of getTargetSourceConflicts. Equality and hashing are computed from
 * toString, so they follow how the SodArray renders itself.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getTargetSourceConflicts operation.
 */
public class GetTargetSourceConflictsResponse implements Serializable {
	private SodArray _Result;

	public GetTargetSourceConflictsResponse() {
	}

	public GetTargetSourceConflictsResponse(SodArray ResultVal) {
		setResult(ResultVal);
	}

	public SodArray getResult() {
		return _Result;
	}

	public void setResult(SodArray ResultVal) {
		// Overwrites any previous result with the reference given, null included.
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetTargetSourceConflictsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
