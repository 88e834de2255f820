package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.EOFException;
import java.io.IOException;

/**
 * DSEValueBoolean represents an SYN_BOOLEAN attribute value.
 * <br>DSEValueBoolean public properties:
 * <li>DSEValueBoolean.getValue()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueBoolean extends DSEValue
{
	private boolean value;
	
	DSEValueBoolean( DSEEventInputStream in ) throws InvalidDataFormat {
		super(7);
		try {
			int in_value = in.read();
			if ( in_value == -1 )
				throw new EOFException();
			value = in_value != 0;
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}
	
	/**
	 * Returns the boolean value of the object instance.
	 * @return boolean object value A Boolean true/false value (0=false).
	 */
	public boolean getValue()
	{
		return value;
	}
	
	/**
	 * Returns a String that represents the value of the specified DSEValueBoolean object.
	 * @return String version of the value
	 */
	public String toString()
	{
		return getValue() ? java.lang.Boolean.TRUE.toString() : java.lang.Boolean.FALSE.toString();
	}
	
	/**
	 * Compares this DSEValueBoolean's value with another. 
	 * @param otherValue The other DSEValueBoolean to compare.
	 * @return boolean true if they are equal, otherwise false. 
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getValue() ==	((DSEValueBoolean) otherValue).getValue() : false;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueBoolean's value is less than, equal to, or greater than the other Object's value. 
	 */
	public int compareTo(Object obj)
	{
		int result = super.compareTo(obj);
		if (result == 0) result = (getValue() ? 1 : 0) - (((DSEValueBoolean) obj).getValue() ? 1 : 0);
		return result;
	}
}
