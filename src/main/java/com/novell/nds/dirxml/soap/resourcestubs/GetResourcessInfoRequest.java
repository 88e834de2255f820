/*
 * Holds the DNStringArray argument of getResourcessInfo, the set of resources to look up.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourcessInfo operation.
 */
public class GetResourcessInfoRequest implements Serializable {
	private DNStringArray _Resources;

	public GetResourcessInfoRequest() {
	}

	public GetResourcessInfoRequest(DNStringArray ResourcesVal) {
		setResources(ResourcesVal);
	}

	public DNStringArray getResources() {
		return _Resources;
	}

	/**
	 * Keeps the caller's holder by reference, so changing it afterwards also changes what this
	 * request prints and sends.
	 */
	public void setResources(DNStringArray ResourcesVal) {
		this._Resources = ResourcesVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequest={_Resources=" + _Resources + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourcessInfoRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
