/*
 * Carries the nine values of one resource parameter, a mix of strings, two boolean flags and a
 * nested CodeMapValueArray, in a serializable bean. The full constructor sets each field through
 * its setter in declaration order. toString joins all nine, so equals and hashCode cover every
 * field, including the nested array through its own toString.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ResourceParameter data of the resource service.
 */
public class ResourceParameter implements Serializable {
	private String _CodeMapKey;
	private String _EntitlementDN;
	/**
	 * Stays false when the no-argument constructor is used, as does _Static below.
	 */
	private boolean _Hidden;
	private String _Key;
	private String _Label;
	private boolean _Static;
	private String _Type;
	private String _Value;
	/**
	 * Compared only through its own toString text, so whether two parameters are equal depends on
	 * how CodeMapValueArray renders itself; when unset it prints as "null".
	 */
	private CodeMapValueArray _Values;

	public ResourceParameter() {
	}

	public ResourceParameter(String CodeMapKeyVal, String EntitlementDNVal, boolean HiddenVal, String KeyVal, String LabelVal, boolean StaticVal, String TypeVal, String ValueVal, CodeMapValueArray ValuesVal) {
		setCodeMapKey(CodeMapKeyVal);
		setEntitlementDN(EntitlementDNVal);
		setHidden(HiddenVal);
		setKey(KeyVal);
		setLabel(LabelVal);
		setStatic(StaticVal);
		setType(TypeVal);
		setValue(ValueVal);
		setValues(ValuesVal);
	}

	public String getCodeMapKey() {
		return _CodeMapKey;
	}

	public void setCodeMapKey(String CodeMapKeyVal) {
		this._CodeMapKey = CodeMapKeyVal;
	}

	public String getEntitlementDN() {
		return _EntitlementDN;
	}

	public void setEntitlementDN(String EntitlementDNVal) {
		this._EntitlementDN = EntitlementDNVal;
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

	public String getLabel() {
		return _Label;
	}

	public void setLabel(String LabelVal) {
		this._Label = LabelVal;
	}

	public boolean getStatic() {
		return _Static;
	}

	public void setStatic(boolean StaticVal) {
		this._Static = StaticVal;
	}

	public String getType() {
		return _Type;
	}

	public void setType(String TypeVal) {
		this._Type = TypeVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public CodeMapValueArray getValues() {
		return _Values;
	}

	public void setValues(CodeMapValueArray ValuesVal) {
		this._Values = ValuesVal;
	}

	public String toString() {
		// Booleans print as true or false, so a parameter with Hidden true and Static false yields
		// "...,_Hidden=true,...,_Static=false,..." in the text that equals compares.
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameter={_CodeMapKey=" + _CodeMapKey + ",_EntitlementDN=" + _EntitlementDN + ",_Hidden=" + _Hidden + ",_Key=" + _Key + ",_Label=" + _Label + ",_Static=" + _Static + ",_Type=" + _Type + ",_Value=" + _Value + ",_Values=" + _Values + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceParameter.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
