/*
 * Holds one key and value string pair in a serializable bean; equals and hashCode both work from
 * the toString text, which includes the key and the value.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * ConfigProperty data of the role service.
 */
public class ConfigProperty implements Serializable {
	private String _Key;
	private String _Value;

	public ConfigProperty() {
	}

	public ConfigProperty(String KeyVal, String ValueVal) {
		setKey(KeyVal);
		setValue(ValueVal);
	}

	public String getKey() {
		return _Key;
	}

	public void setKey(String KeyVal) {
		this._Key = KeyVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public String toString() {
		// Key "k" and value "v" give "...ConfigProperty={_Key=k,_Value=v}", so a property with the
		// same key but another value compares unequal.
		return "com.novell.nds.dirxml.soap.rolestubs.ConfigProperty={_Key=" + _Key + ",_Value=" + _Value + "}";
	}

	public boolean equals(Object object) {
		return object != null && ConfigProperty.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
