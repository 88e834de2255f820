package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * Entry ID, level and interval, read in that order.
 */
public class DSEValueTypedName
	extends DSEValue
{
	private long entryID;
	private int level;
	private int interval;

	DSEValueTypedName(DSEEventInputStream dis)
		throws InvalidDataFormat
	{
		super(25);
		try
		{
			// readID returns the 32-bit ID as unsigned in a long, so IDs above Integer.MAX_VALUE
			// stay positive.
			entryID = dis.readID();
			level = dis.readInt();
			interval = dis.readInt();
		}
		catch(IOException ioe)
		{
			throw new InvalidDataFormat(ioe);
		}
	}

	public long getEntryID()
	{
		return entryID;
	}

	public int getLevel()
	{
		return level;
	}

	public int getInterval()
	{
		return interval;
	}

  /**
   * Returns string representation of this DSEValue.
   */
  public String toString()
	{
    StringBuffer sb = new StringBuffer(128);
    sb.append("entry ID:\t");
		sb.append(getEntryID());
    sb.append("\tlevel:\t");
		sb.append(getLevel());
    sb.append("\tinterval:\t");
		sb.append(getInterval());
    return sb.toString();
  }

	/**
   * Returns true if the two DSEValues are equal.
   */
	public boolean equals(DSEValue dsValue)
	{
		// The casts here are not guarded, so a ClassCastException from another type propagates to
		// the caller.
		if( super.equals(dsValue) )
			return ( getEntryID() == ((DSEValueTypedName)dsValue).getEntryID() &&
							 getLevel() == ((DSEValueTypedName)dsValue).getLevel() &&
			         getInterval() == ((DSEValueTypedName)dsValue).getInterval() );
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
		// Held as a long so that the entry ID difference, up to plus or minus 4294967295, does not
		// overflow while it is computed.
		long result = super.compareTo(dsValue);
    if( result == 0 )
      result = getEntryID() - ((DSEValueTypedName)dsValue).getEntryID();
    if( result == 0 )
      result = getLevel() - ((DSEValueTypedName)dsValue).getLevel();
    if( result == 0 )
      result = getInterval() - ((DSEValueTypedName)dsValue).getInterval();
    return (result < 0) ? -1 : ((result > 0) ? 1 : 0);
  }

}
