package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;
import java.util.Date;

/**
 * Time value followed in the stream by a replica number and an event, each read as an unsigned
 * 16-bit value.
 */
public class DSEValueTimeStamp
	extends DSEValueTime
{
	private int replicaNumber;
	private int event;

	public DSEValueTimeStamp(DSEEventInputStream dis)
		throws InvalidDataFormat
	{
		// The superclass reads the 32-bit seconds first, so the two 16-bit fields must come after
		// them in the stream.
		super(19, dis);
		try
		{
			replicaNumber = dis.readUnsignedShort();
			event = dis.readUnsignedShort();
		}
		catch(IOException ioe)
		{
			throw new InvalidDataFormat(ioe);
		}
	}

	public DSEValueTimeStamp(Date time, int replicaNumber, int event)
	{
		super(19, time);
		this.replicaNumber = replicaNumber;
		this.event = event;
	}

  /**
   * Returns string representation of this DSEValue.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(128);
    sb.append("time: ");
		sb.append(super.toString());
    sb.append("\treplica number: ");
		sb.append(getReplicaNumber());
    sb.append("\tevent: ");
		sb.append(getEvent());
    return sb.toString();
  }

	/**
   * Returns true if the two DSEValues are equal.
   *
   * @param dsValue		The DSEValue to be compared to this instance.
   */
	public boolean equals(DSEValue dsValue)
	{
		try
		{
			if( super.equals(dsValue) )
				return getReplicaNumber() == ((DSEValueTimeStamp)dsValue).getReplicaNumber()
					&& getEvent() == ((DSEValueTimeStamp)dsValue).getEvent();
		}
		catch(ClassCastException cce)
		{}
		return false;
	}

	/**
   * Compare this DSEValue to another DSEValue.
   *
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
      // Order is time, then replica number, then event. When built from a stream, both fields lie
      // in 0..65535, so their difference fits an int.
      result = getReplicaNumber() -
												((DSEValueTimeStamp)dsValue).getReplicaNumber();			
      if( result == 0 )
        result = getEvent() - ((DSEValueTimeStamp)dsValue).getEvent();
    }
    return result;
  }

	public int getReplicaNumber()
	{
		return replicaNumber;
	}

	public int getEvent()
	{
		return event;
	}
}
