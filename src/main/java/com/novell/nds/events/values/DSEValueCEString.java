package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * DSEValueCEString represents an SYN_CE_STRING attribute value.
 * <br>DSEValueCEString public properties:
 * <li>DSEValueCEString.getString()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueCEString extends DSEValueString
{
	DSEValueCEString( DSEEventInputStream in ) throws InvalidDataFormat {
		this( 2, in );
	}
	
	protected DSEValueCEString( int syntax, DSEEventInputStream in ) throws InvalidDataFormat {
		super( syntax, in );
	}
	
	/**
	 * Compares this DSEValueCEString's value with another. 
	 * @param otherValue The other DSEValueCEString to compare.
	 * @return boolean true if they are equal, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return compareTo(otherValue) == 0;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueCEString's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		int result = super.compareTo(obj);
		if (result == 0) result = DSEValueString.dsCompareCaseExact(getString(), ((DSEValueCEString) obj).getString());
		return result;
	}
}
