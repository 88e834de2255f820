/*
 * Wraps an array of ResourceInfo; equality and hash come from Arrays.toString over the elements,
 * so two wrappers match when every element prints the same text in the same order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ResourceInfo, sent as one element per item.
 */
public class ResourceInfoArray implements Serializable {
	private ResourceInfo[] _Resourceinfo;

	public ResourceInfoArray() {
	}

	public ResourceInfoArray(ResourceInfo[] ResourceinfoVal) {
		setResourceinfo(ResourceinfoVal);
	}

	public ResourceInfo[] getResourceinfo() {
		return _Resourceinfo;
	}

	public void setResourceinfo(ResourceInfo[] ResourceinfoVal) {
		this._Resourceinfo = ResourceinfoVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArray={_Resourceinfo=" + java.util.Arrays.toString(_Resourceinfo) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceInfoArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		// The hash is rebuilt from the string on each call, so it changes whenever the array or
		// one of its elements changes.
		return toString().hashCode();
	}
}
