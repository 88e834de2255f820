/*
 * Mutable pair of a label text and the locale string it belongs to, with equality and hashing
 * taken from its toString form.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ProvisioningCodeMapLabel data of the resource service.
 */
public class ProvisioningCodeMapLabel implements Serializable {
	private String _Label;
	private String _Locale;

	public ProvisioningCodeMapLabel() {
	}

	/**
	 * Sets the label first and then the locale. Neither is checked, so null or empty strings are
	 * stored as given.
	 */
	public ProvisioningCodeMapLabel(String LabelVal, String LocaleVal) {
		setLabel(LabelVal);
		setLocale(LocaleVal);
	}

	public String getLabel() {
		return _Label;
	}

	public void setLabel(String LabelVal) {
		this._Label = LabelVal;
	}

	public String getLocale() {
		return _Locale;
	}

	public void setLocale(String LocaleVal) {
		this._Locale = LocaleVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabel={_Label=" + _Label + ",_Locale=" + _Locale + "}";
	}

	public boolean equals(Object object) {
		// Label and locale both count, so the same label under two different locales gives two
		// unequal objects.
		return object != null && ProvisioningCodeMapLabel.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
