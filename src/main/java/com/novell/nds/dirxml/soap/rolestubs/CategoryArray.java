/*
 * Wraps an array of Category as one serializable value; two wrappers match when their arrays print
 * the same categories, key and label each, in the same order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of Category, sent as one element per item.
 */
public class CategoryArray implements Serializable {
	/**
	 * Stored by reference with no copy, so edits to the caller's array show up here.
	 */
	private Category[] _Category;

	public CategoryArray() {
	}

	public CategoryArray(Category[] CategoryVal) {
		setCategory(CategoryVal);
	}

	public Category[] getCategory() {
		return _Category;
	}

	public void setCategory(Category[] CategoryVal) {
		this._Category = CategoryVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.CategoryArray={_Category=" + java.util.Arrays.toString(_Category) + "}";
	}

	public boolean equals(Object object) {
		return object != null && CategoryArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
