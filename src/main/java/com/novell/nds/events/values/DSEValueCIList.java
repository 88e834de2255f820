package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueCIList represents an SYN_CI_LIST attribute value.
 * <br>DSEValueCIList public properties:
 * <li>DSEValueCIList.getStrings()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueCIList extends DSEValue
{
	protected String[] strings;
	
	DSEValueCIList( DSEEventInputStream in ) throws InvalidDataFormat {
		this(6, in);
	}
	
	protected DSEValueCIList( int syntax, DSEEventInputStream in ) throws InvalidDataFormat {
		super(syntax);
		
		try {
			int cnt = in.readLoHiInt();
			if ( cnt < 0 || cnt > in.available() )
				throw new IOException("Invalid string count: " + cnt);
			
			strings = new String[cnt];
			
			if ( cnt > 0 ) {
				
				// Read in the strings off the wire
				for (int x=0; x<cnt; x++) {
					this.strings[x] = DSEValue.readWireString( in );
					in.align32();
				}
			}
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}
	
	/**
	 * Returns a String array containing the value of the DSEValueCIList object.
	 * @return String array that represents the value of the object
	 */
	public String[] getStrings()
	{
		return this.strings;
	}
	
	/**
	 * Returns a string that represents the value of the specified DSEValueCIList object.
	 * @return String version of the value
	 */
	public String toString()
	{
		if ( strings.length > 0 ) {
			StringBuffer value = new StringBuffer(strings.length * 128);
			for ( int x = 0; x < getStrings().length; x++ ) {
				value.append('\n');
				value.append(x);
				value.append(":\t");
				value.append(getStrings()[x]);
			}
			return value.toString();
		}
		return "null";
	}
	
	/**
	 * Compares this DSEValueCIList's value with another.
	 * @param otherValue The other DSEValueCIList to compare.
	 * @return A boolean value indicating the result of the comparison; true if they are equal, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		if ( super.equals(otherValue) &&
			 getStrings().length == ((DSEValueCIList) otherValue).getStrings().length ) {
			for ( int x = 0; x < getStrings().length; x++ ) {
				if ( DSEValueString.dsCompareCaseIgnore(getStrings()[x], ((DSEValueCIList) otherValue).getStrings()[x]) != 0 )
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueCIList's value is less than, equal to, or greater than the other Object's value.
	 */
	public int compareTo(Object obj)
	{
		int result = super.compareTo(obj);
		if (result == 0) {
			String[] stringsObj = ((DSEValueCIList) obj).getStrings();
			result = getStrings().length - stringsObj.length;
			if ( result == 0 ) {
				for ( int x = 0; x < getStrings().length && result == 0; x++ )
					result = DSEValueString.dsCompareCaseIgnore(getStrings()[x], stringsObj[x]);
			}
		}
		return result;
	}
}
