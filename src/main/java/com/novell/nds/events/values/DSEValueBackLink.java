package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValueBackLink represents an SYN_BACK_LINK attribute value.
 * <br>The attribute value is made up of a server ID and a remote ID.
 * <br>DSEValueBackLink public properties:
 * <li>DSEValueBackLink.getServerID()
 * <li>DSEValueBackLink.getRemoteID()
 * <br>See also:
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public class DSEValueBackLink extends DSEValue
{
	private long serverID;
	private long remoteID;

	DSEValueBackLink( DSEEventInputStream in ) throws InvalidDataFormat {
		super(23);

		try {
			this.serverID = in.readID();
			this.remoteID = in.readID();
		}
		catch ( IOException e ) {
			throw new InvalidDataFormat(e);
		}
	}
	
	/**
	 * Returns the Internal NDS server ID. Used to access a DSEValueDistName with the
	 * {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return server ID
	 */
	public long getServerID()
	{
		return serverID;
	}
	
	/**
	 * Returns the Internal NDS remote ID.
	 * @return remote ID
	 */
	public long getRemoteID()
	{
		return remoteID;
	}
	
	/**
	 * Returns a String that represents the value of the specified DSEValueBackLink object.
	 * @return String version of the value
	 */
	public String toString()
	{
		StringBuffer displayedValue = new StringBuffer(64);
		displayedValue.append("server ID:\t");
		displayedValue.append(serverID);
		displayedValue.append("\tremote ID:\t");
		displayedValue.append(remoteID);
		return displayedValue.toString();
	}
	
	/**
	 * Compares this DSEValueBackLink's value with another. 
	 * @param otherValue The other DSEValueBackLink to compare.
	 * @return boolean true if they are equal, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return super.equals(otherValue) ? getServerID() == ((DSEValueBackLink) otherValue).getServerID() && 
										  getRemoteID() == ((DSEValueBackLink) otherValue).getRemoteID() : false;
	}	
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return A negative integer, zero, or a positive integer as this DSEValueBackLink's value is less than, equal to, or greater than the other Object's value. 
	 */
	public int compareTo(Object obj)
	{
		long result = super.compareTo(obj);
		if (result == 0) result = getServerID() - ((DSEValueBackLink) obj).getServerID();
		if (result == 0) result = getRemoteID() - ((DSEValueBackLink) obj).getRemoteID();
		return result < 0 ? -1 : (result > 0 ? 1 : 0);
	}
}
