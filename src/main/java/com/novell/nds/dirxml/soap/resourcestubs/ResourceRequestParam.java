/*
 * Holds one name and value pair of strings in a serializable bean, with equality and hash taken
 * from its toString text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ResourceRequestParam data of the resource service.
 */
public class ResourceRequestParam implements Serializable {
	private String _Name;
	private String _Value;

	public ResourceRequestParam() {
	}

	public ResourceRequestParam(String NameVal, String ValueVal) {
		setName(NameVal);
		setValue(ValueVal);
	}

	public String getName() {
		return _Name;
	}

	public void setName(String NameVal) {
		this._Name = NameVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public String toString() {
		// For name "a" and value "b" this yields
		// "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam={_Name=a,_Value=b}", the
		// string that equals compares and hashCode hashes.
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam={_Name=" + _Name + ",_Value=" + _Value + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceRequestParam.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
