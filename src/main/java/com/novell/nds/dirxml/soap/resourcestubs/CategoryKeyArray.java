/*
 * Holds a CategoryKey array by reference; the setter assigns the given array without copying it.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of CategoryKey, sent as one element per item.
 */
public class CategoryKeyArray implements Serializable {
	private CategoryKey[] _Categorykey;

	public CategoryKeyArray() {
	}

	public CategoryKeyArray(CategoryKey[] CategorykeyVal) {
		setCategorykey(CategorykeyVal);
	}

	public CategoryKey[] getCategorykey() {
		return _Categorykey;
	}

	public void setCategorykey(CategoryKey[] CategorykeyVal) {
		this._Categorykey = CategorykeyVal;
	}

	/**
	 * Arrays.toString uses each element's CategoryKey.toString, so equality and hash follow the
	 * keys in order. For example, [a,b] and [b,a] differ.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArray={_Categorykey=" + java.util.Arrays.toString(_Categorykey) + "}";
	}

	public boolean equals(Object object) {
		return object != null && CategoryKeyArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
