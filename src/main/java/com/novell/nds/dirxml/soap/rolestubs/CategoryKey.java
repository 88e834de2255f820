/*
 * Holds a single category key string in a serializable bean.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * CategoryKey data of the role service.
 */
public class CategoryKey implements Serializable {
	private String _CategoryKey;

	public CategoryKey() {
	}

	public CategoryKey(String CategoryKeyVal) {
		setCategoryKey(CategoryKeyVal);
	}

	public String getCategoryKey() {
		return _CategoryKey;
	}

	public void setCategoryKey(String CategoryKeyVal) {
		this._CategoryKey = CategoryKeyVal;
	}

	public String toString() {
		// Equality and hash come from this text, so two keys are equal only when their strings
		// match, and two keys that are both null are equal.
		return "com.novell.nds.dirxml.soap.rolestubs.CategoryKey={_CategoryKey=" + _CategoryKey + "}";
	}

	public boolean equals(Object object) {
		return object != null && CategoryKey.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
