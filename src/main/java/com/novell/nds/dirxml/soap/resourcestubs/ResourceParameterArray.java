/*
 * Wraps an array of ResourceParameter so the list travels as one serializable value; its text
 * form, and so its equality, lists each element's full toString in order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ResourceParameter, sent as one element per item.
 */
public class ResourceParameterArray implements Serializable {
	private ResourceParameter[] _Resourceparameter;

	public ResourceParameterArray() {
	}

	public ResourceParameterArray(ResourceParameter[] ResourceparameterVal) {
		setResourceparameter(ResourceparameterVal);
	}

	public ResourceParameter[] getResourceparameter() {
		return _Resourceparameter;
	}

	public void setResourceparameter(ResourceParameter[] ResourceparameterVal) {
		this._Resourceparameter = ResourceparameterVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArray={_Resourceparameter=" + java.util.Arrays.toString(_Resourceparameter) + "}";
	}

	public boolean equals(Object object) {
		// Element order matters: arrays holding the same two parameters in swapped order print
		// differently and compare unequal.
		return object != null && ResourceParameterArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
