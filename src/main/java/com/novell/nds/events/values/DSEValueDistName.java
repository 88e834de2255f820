package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueDistName represents an SYN_DIST_NAME attribute value.
 * <br>DSEValueDistName public properties:
 * <li>DSEValueDistName.getEntryID()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueDistName extends DSEValue
{
	private long entryID;
		
	DSEValueDistName( DSEEventInputStream in ) throws InvalidDataFormat {
		super(1);
		
		try {
			this.entryID = in.readID();
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}

	/**
	 * Returns the internal NDS entry ID
	 * @return entryID The DSEValueDistName entryID
	 */
	public long getEntryID()
	{
		return entryID;
	}

	/**
	 * Returns a String that represents the value of the specified DSEValueDistName object.
	 * @return String version of the value
	 */
	public String toString()
	{
		return Long.toString(getEntryID());
	}

	/**
	 * Compares this DSEValueDistName's value with another. 
	 * @param otherValue The other DSEValueDistName to compare.
	 * @return boolean true if they are equals, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getEntryID() == ((DSEValueDistName) otherValue).getEntryID() : false;
	}

	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueDistName's value is less than, equal to, or greater than the other Object's value. 
	 */
	public int compareTo(Object obj)
	{
		long result = super.compareTo(obj);
		if (result == 0) result = getEntryID() < ((DSEValueDistName) obj).getEntryID() ? -1 : (getEntryID() == ((DSEValueDistName) obj).getEntryID() ? 0 : 1);
		return (int)result;
	}
}
