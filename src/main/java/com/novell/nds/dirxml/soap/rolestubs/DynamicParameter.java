/*
 * Holds a hidden flag plus a key string and a value string as one serializable bean. The
 * three-argument constructor routes through the setters, and equals and hashCode compare the
 * rendered text of all three fields.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * DynamicParameter data of the role service.
 */
public class DynamicParameter implements Serializable {
	/**
	 * Defaults to false when the no-argument constructor is used.
	 */
	private boolean _Hidden;
	private String _Key;
	private String _Value;

	public DynamicParameter() {
	}

	public DynamicParameter(boolean HiddenVal, String KeyVal, String ValueVal) {
		setHidden(HiddenVal);
		setKey(KeyVal);
		setValue(ValueVal);
	}

	public boolean getHidden() {
		return _Hidden;
	}

	public void setHidden(boolean HiddenVal) {
		this._Hidden = HiddenVal;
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
		// Fields appear in the fixed order hidden, key, value; true, a, b renders as
		// ...={_Hidden=true,_Key=a,_Value=b}. A change to any field therefore changes both
		// equality and hash.
		return "com.novell.nds.dirxml.soap.rolestubs.DynamicParameter={_Hidden=" + _Hidden + ",_Key=" + _Key + ",_Value=" + _Value + "}";
	}

	public boolean equals(Object object) {
		return object != null && DynamicParameter.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
