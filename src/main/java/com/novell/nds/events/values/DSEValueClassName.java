package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueClassName represents an SYN_CLASS_NAME attribute value.
 * <br>DSEValueClassName public properties:
 * <li>DSEValueClassName.getClassID()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueClassName extends DSEValue
{
	private long classID;
	
	DSEValueClassName( DSEEventInputStream in ) throws InvalidDataFormat {
		super(20);
		
		try {
			this.classID = in.readID();
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}
	
	/**
	 * Returns the internal NDS class ID. Used to access a DSEValueDistName with the
	 * {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return class ID internal NDS ID of the class to which the entry belongs
	 */
	public long getClassID()
	{
		return classID;
	}
	
	/**
	 * Returns a string that represents the value of the specified DSEValueClassName object.
	 * @return String version of the value
	 */
	public String toString()
	{
		return java.lang.Long.toString(getClassID());
	}
	
	/**
	 * Compares this DSEValueClassName's value with another. 
	 * @param otherValue	The other DSEValueClassName to compare.
	 * @return boolean 		true if they are equal, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getClassID() == ((DSEValueClassName) otherValue).getClassID() : false;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param	obj The other Object being compared.
	 * @return  A negative integer, zero, or a positive integer as this DSEValueClassName's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		long result = super.compareTo(obj);
		if (result == 0) {
			long otherID = ((DSEValueClassName) obj).getClassID();
			result = getClassID() < otherID ? -1 : (getClassID() > otherID ? 1 : 0);
		}
		return (int)result;
	}	
}
