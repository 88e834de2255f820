package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueEmailAddress represents an SYN_EMAIL_ADDRESS attribute value.
 * <br>DSEValueEmailAddress public properties:
 * <li>DSEValueEmailAddress.getType()
 * <li>DSEValueEmailAddress.getString()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueEmailAddress extends DSEValueString
{
	private int type;
		
	DSEValueEmailAddress( DSEEventInputStream in ) throws InvalidDataFormat {
		super(14);
		
		try {
			// Read in type
			type = in.readLoHiInt();
			
			// Read in email address
			this.value = DSEValue.readWireString( in );
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);		}
	}
	
	/**
	 * Returns the eDirectory email address type.
	 * @return type The edirectory email address type
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Returns a String that represents the value of the specified DSEValueEmailAddress object.
	 * @return String version of the value
	 */
	public String toString()
	{
		StringBuffer displayedValue = new StringBuffer(128);
		displayedValue.append("type:\t");
		if ( getType() > 0 && getType() <= EMAIL_TYPE_STRINGS.length ) {
			displayedValue.append(EMAIL_TYPE_STRINGS[getType()-1]);
			displayedValue.append(" (");
			displayedValue.append(getType());
			displayedValue.append(')');
		} else {
			displayedValue.append(getType());
		}
		displayedValue.append("\taddress:\t");
		displayedValue.append(getString());
		
		return displayedValue.toString();
	}
	
	/**
	 * Compares this DSEValueEmailAddress's value with another. 
	 * @param otherValue The other DSEValueEmailAddress to compare.
	 * @return boolean true if they are equals, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getType() == ((DSEValueEmailAddress) otherValue).getType() && DSEValueString.dsCompareCaseIgnore(getString(), ((DSEValueEmailAddress) otherValue).getString()) == 0 : false;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueEmailAddress's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		int result = super.compareTo(obj);
		if ( result == 0 ) {
			result = getType() - ((DSEValueEmailAddress) obj).getType();
			if ( result == 0 ) result = DSEValueString.dsCompareCaseIgnore(getString(), ((DSEValueEmailAddress) obj).getString());
		}
		return result;
	}
	
	private static final String[] EMAIL_TYPE_STRINGS = {
		"SMF70",
		"SMF71",
		"SMTP",
		"X400",
		"SNADS",
		"PROFS"
	};
}
