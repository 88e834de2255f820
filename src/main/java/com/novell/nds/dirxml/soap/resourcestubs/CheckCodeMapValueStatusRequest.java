/*
 * A serializable bean carrying the code map name, value and locale sent to the
 * checkCodeMapValueStatus operation.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the checkCodeMapValueStatus operation.
 */
public class CheckCodeMapValueStatusRequest implements Serializable {
	private String _CodeMapName;
	private String _Value;
	private String _Locale;

	public CheckCodeMapValueStatusRequest() {
	}

	/**
	 * The three arguments are stored in the order name, value, locale; any of them may be null,
	 * since no check is made.
	 */
	public CheckCodeMapValueStatusRequest(String CodeMapNameVal, String ValueVal, String LocaleVal) {
		setCodeMapName(CodeMapNameVal);
		setValue(ValueVal);
		setLocale(LocaleVal);
	}

	public String getCodeMapName() {
		return _CodeMapName;
	}

	public void setCodeMapName(String CodeMapNameVal) {
		this._CodeMapName = CodeMapNameVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public String getLocale() {
		return _Locale;
	}

	public void setLocale(String LocaleVal) {
		this._Locale = LocaleVal;
	}

	/**
	 * All three fields appear in the text, so equals and hashCode treat two requests as the same
	 * only when name, value and locale all print identically.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequest={_CodeMapName=" + _CodeMapName + ",_Value=" + _Value + ",_Locale=" + _Locale + "}";
	}

	public boolean equals(Object object) {
		return object != null && CheckCodeMapValueStatusRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
