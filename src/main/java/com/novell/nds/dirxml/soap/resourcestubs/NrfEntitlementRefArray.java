/*
 * Wraps a raw NrfEntitlementRef array so it can be carried as one value. Equality and hashing come
 * from the rendered text, which uses Arrays.toString to print each element in order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of NrfEntitlementRef, sent as one element per item.
 */
public class NrfEntitlementRefArray implements Serializable {
	private NrfEntitlementRef[] _Nrfentitlementref;

	public NrfEntitlementRefArray() {
	}

	public NrfEntitlementRefArray(NrfEntitlementRef[] NrfentitlementrefVal) {
		setNrfentitlementref(NrfentitlementrefVal);
	}

	public NrfEntitlementRef[] getNrfentitlementref() {
		return _Nrfentitlementref;
	}

	public void setNrfentitlementref(NrfEntitlementRef[] NrfentitlementrefVal) {
		// Keeps the caller's array itself rather than a copy, so later edits to its slots show
		// through the getter and change the hash code.
		this._Nrfentitlementref = NrfentitlementrefVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArray={_Nrfentitlementref=" + java.util.Arrays.toString(_Nrfentitlementref) + "}";
	}

	public boolean equals(Object object) {
		return object != null && NrfEntitlementRefArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
