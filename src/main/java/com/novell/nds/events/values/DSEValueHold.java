package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueHold represents an SYN_HOLD attribute value.
 * <br>DSEValueHold public properties:
 * <li>DSEValueHold.getEntryID()
 * <li>DSEValueHold.getAmount()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueHold extends DSEValue
{
	private long entryID;
	private int amount;
	
	DSEValueHold(DSEEventInputStream in) throws InvalidDataFormat
	{
		super(26);
		
		try {
			this.entryID = in.readID();
			this.amount = in.readInt();
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}

	/**
	 * Returns the object ID of the entry that contains the attribute value.
	 * Used to access a DSEValueDistName object with the {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return entryID The hold entryID
	 */
	public long getEntryID()
	{
		return entryID;
	}
	
	/**
	 * Returns the hold amount.
	 * @return amount
	 */
	public int getAmount()
	{
		return amount;
	}
	
	/**
	 * Returns a string that represents the value of the specified DSEValueHold object.
	 * @return String version of the value
	 */
	public String toString()
	{
		StringBuffer displayedValue = new StringBuffer(128);
		displayedValue.append("entry ID:\t");
		displayedValue.append(getEntryID());
		displayedValue.append("\tamount:\t");
		displayedValue.append(getAmount());
		
		return displayedValue.toString();
	}
	
	/**
	 * Compares this DSEValueHold's value with another. 
	 * @param otherValue The other DSEValueHold to compare.
	 * @return boolean true if they are equals, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getEntryID() == ((DSEValueHold) otherValue).getEntryID() && 
		getAmount() == ((DSEValueHold) otherValue).getAmount() : false;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueHold's value is less than, equal to, or greater than the other Object's value. 
	 */
	public int compareTo(Object obj)
	{
		long result = super.compareTo(obj);
		if (result == 0) result = getEntryID() - ((DSEValueHold) obj).getEntryID();
		if (result == 0) result = getAmount() - ((DSEValueHold) obj).getAmount();
		return result < 0 ? -1 : (result > 0 ? 1 : 0);
	}
}
