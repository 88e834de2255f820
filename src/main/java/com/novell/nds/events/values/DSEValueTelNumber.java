package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * String value that, after the base comparison finds no difference, is ordered and compared with
 * the telephone comparison instead of the plain string one.
 */
public class DSEValueTelNumber
	extends DSEValueString
{
	DSEValueTelNumber(DSEEventInputStream dis)
		throws InvalidDataFormat
	{
		super(10, dis);
	}

	protected DSEValueTelNumber(int dsSyntax)
	{
		super(dsSyntax);
	}

	/**
	 * Returns true if the two DSEValues are equal.
	 */
	public boolean equals(DSEValue dsValue)
	{
		return compareTo(dsValue) == 0;
	}

	/**
	 * Compare this DSEValue to another DSEValue.
	 *
	 * @return result		negative if this DSEValue is less than the
	 *			argument, 0 if this DSEValue is the same as the
	 *			argument, positive if this DSEValue is greater than
	 *			the argument.
	 */
	public int compareTo(Object dsValue)
	{
		int result = super.compareTo(dsValue);

		if(result == 0)
		{
			// The cast assumes a DSEValueTelNumber argument; any other type throws
			// ClassCastException.
			DSEValueTelNumber string2 = (DSEValueTelNumber)dsValue;
			result = DSEValueString.dsCompareTelephone( getString(),
																									string2.getString());
		}
		return result;
	}
}
