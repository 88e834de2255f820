/*
 * A serializable bean holding the ResourceArray returned by findResourceByExampleWithOperator.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the findResourceByExampleWithOperator operation.
 */
public class FindResourceByExampleWithOperatorResponse implements Serializable {
	private ResourceArray _Result;

	public FindResourceByExampleWithOperatorResponse() {
	}

	public FindResourceByExampleWithOperatorResponse(ResourceArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceArray getResult() {
		return _Result;
	}

	public void setResult(ResourceArray ResultVal) {
		this._Result = ResultVal;
	}

	/**
	 * Equality follows the nested array's toString text; a missing result prints "null".
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && FindResourceByExampleWithOperatorResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
