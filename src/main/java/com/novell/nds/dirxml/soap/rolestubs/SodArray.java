/*
 * Wraps an array of Sod records. Equality and hash code come from the text of Arrays.toString,
 * which prints each Sod in order, so equal arrays need the same records in the same order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of Sod, sent as one element per item.
 */
public class SodArray implements Serializable {
	private Sod[] _Sod;

	public SodArray() {
	}

	public SodArray(Sod[] SodVal) {
		setSod(SodVal);
	}

	public Sod[] getSod() {
		return _Sod;
	}

	/**
	 * Keeps the caller's array reference; later changes to it show here.
	 */
	public void setSod(Sod[] SodVal) {
		this._Sod = SodVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.SodArray={_Sod=" + java.util.Arrays.toString(_Sod) + "}";
	}

	public boolean equals(Object object) {
		return object != null && SodArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
