/*
 * Wraps a long array, compared and hashed through its printed text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of long values, sent as one element per item.
 */
public class LongArray implements Serializable {
	private long[] _Long;

	public LongArray() {
	}

	public LongArray(long[] LongVal) {
		setLong(LongVal);
	}

	public long[] getLong() {
		return _Long;
	}

	public void setLong(long[] LongVal) {
		// Keeps the caller's array, so changing its elements changes equality.
		this._Long = LongVal;
	}

	public String toString() {
		// For {1, 2} the text ends with _Long=[1, 2]}; a null array gives _Long=null}.
		return "com.novell.nds.dirxml.soap.rolestubs.LongArray={_Long=" + java.util.Arrays.toString(_Long) + "}";
	}

	public boolean equals(Object object) {
		return object != null && LongArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
