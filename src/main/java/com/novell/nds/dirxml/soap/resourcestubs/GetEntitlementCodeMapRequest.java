/*
 * Bundles the arguments of getEntitlementCodeMap, entId and then as, in the same order as the
 * interface method's parameters.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getEntitlementCodeMap operation.
 */
public class GetEntitlementCodeMapRequest implements Serializable {
	private String _EntId;
	/**
	 * This is a primitive int, so a request built with the no-argument constructor carries 0 here,
	 * never an absent value.
	 */
	private int _As;

	public GetEntitlementCodeMapRequest() {
	}

	public GetEntitlementCodeMapRequest(String EntIdVal, int AsVal) {
		setEntId(EntIdVal);
		setAs(AsVal);
	}

	public String getEntId() {
		return _EntId;
	}

	public void setEntId(String EntIdVal) {
		this._EntId = EntIdVal;
	}

	public int getAs() {
		return _As;
	}

	public void setAs(int AsVal) {
		this._As = AsVal;
	}

	/**
	 * For example, entId "E1" with as 2 prints as
	 * ...GetEntitlementCodeMapRequest={_EntId=E1,_As=2}. Equality and hashing both depend on this
	 * exact text.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequest={_EntId=" + _EntId + ",_As=" + _As + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetEntitlementCodeMapRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
