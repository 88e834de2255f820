/*
 * Bundles the arguments of one setResourceLocalizedStrings call, a target DN, a
 * LocalizedValueArray and an int Throwerr, in a serializable bean whose equality and hash come
 * from its toString text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the setResourceLocalizedStrings operation.
 */
public class SetResourceLocalizedStringsRequest implements Serializable {
	private String _TargetDN;
	private LocalizedValueArray _LocalizedValues;
	/**
	 * Primitive, so it is never null and starts at 0 with the no-argument constructor.
	 */
	private int _Throwerr;

	public SetResourceLocalizedStringsRequest() {
	}

	public SetResourceLocalizedStringsRequest(String TargetDNVal, LocalizedValueArray LocalizedValuesVal, int ThrowerrVal) {
		setTargetDN(TargetDNVal);
		setLocalizedValues(LocalizedValuesVal);
		setThrowerr(ThrowerrVal);
	}

	public String getTargetDN() {
		return _TargetDN;
	}

	public void setTargetDN(String TargetDNVal) {
		this._TargetDN = TargetDNVal;
	}

	public LocalizedValueArray getLocalizedValues() {
		return _LocalizedValues;
	}

	public void setLocalizedValues(LocalizedValueArray LocalizedValuesVal) {
		this._LocalizedValues = LocalizedValuesVal;
	}

	public int getThrowerr() {
		return _Throwerr;
	}

	public void setThrowerr(int ThrowerrVal) {
		this._Throwerr = ThrowerrVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequest={_TargetDN=" + _TargetDN + ",_LocalizedValues=" + _LocalizedValues + ",_Throwerr=" + _Throwerr + "}";
	}

	public boolean equals(Object object) {
		// Because the check uses this class literal, an object of
		// SetResourceLocalizedStringsAidRequest never matches, even though both classes carry a
		// Throwerr and a LocalizedValueArray.
		return object != null && SetResourceLocalizedStringsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
