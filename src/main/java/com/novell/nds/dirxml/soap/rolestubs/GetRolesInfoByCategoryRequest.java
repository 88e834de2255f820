/*
 * Holds the CategoryKeyArray argument of a getRolesInfoByCategory call as a serializable bean
 * compared by its toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRolesInfoByCategory operation.
 */
public class GetRolesInfoByCategoryRequest implements Serializable {
	/**
	 * Null until the constructor or setCategoryKeys sets it. The setter stores the reference with
	 * no copy or check.
	 */
	private CategoryKeyArray _CategoryKeys;

	public GetRolesInfoByCategoryRequest() {
	}

	public GetRolesInfoByCategoryRequest(CategoryKeyArray CategoryKeysVal) {
		setCategoryKeys(CategoryKeysVal);
	}

	public CategoryKeyArray getCategoryKeys() {
		return _CategoryKeys;
	}

	public void setCategoryKeys(CategoryKeyArray CategoryKeysVal) {
		this._CategoryKeys = CategoryKeysVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest={_CategoryKeys=" + _CategoryKeys + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRolesInfoByCategoryRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
