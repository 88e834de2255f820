/*
 * Holds a CodeMapValue array by reference; the setter assigns the given array without copying it.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of CodeMapValue, sent as one element per item.
 */
public class CodeMapValueArray implements Serializable {
	private CodeMapValue[] _Codemapvalue;

	public CodeMapValueArray() {
	}

	public CodeMapValueArray(CodeMapValue[] CodemapvalueVal) {
		setCodemapvalue(CodemapvalueVal);
	}

	public CodeMapValue[] getCodemapvalue() {
		return _Codemapvalue;
	}

	public void setCodemapvalue(CodeMapValue[] CodemapvalueVal) {
		this._Codemapvalue = CodemapvalueVal;
	}

	/**
	 * Arrays.toString uses each element's own toString, so equality and hash depend on the element
	 * order. A null array prints "null", unlike an empty one, which prints "[]".
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArray={_Codemapvalue=" + java.util.Arrays.toString(_Codemapvalue) + "}";
	}

	public boolean equals(Object object) {
		return object != null && CodeMapValueArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
