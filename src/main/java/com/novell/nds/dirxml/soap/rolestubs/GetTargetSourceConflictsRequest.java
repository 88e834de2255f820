/*
 * Carries the source ID and target ID strings for a getTargetSourceConflicts call. The
 * two-argument constructor takes the source first, then the target.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getTargetSourceConflicts operation.
 */
public class GetTargetSourceConflictsRequest implements Serializable {
	private String _SourceID;
	private String _TargetID;

	public GetTargetSourceConflictsRequest() {
	}

	public GetTargetSourceConflictsRequest(String SourceIDVal, String TargetIDVal) {
		setSourceID(SourceIDVal);
		setTargetID(TargetIDVal);
	}

	public String getSourceID() {
		return _SourceID;
	}

	public void setSourceID(String SourceIDVal) {
		this._SourceID = SourceIDVal;
	}

	public String getTargetID() {
		return _TargetID;
	}

	public void setTargetID(String TargetIDVal) {
		this._TargetID = TargetIDVal;
	}

	public String toString() {
		// Fields appear in this key as source then target. For example, source a and target b
		// yield {_SourceID=a,_TargetID=b}, so swapping two different IDs gives a different string
		// and an unequal request.
		return "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest={_SourceID=" + _SourceID + ",_TargetID=" + _TargetID + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetTargetSourceConflictsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
