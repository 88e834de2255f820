package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * This implementation of <b>DSEValue</b> is used to hold
 * DSEValues of unknown syntaxes.
 */
public class DSEValueUnknown
	extends DSEValue
{
	/**
	 * Stays null when the stream declares zero length, and getBytes then returns null.
	 */
	private byte[] data = null;

	DSEValueUnknown(DSEEventInputStream dis, int length)
		throws InvalidDataFormat
	{
		this(0, dis, length);
	}

	protected DSEValueUnknown(int dsSyntax, DSEEventInputStream dis, int length)
		throws InvalidDataFormat
	{
		super(dsSyntax);

		// A zero length reads nothing and allocates no array.
		if( length != 0 )
		{
			try
			{
				data = new byte[length];
				int off = 0;
				while( off < length )
				{
					byte[] part = new byte[length - off];
					int n = dis.read(part);
					if( n < 0 )
						throw new EOFException();
					System.arraycopy(part, 0, data, off, n);
					off += n;
				}
			}
			catch(IOException ioe)
			{
				throw new InvalidDataFormat(ioe);
			}
		}
	}

	/**
	 * Returns string representation of this DSEValue.
	 */
	public String toString()
	{
		return getDisplayString(getBytes());
	}

	/**
	 * Returns data from this DSEValue as an array of bytes.
	 */
	public byte[] getBytes()
	{
		// Returns the internal array itself, so changes made by the caller alter this value.
		return data;
	}

	/**
	 * Returns true if the two DSEValues are equal.
	 */
	public boolean equals(DSEValue dsValue)
	{
		if( super.equals(dsValue) )
		{
			try
			{
				// Two null buffers are equal; one null and one non-null buffer are not.
				if(  ( getBytes() != null ) &&
					( ( (DSEValueUnknown)dsValue).getBytes() != null ) )
					return Arrays.equals(getBytes(), ( (DSEValueUnknown)dsValue).getBytes() );
				else
				{
					if( getBytes() == null && ( (DSEValueUnknown)dsValue).getBytes() == null )
					{
						return true;
					}
				}
			}
			catch(ClassCastException cce)
			{
			}
		}
		return false;
	}

	/**
	 * Compare this DSEValue to another DSEValue.
	 * @param dsValue		The DSEValue to be compared to this instance.
	 *
	 * @return result		negative if this DSEValue is less than the
	 *			argument, 0 if this DSEValue is the same as the
	 *			argument, positive if this DSEValue is greater than
	 *			the argument.
	 */
	public int compareTo(Object dsValue)
	{
			int result = super.compareTo(dsValue);
		  if( result == 0 )
			{
				byte[] dataBuf = ((DSEValueUnknown)dsValue).getBytes();
				result = compareBytes(getBytes(), dataBuf);
			}
			return result;
	}
}
