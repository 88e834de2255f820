package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * DSEValueCIString represents an SYN_CI_STRING attribute value.
 * <br>DSEValueCIString public properties:
 * <li>DSEValueCIString.getString()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueCIString extends DSEValueString
{
	DSEValueCIString(DSEEventInputStream in) throws InvalidDataFormat {
		super( 3, in);
	}
	
	/**
	 * Compares this DSEValueCIString's value with another. 
	 * @param otherValue The other DSEValueCIString to compare.
	 * @return boolean  true if they are equal, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return compareTo(otherValue) == 0;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueCIString's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		int result = super.compareTo(obj);
		if (result == 0) result = DSEValueString.dsCompareCaseIgnore(getString(), ((DSEValueCIString) obj).getString());
		return result;
	}
}
