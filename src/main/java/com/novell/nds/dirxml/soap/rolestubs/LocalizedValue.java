/*
 * Pairs a locale string with a text value; equality and hashing use the toString text, so both
 * fields must match.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * LocalizedValue data of the role service.
 */
public class LocalizedValue implements Serializable {
	private String _Locale;
	private String _Value;

	public LocalizedValue() {
	}

	public LocalizedValue(String LocaleVal, String ValueVal) {
		setLocale(LocaleVal);
		setValue(ValueVal);
	}

	public String getLocale() {
		return _Locale;
	}

	public void setLocale(String LocaleVal) {
		this._Locale = LocaleVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public String toString() {
		// A null field prints as null, so two instances with the same field left null still
		// compare equal.
		return "com.novell.nds.dirxml.soap.rolestubs.LocalizedValue={_Locale=" + _Locale + ",_Value=" + _Value + "}";
	}

	public boolean equals(Object object) {
		return object != null && LocalizedValue.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
