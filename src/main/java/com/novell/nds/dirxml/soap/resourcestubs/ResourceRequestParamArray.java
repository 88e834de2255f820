/*
 * Wraps an array of ResourceRequestParam pairs as one serializable value; two wrappers are equal
 * when their arrays print the same pairs in the same order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ResourceRequestParam, sent as one element per item.
 */
public class ResourceRequestParamArray implements Serializable {
	/**
	 * Stored as the same array object passed in, so a caller that keeps and changes the array also
	 * changes this wrapper's equality and hash; null is accepted and prints as "null".
	 */
	private ResourceRequestParam[] _Resourcerequestparam;

	public ResourceRequestParamArray() {
	}

	public ResourceRequestParamArray(ResourceRequestParam[] ResourcerequestparamVal) {
		setResourcerequestparam(ResourcerequestparamVal);
	}

	public ResourceRequestParam[] getResourcerequestparam() {
		return _Resourcerequestparam;
	}

	public void setResourcerequestparam(ResourceRequestParam[] ResourcerequestparamVal) {
		this._Resourcerequestparam = ResourcerequestparamVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray={_Resourcerequestparam=" + java.util.Arrays.toString(_Resourcerequestparam) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceRequestParamArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
