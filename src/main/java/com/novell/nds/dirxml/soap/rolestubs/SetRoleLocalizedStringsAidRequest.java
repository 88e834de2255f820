/*
 * Holds the four arguments of a setRoleLocalizedStringsAid call as a mutable serializable bean:
 * two strings, a LocalizedValueArray and an int. The full constructor fills them through the
 * setters, while the no-argument constructor leaves them null and zero. Equality and hashing both
 * rest on the toString text, so they change whenever a field changes.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the setRoleLocalizedStringsAid operation.
 */
public class SetRoleLocalizedStringsAidRequest implements Serializable {
	private String _Aid;
	private LocalizedValueArray _Values;
	private int _Throwerr;
	private String _ErrTemplate;

	public SetRoleLocalizedStringsAidRequest() {
	}

	public SetRoleLocalizedStringsAidRequest(String AidVal, LocalizedValueArray ValuesVal, int ThrowerrVal, String ErrTemplateVal) {
		setAid(AidVal);
		setValues(ValuesVal);
		setThrowerr(ThrowerrVal);
		setErrTemplate(ErrTemplateVal);
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	public LocalizedValueArray getValues() {
		return _Values;
	}

	public void setValues(LocalizedValueArray ValuesVal) {
		this._Values = ValuesVal;
	}

	public int getThrowerr() {
		return _Throwerr;
	}

	public void setThrowerr(int ThrowerrVal) {
		this._Throwerr = ThrowerrVal;
	}

	public String getErrTemplate() {
		return _ErrTemplate;
	}

	public void setErrTemplate(String ErrTemplateVal) {
		this._ErrTemplate = ErrTemplateVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidRequest={_Aid=" + _Aid + ",_Values=" + _Values + ",_Throwerr=" + _Throwerr + ",_ErrTemplate=" + _ErrTemplate + "}";
	}

	/**
	 * Accepts this class or any subclass, and matches only when the toString texts are identical,
	 * including the printed form of the nested LocalizedValueArray.
	 */
	public boolean equals(Object object) {
		return object != null && SetRoleLocalizedStringsAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
