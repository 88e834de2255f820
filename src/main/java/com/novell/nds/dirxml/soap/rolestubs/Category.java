/*
 * Pairs a category key with a label, both strings, in a serializable bean whose equals and
 * hashCode work from the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Category data of the role service.
 */
public class Category implements Serializable {
	private String _CategoryKey;
	private String _CategoryLabel;

	public Category() {
	}

	public Category(String CategoryKeyVal, String CategoryLabelVal) {
		setCategoryKey(CategoryKeyVal);
		setCategoryLabel(CategoryLabelVal);
	}

	public String getCategoryKey() {
		return _CategoryKey;
	}

	public void setCategoryKey(String CategoryKeyVal) {
		this._CategoryKey = CategoryKeyVal;
	}

	public String getCategoryLabel() {
		return _CategoryLabel;
	}

	public void setCategoryLabel(String CategoryLabelVal) {
		this._CategoryLabel = CategoryLabelVal;
	}

	public String toString() {
		// Both fields enter the compared text, so two categories with the same key but different
		// labels are not equal; null fields print as "null".
		return "com.novell.nds.dirxml.soap.rolestubs.Category={_CategoryKey=" + _CategoryKey + ",_CategoryLabel=" + _CategoryLabel + "}";
	}

	public boolean equals(Object object) {
		return object != null && Category.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
