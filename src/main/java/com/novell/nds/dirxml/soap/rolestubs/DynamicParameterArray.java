/*
 * Wraps an array of DynamicParameter items, and its text lists each item's own rendering through
 * Arrays.toString. Two wrappers are therefore equal when their arrays hold equal-rendering items
 * in the same order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of DynamicParameter, sent as one element per item.
 */
public class DynamicParameterArray implements Serializable {
	private DynamicParameter[] _Dynamicparameter;

	public DynamicParameterArray() {
	}

	public DynamicParameterArray(DynamicParameter[] DynamicparameterVal) {
		setDynamicparameter(DynamicparameterVal);
	}

	public DynamicParameter[] getDynamicparameter() {
		return _Dynamicparameter;
	}

	public void setDynamicparameter(DynamicParameter[] DynamicparameterVal) {
		// Keeps the passed array reference, not a copy, so edits to the array after this call show
		// up here.
		this._Dynamicparameter = DynamicparameterVal;
	}

	public String toString() {
		// For an array of two items the text reads ...={_Dynamicparameter=[first, second]}, with
		// null items shown as null.
		return "com.novell.nds.dirxml.soap.rolestubs.DynamicParameterArray={_Dynamicparameter=" + java.util.Arrays.toString(_Dynamicparameter) + "}";
	}

	public boolean equals(Object object) {
		return object != null && DynamicParameterArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
