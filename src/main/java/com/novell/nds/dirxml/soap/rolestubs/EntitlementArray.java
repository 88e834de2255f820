/*
 * Wraps an array of Entitlement items. The per-item text, joined by Arrays.toString, drives
 * equality and hashing, so element order matters.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of Entitlement, sent as one element per item.
 */
public class EntitlementArray implements Serializable {
	private Entitlement[] _Entitlement;

	public EntitlementArray() {
	}

	public EntitlementArray(Entitlement[] EntitlementVal) {
		setEntitlement(EntitlementVal);
	}

	public Entitlement[] getEntitlement() {
		return _Entitlement;
	}

	public void setEntitlement(Entitlement[] EntitlementVal) {
		// Stores the same array the caller passes, so the array is shared with the caller.
		this._Entitlement = EntitlementVal;
	}

	public String toString() {
		// A zero-length array renders as [] and a null one as null, so those two states compare
		// unequal.
		return "com.novell.nds.dirxml.soap.rolestubs.EntitlementArray={_Entitlement=" + java.util.Arrays.toString(_Entitlement) + "}";
	}

	public boolean equals(Object object) {
		return object != null && EntitlementArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
