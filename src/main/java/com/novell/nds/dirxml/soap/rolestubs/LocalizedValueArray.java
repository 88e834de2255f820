/*
 * Wraps an array of LocalizedValue items; equality and hashing compare the text Arrays.toString
 * builds from each item in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of LocalizedValue, sent as one element per item.
 */
public class LocalizedValueArray implements Serializable {
	private LocalizedValue[] _Localizedvalue;

	public LocalizedValueArray() {
	}

	public LocalizedValueArray(LocalizedValue[] LocalizedvalueVal) {
		setLocalizedvalue(LocalizedvalueVal);
	}

	public LocalizedValue[] getLocalizedvalue() {
		return _Localizedvalue;
	}

	public void setLocalizedvalue(LocalizedValue[] LocalizedvalueVal) {
		// Stores the given array reference without copying it.
		this._Localizedvalue = LocalizedvalueVal;
	}

	public String toString() {
		// Order matters: the same items in another order print differently and so are not equal.
		return "com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArray={_Localizedvalue=" + java.util.Arrays.toString(_Localizedvalue) + "}";
	}

	public boolean equals(Object object) {
		return object != null && LocalizedValueArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
