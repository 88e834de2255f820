package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCTypednameValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class represents a DS typed name.
 */
public final class DSETypedName
	extends JCTypednameValue
	implements DSEAttributeValue
{
	protected DSETypedName( String _attributeName )
	{
		super();
		attributeName = _attributeName;
		syntax = 25;
	}

	protected DSETypedName( DxEventInputStream eis, String _attributeName )
		throws IOException
	{
		super();
		attributeName = _attributeName;
		syntax = 25;
		attributeName = _attributeName;
		syntax = 25;
		// Fields are read in stream order: entry ID, DN, level, interval. Reordering these reads
		// would misparse every later field.
		long entryID = eis.readEntryID();
		String entryDN = eis.readString();
		setLevel(eis.read_uint32());
		setInterval(eis.read_uint32());
		try
		{
			// The name looked up by entry ID is preferred. If the lookup throws DSErr, the DN read
			// from the stream is kept.
			entryDN = DDSIndirect.getLocalEntryName(entryID,16);
		}
		catch (DSErr dse)
		{
			// Assume that this is as good as it will get
		}
		// Whichever DN survives is passed through Driver.changeDNForm before it is stored.
		setEntryDN(Driver.changeDNForm(entryDN));
	}

	/**
	 * Constructor for event DSE typed name value.
	 * <p>
	 * @param value		JCTypednameValue for constructing object.
	 */
	public DSETypedName( JCTypednameValue value )
	{
		// The DN goes through Driver.changeDNForm here too, so values built from the stream and
		// from a JCTypednameValue hold DNs in the same form.
		super(
			value.attributeName,
			value.operation,
			value.flags,
			value.timestamp,
			Driver.changeDNForm(value.getEntryDN()),
			value.getLevel(),
			value.getInterval() );
	}

	/**
	 * Get the name of this attribute value's attribute.
	 * <p>
	 * @return The name.
	 */
	public String getAttrName()
	{
		return attributeName;
	}

	/**
	 * Create a multi-valued element with this value's name and data and
	 * add it to the parent element.
	 * <p>
	 * @param parentElement		The parent element.
	 * @throws DOMException		If the validation fails.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{
			String [] strNames = 
				{
					"dn",
					"level",
					"interval",
				};
			// This array must stay in step with strNames, since entry i of each array forms one
			// name/value pair.
			String [] strValues = 
				{	
					getEntryDN(),						// "dn"
					Integer.toString(getLevel()),		// "level"
					Integer.toString(getInterval()),	// "interval"
				};
			DSEUtil.createAggregateValueElement( parentElement, strNames, strValues);
	}

	/**
	 * Compare the value of an existing value with the data from the specified
	 * element.
	 * <p>
	 * @param element	The element to compare against.
	 * @return	True if the values are equal, false otherwise.
	 */
	public boolean equals( Element element )
	{
		// Any failure, such as a missing field or a non-numeric level or interval, reports false
		// instead of throwing.
		try
		{
			String [] strValues = new String[3];
			int [] iOrder = new int[3];
			DSEUtil.validate3( element, strAllowed, iOrder, strValues);
			// iOrder[0], [1] and [2] pick the dn, level and interval strings out of strValues, in
			// the order of strAllowed.
			return (strValues[iOrder[0]].equals(getEntryDN()) &&
				Integer.valueOf(strValues[iOrder[1]]).intValue() == getLevel() &&
				Integer.valueOf(strValues[iOrder[2]]).intValue() == getInterval());
		}
		catch ( Exception ve )
		{
			return false;
		}
	}

	/**
	 * Set this value based on the specified element.
	 * <p>
	 * @param element	The element to get the data from.
	 * @throws DOMException		If the validation fails.
	 * @throws VRDException If the level or interval is not a number.
	 */
	public void fromXML( Element element )
		throws DOMException, VRDException
	{
		try
		{
			String [] strValues = new String[3];
			int [] iOrder = new int[3];
			DSEUtil.validate3( element, strAllowed, iOrder, strValues);
			// The DN is set before the numbers are parsed, so a bad level or interval throws with
			// the new DN already stored.
			setEntryDN(strValues[iOrder[0]]);
			setLevel(Integer.valueOf(strValues[iOrder[1]]).intValue());
			setInterval(Integer.valueOf(strValues[iOrder[2]]).intValue());
		}
		catch ( NumberFormatException nfe )
		{
			throw new VRDException( nfe );
		}
	}

	/**
	 * Encrypt this attribute value.
	 * <p>
	 * @param key		The key to use during encryption operations.
	 * @throws VRDException	If the value cannot be encrypted.
	 */
	public void encrypt( byte [] key )
		throws VRDException
	{
		// Only the DN is encrypted, while level and interval stay as plain numbers.
		setEntryDN(DSEUtil.encrypt(getEntryDN(),key));
	}

	/**
	 * Decrypt this attribute value.
	 * <p>
	 * @param key		The key to use during decryption operations.
	 * @throws VRDException	If the value cannot be decrypted.
	 */
	public void decrypt( byte [] key )
		throws VRDException
	{
		setEntryDN(DSEUtil.decrypt(getEntryDN(),key));
	}

	/**
	 * Get a suitable hashCode.
	 * <p>
	 * @return	The hashCode.
	 */
	public int hashCode()
	{
		int hash = 0;

		String entryDN = getEntryDN();
		if (entryDN != null)
		{
			// The DN is upper-cased, so DNs differing only in case hash alike. A null DN adds
			// nothing, so level 2 and interval 3 give a hash of 5.
			hash += entryDN.toUpperCase().hashCode();
		}
		hash += getLevel();
		hash += getInterval();
		return hash;
	}

	/**
	 * Get the syntax.
	 * <p>
	 * @return	The syntax.
	 */
	public int getSyntax()
	{
		return syntax;
	}

	/**
	 * Test for equality.
	 * <p>
	 * @param otherValue	The value to test against.
	 * @return	True for equal, false otherwise.
	 */
	public boolean equals( DSEAttributeValue otherValue )
	{
		return compareTo(otherValue) == 0;
	}

	/**
	 * Compare another DSEAttributeValue object to this object.
	 * <p>
	 * @return	An integer less than, equal to, or greater than zero,
	 *		  according to whether the the object is less than,
	 *		  equal to, or greater than the specified object.
	 */
	public int compareTo( Object o )
	{
		// Values sort by syntax, then by DN (case-sensitive), then level, then interval. Any
		// object that is not a JCValue gives -1.
		if ( !(o instanceof JCValue) )
		{
			return -1;
		}
		int delta = syntax - ((JCValue)o).syntax;
		if ( delta != 0 )
		{
			return delta;
		}
		// A JCValue with the same syntax is taken to be a JCTypednameValue, and any other class
		// makes this cast throw ClassCastException.
		JCTypednameValue otherValue = (JCTypednameValue)o;
		delta = getEntryDN().compareTo(otherValue.getEntryDN());
		if ( delta == 0 )
		{
			delta = getLevel() - otherValue.getLevel();
		}
		if ( delta == 0 )
		{
			delta = getInterval() - otherValue.getInterval();
		}
		return delta;
	}

	private final static String [] strAllowed = 
		{
			"dn",
			"level",
			"interval",
		};
}
