/*
 * A serializable bean carrying an example Resource and a match-all flag as the arguments of
 * findResourceByExampleWithOperator.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the findResourceByExampleWithOperator operation.
 */
public class FindResourceByExampleWithOperatorRequest implements Serializable {
	private Resource _Resource;
	/**
	 * Defaults to false when the no-argument constructor is used and the setter is never called.
	 */
	private boolean _MatchAllFlag;

	public FindResourceByExampleWithOperatorRequest() {
	}

	public FindResourceByExampleWithOperatorRequest(Resource ResourceVal, boolean MatchAllFlagVal) {
		setResource(ResourceVal);
		setMatchAllFlag(MatchAllFlagVal);
	}

	public Resource getResource() {
		return _Resource;
	}

	public void setResource(Resource ResourceVal) {
		this._Resource = ResourceVal;
	}

	public boolean getMatchAllFlag() {
		return _MatchAllFlag;
	}

	public void setMatchAllFlag(boolean MatchAllFlagVal) {
		this._MatchAllFlag = MatchAllFlagVal;
	}

	/**
	 * The flag prints as "true" or "false", so requests that differ only in the flag are not
	 * equal.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequest={_Resource=" + _Resource + ",_MatchAllFlag=" + _MatchAllFlag + "}";
	}

	public boolean equals(Object object) {
		return object != null && FindResourceByExampleWithOperatorRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
