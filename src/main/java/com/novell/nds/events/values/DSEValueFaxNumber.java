package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueFaxNumber represents an SYN_FAX_NUMBER attribute value.
 * <br>DSEValueFaxNumber public properties:
 * <li>DSEValueFaxNumber.getNumberOfBits()
 * <li>DSEValueFaxNumber.getData()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueFaxNumber extends DSEValueTelNumber
{
	private int numberOfBits = 0;
	private byte[] data = null;
	
	DSEValueFaxNumber( DSEEventInputStream in, int attrLen ) throws InvalidDataFormat {
		super(11);
		
		try {
			in.mark(attrLen);
			int faxNumLength = in.readLoHiInt();
			in.reset();
			this.value = DSEValue.readWireString( in );
			if ( ((attrLen-4) > faxNumLength) ) {
				in.align32();
				numberOfBits = in.readLoHiInt();
				int dataLength = in.readLoHiInt();
				if ( dataLength < 0 || dataLength > in.available() )
					throw new IOException("Invalid data length: " + dataLength);
				data = new byte[dataLength];
				in.read(data);
			}
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}
	
	/**
	 * Returns the number of bits in the data stream for the fax number.
	 * @return numberbits number of bits of data
	 */
	public int getNumberOfBits()
	{
		return numberOfBits;
	}
	
	/**
	 * Returns the data stream.
	 * @return byteArray data
	 */
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * Returns a String that represents the value of the specified DSEValueFaxNumber object.
	 * @return String version of the value
	 */
	public String toString()
	{
		StringBuffer returnedValue = new StringBuffer(getString().length() + 128);
		if ( getNumberOfBits() > 0 && getData() != null ) returnedValue.append("number:\t");
		returnedValue.append(getString());
		if ( getNumberOfBits() > 0 && getData() != null ) {
			returnedValue.append("\tbit count:\t");
			returnedValue.append(getNumberOfBits());
			returnedValue.append("\tbits:\t");
			returnedValue.append(getDisplayString(getData()));
		}
		return returnedValue.toString();
	}
}
