package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;
import java.util.Date;

public class DSEValueTime
	extends DSEValue
{
	protected Date time;

	DSEValueTime(DSEEventInputStream dis)
		throws InvalidDataFormat
	{
		this(24, dis);
	}

	public DSEValueTime(Date time)
	{
		this( 24, time );
	}

	DSEValueTime(int dsSyntax, Date time)
	{
		super(dsSyntax);
		this.time = time;
	}

	protected DSEValueTime(int dsSyntax, DSEEventInputStream dis)
		throws InvalidDataFormat
	{
		super(dsSyntax);
		try
		{
			int seconds = dis.readInt();
			// The wire value is unsigned 32-bit seconds. Masking keeps values above
			// Integer.MAX_VALUE positive, e.g. -1 reads as 4294967295 s, then times 1000 for
			// milliseconds.
			time = new Date((((long)seconds)&0xFFFFFFFFL)*1000L);
		}
		catch(IOException ioe)
		{
			throw new InvalidDataFormat(ioe);
		}
	}

	public Date getTime()
	{
		return time;
	}

	public long getSeconds()
	{
		// Integer division drops the millisecond part, e.g. 1500 ms gives 1.
		return time.getTime()/1000;
	}

  /**
   * Returns string representation of this DSEValue.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(128);
    sb.append(getTime().toString());
    sb.append(" (");
		sb.append(getSeconds());
    sb.append(')');
    return sb.toString();
  }

	/**
   * Returns true if the two DSEValues are equal.
   */
	public boolean equals(DSEValue dsValue)
	{
		try
		{
			// The cast runs only after base equality passes; a non-DSEValueTime argument ends in
			// false through the caught ClassCastException.
			if(super.equals(dsValue))
			{
				return getTime().equals(((DSEValueTime)dsValue).getTime());
			}
		}
		catch(ClassCastException cce)
		{}
		return false;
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
			// Ties on the base comparison are broken by time order.
			result = getTime().compareTo(((DSEValueTime)dsValue).getTime());
		}
		return result;
	}
}
