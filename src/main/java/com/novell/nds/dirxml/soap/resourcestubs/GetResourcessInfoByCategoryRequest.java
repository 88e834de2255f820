/*
 * Holds the CategoryKeyArray argument of getResourcessInfoByCategory. The operation name is kept
 * with its spelling as it stands.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourcessInfoByCategory operation.
 */
public class GetResourcessInfoByCategoryRequest implements Serializable {
	/**
	 * Null by default. Nothing in this class checks whether the array is empty before it is sent.
	 */
	private CategoryKeyArray _CategoryKeyArray;

	public GetResourcessInfoByCategoryRequest() {
	}

	public GetResourcessInfoByCategoryRequest(CategoryKeyArray CategoryKeyArrayVal) {
		setCategoryKeyArray(CategoryKeyArrayVal);
	}

	public CategoryKeyArray getCategoryKeyArray() {
		return _CategoryKeyArray;
	}

	public void setCategoryKeyArray(CategoryKeyArray CategoryKeyArrayVal) {
		this._CategoryKeyArray = CategoryKeyArrayVal;
	}

	/**
	 * The category keys appear through CategoryKeyArray's own toString, which determines whether
	 * two requests compare equal.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequest={_CategoryKeyArray=" + _CategoryKeyArray + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourcessInfoByCategoryRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
