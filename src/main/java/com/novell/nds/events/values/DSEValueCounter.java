package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * DSEValueCounter represents an SYN_COUNTER attribute value (unsigned 32-bit integer).
 * <br>DSEValueCounter public properties:
 * <li>DSEValueInteger.getValue()<br>
 * <li>DSEValueCounter.toString()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueCounter extends DSEValueInteger
{
	DSEValueCounter(DSEEventInputStream in) throws InvalidDataFormat
	{
		super(22, in);
	}
	
	/**
	 * Returns a string that represents the value of the specified DSEValueCounter object.
	 * @return String version of the value
	 */
	public String toString()
	{
		return java.lang.Long.toString(getValue() & 0xffffffffL);
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param	obj The other Object being compared.
	 * @return 	a negative integer, zero, or a positive integer as this DSEValueCounter's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		long result = super.compareTo(obj);
		if (result == 0) result = (getValue() & 0xffffffffL) - (((DSEValueInteger) obj).getValue() & 0xffffffffL);
		return (result == 0 ? 0 : (result < 0 ? -1 : 1));
	}
}
