/*
 * Holds the CategoryArray result of getRoleCategories as a serializable bean. Both equals and
 * hashCode work from the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleCategories operation.
 */
public class GetRoleCategoriesResponse implements Serializable {
	/**
	 * Stays null after the no-argument constructor until setResult is called.
	 */
	private CategoryArray _Result;

	public GetRoleCategoriesResponse() {
	}

	public GetRoleCategoriesResponse(CategoryArray ResultVal) {
		setResult(ResultVal);
	}

	public CategoryArray getResult() {
		return _Result;
	}

	public void setResult(CategoryArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleCategoriesResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
