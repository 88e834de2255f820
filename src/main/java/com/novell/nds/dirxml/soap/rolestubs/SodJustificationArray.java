/*
 * Wraps an array of SodJustification entries as a serializable bean for the role service. Equality
 * and hash code come from one text built by Arrays.toString, which prints null for a missing
 * array, [] for an empty one, and otherwise each entry's own toString in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of SodJustification, sent as one element per item.
 */
public class SodJustificationArray implements Serializable {
	private SodJustification[] _Sodjustification;

	public SodJustificationArray() {
	}

	public SodJustificationArray(SodJustification[] SodjustificationVal) {
		setSodjustification(SodjustificationVal);
	}

	public SodJustification[] getSodjustification() {
		return _Sodjustification;
	}

	/**
	 * Keeps the caller's array reference.
	 */
	public void setSodjustification(SodJustification[] SodjustificationVal) {
		this._Sodjustification = SodjustificationVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.SodJustificationArray={_Sodjustification=" + java.util.Arrays.toString(_Sodjustification) + "}";
	}

	public boolean equals(Object object) {
		return object != null && SodJustificationArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
