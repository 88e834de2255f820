package com.novell.nds.events.entries;

import com.novell.nds.events.EventNotification;
import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.events.values.DSEValueTimeStamp;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEEntryInfo is used to describe event data in an event.  A DSEEntryInfo object is constructed from a byte array
 * that contains the wire format for the data.
 * The byte array is passed into the 
 * {@link DSEEntryInfo#DSEEntryInfo(byte[], long, boolean) DSEEntryInfo constructor}.
 */
public class DSEEntryInfo 
{
	private int perpetratorID;
	private int verb;
	private long entryID;
	private long parentID;
	private long classID;
	private int flags;
	private DSEValueTimeStamp timeStamp;
	private String dn = null;
	private String newDN = null;
	private int connID;
	
	/**
	 * Set if the Entry is the root of a real NDS Partition.
	 */
	public static final int DSEF_PARTITION_ROOT = 0x01;
	
	/**
	 * Set if the Entry is an external reference.
	 */
	public static final int DSEF_EXTREF = 0x02;

	/**
	 * Set if the Entry is an alias.
	 */
	public static final int DSEF_ALIAS = 0x04;

	/**
	 * Construct a DSEEntryInfo object from a byte[] that contains the wire format for the event data that describes 
	 * entry information.
	 * @param byteBuffer A byte[] containing the wire format for the event data that describes the entry information.
	 * @param basePointer The base pointer value from the event that is used to adjust the logical pointers that are
	 * within the data.  The actual position of a string within the data is determined by 
	 * subtracting the basePointer from the logical pointer value.
	 * @param bIsIEEE_FloatFormat Format flag passed on to the input stream.
	 * @throws InvalidDataFormat Thrown if the wire format of the byte[] could not be converted to a DSEEntryInfo object.
	 */
	public DSEEntryInfo( byte[] byteBuffer, long basePointer, boolean bIsIEEE_FloatFormat ) throws InvalidDataFormat{
		this( byteBuffer, 0, byteBuffer.length, basePointer, bIsIEEE_FloatFormat );
	}

	/**
	 * Construct a DSEEntryInfo object from a byte[] that contains the wire format for the event data that describes
	 * entry information.
	 * @param byteBuffer A byte[] containing the wire format for the event data that describes the entry information.
	 * @param iOffset An offset into byteBuffer that denotes the start of the entry information data.
	 * @param iSize The size of the entry information data.  The data may not consume the entire length 
	 * of byteBuffer.
	 * @param basePointer The base pointer value from the event that is used to adjust the logical pointers that are
	 * within the data.  The actual position of a string within the data is determined by 
	 * subtracting the basePointer from the logical pointer value.
	 * @param bIsIEEE_FloatFormat Format flag passed on to the input stream.
	 * @throws InvalidDataFormat Thrown if the wire format of the byte[] could not be converted to a DSEEntryInfo object.
	 */
	public DSEEntryInfo(byte[] byteBuffer, int iOffset, int iSize, long basePointer, boolean bIsIEEE_FloatFormat ) throws InvalidDataFormat{
		try {
			long lDNPointer = 0;
			long lNewDNPointer = 0;
			
			int offset = 0;					// Keep track of the offset into the byte[]
			
			DSEEventInputStream inStream = new DSEEventInputStream(byteBuffer, iOffset, iSize, bIsIEEE_FloatFormat);
			
			perpetratorID = inStream.readInt();
			verb = inStream.readInt();
			entryID = inStream.readID();
			parentID = inStream.readID();
			classID = inStream.readID();
			flags = inStream.readInt();
			
			timeStamp = new DSEValueTimeStamp(inStream);
			
			if ( EventNotification.getNativePointerSize() == 4) {
				// Native pointer size is 32-bit
				lDNPointer = inStream.readInt() & 0xffffffffL;
				lNewDNPointer = inStream.readInt() & 0xffffffffL;
				offset = 44;		// Length of the fixed data with 32-bit pointers
			}
			else {
				// Native pointer size is 64-bit
				lDNPointer = inStream.readLong();
				lNewDNPointer = inStream.readLong();
				offset = 52;		// Length of the fixed data with 64-bit pointers
			}

			connID = inStream.readInt();
			
			// Unique name (dn)
			if ( lDNPointer != 0 ) {
				lDNPointer = lDNPointer - basePointer;		// Get the offset in the byte[]
				if ( offset < lDNPointer ) {
					// Skip over data between where we are at and the string
					inStream.skip( lDNPointer - offset );
					offset += lDNPointer - offset;
				}
				
				// Read in dn
				dn = inStream.readChars();
				offset += (dn.length() + 1) * 2;	// +1 is for 2-byte delimiter
			}

			// New unique name (newdn)
			if ( lNewDNPointer != 0 ) {
				lNewDNPointer = lNewDNPointer - basePointer;		// Get the offset in the byte[]
				if ( offset < lNewDNPointer ) {
					// Skip over data between where we are at and the string
					inStream.skip( lNewDNPointer - offset );
					offset = (int)lNewDNPointer;
				}
				
				// Read in newdn
				newDN = inStream.readChars();
			}
			
		} catch (IOException e) {
			throw new InvalidDataFormat(e);
		}
		
	}

	/**
	 * Returns the object ID of the dsTrustee, dsParent, dsChild, dsReplica, or dsMonitorConn that generated 
	 * the event.  Used to access a DSEValueDistName object with the 
	 * {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return perpetratorID The object ID 
	 */
	public int getPerpetratorID(){
		return perpetratorID;
	}
	
	/**
	 * Returns the verb code that describes this version of event data.
	 * @return verb The verb code.
	 */
	public int getVerb(){
		return verb;
	}
	
	/**
	 * Returns the object ID of the entry that was affected by the event.  Used to access a DSEValueDistName 
	 * object with the {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return entryID The entry ID
	 */
	public long getEntryID(){
		return entryID;
	}
	
	/**
	 * Returns the object ID of the parent of the entry that was affected by the event.  Used to access a
	 * DSEValueDistName object with the {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName}
	 * Class.
	 * @return parentID The parent ID
	 */
	public long getParentID(){
		return parentID;
	}
	
	/**
	 * Returns the class object ID of the entry that was added, deleted, modified, or renamed.
	 * Used to access a DSEValueDistName object with the 
	 * {@link com.novell.nds.events.values.DSEValueDistName DSEValueDistName} Class.
	 * @return classID The class object ID. 
	 */
	public long getClassID(){
		return classID;
	}
	
	/**
	 * Returns the flags associated with an object.
	 * <table border>
	 * <tr>
	 * <td><b>Flag Name</b></td>
	 * <td><b>Flag Value</b></td>
	 * <td><b>Description</b></td>
	 * </tr>
	 * <tr><td>DSEF_PARTITION_ROOT</td><td>0x01</td><td>Object is the root of a real NDS partition</td></tr>
	 * <tr><td>DSEF_EXTREF</td><td>0x02</td><td>Object is an external reference</td></tr>
	 * <tr><td>DSEF_ALIAS</td><td>0x04</td><td>Object is an alias</td></tr>
	 * </table> 
	 * @return flags The flags associated with an object
	 */
	public int getFlags(){
		return flags;
	}
	
	/**
	 * Returns a DSEValueTimeStamp object that contains the timestamp of the entry that was affected 
	 * by the event.
	 * @return timestamp The {@link com.novell.nds.events.values.DSEValueTimeStamp DSEValueTimeStamp} object.
	 */
	public DSEValueTimeStamp getTimeStamp(){
		return timeStamp;
	}
	
	/**
	 * Returns the unique name of the entry that was added, deleted, renamed or modified.
	 * @return dn The name of the entry
	 */
	public String getDN(){
		return dn;
	}
	
	/**
	 * Returns the new unique name of the entry that was renamed.
	 * @return newDN The new name of the entry
	 */
	public String getNewDN(){
		return newDN;
	}
	
	/**
	 * Returns the monitored connection object ID of the dsMonitorConn object that was modified.
	 * @return connID The monitored connection object ID
	 */
	public int getConnID(){
		return connID;
	}		
}
