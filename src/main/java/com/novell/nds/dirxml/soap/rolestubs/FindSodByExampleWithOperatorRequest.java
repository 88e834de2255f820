/*
 * Pairs a Sod example with an IncludeOperator flag for a findSodByExampleWithOperator call. The
 * two-argument constructor sets the Sod first and then the flag, and equality and hashing compare
 * the text rendered from both.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the findSodByExampleWithOperator operation.
 */
public class FindSodByExampleWithOperatorRequest implements Serializable {
	private Sod _Sod;
	/**
	 * A primitive flag, false by default and never null.
	 */
	private boolean _IncludeOperator;

	public FindSodByExampleWithOperatorRequest() {
	}

	public FindSodByExampleWithOperatorRequest(Sod SodVal, boolean IncludeOperatorVal) {
		setSod(SodVal);
		setIncludeOperator(IncludeOperatorVal);
	}

	public Sod getSod() {
		return _Sod;
	}

	public void setSod(Sod SodVal) {
		this._Sod = SodVal;
	}

	public boolean getIncludeOperator() {
		return _IncludeOperator;
	}

	public void setIncludeOperator(boolean IncludeOperatorVal) {
		this._IncludeOperator = IncludeOperatorVal;
	}

	public String toString() {
		// With a null Sod and the flag set, the text reads ...={_Sod=null,_IncludeOperator=true}.
		// That differs from the false case, so flipping the flag changes equality and hash.
		return "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest={_Sod=" + _Sod + ",_IncludeOperator=" + _IncludeOperator + "}";
	}

	public boolean equals(Object object) {
		return object != null && FindSodByExampleWithOperatorRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
