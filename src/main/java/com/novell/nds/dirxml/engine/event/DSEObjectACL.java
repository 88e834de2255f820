package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCAclValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSEObjectACL is used to represent Object ACL values: a protected attribute
 * name, a trustee DN and a privilege mask.
 */
public final class DSEObjectACL 
	extends JCAclValue 
	implements DSEAttributeValue 
{

	// AttrName values
	private static final String strAllowed[] =
	{
		"protectedName",
		"trustee",
		"privileges"
	};

	/**
	 * Creates a value object.
	 */
	protected DSEObjectACL( String _attributeName )
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number before it compares the ACL fields.
		syntax = 17;
	} // DSEObjectACL()

	/**
	 * Creates a value object from a DxEventInputStream.
	 */
	protected DSEObjectACL(
		DxEventInputStream eis,
		String _attributeName )
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 17;
		// Stream order is entry ID, DN, schema ID, then privileges. Reordering these reads would
		// misparse the record.
		long	entryID = eis.readEntryID();
		String	entryDN = eis.readString();
		long	attrID = eis.readSchemaID();
		setPrivileges ( eis.read_uint32() );
		try
		{
			// The protected attribute name comes only from the schema ID. No name is carried in
			// the stream.
			String attrName = DDSIndirect.getLocalSchemaName ( attrID, true );
			setAttributeName( attrName );
		}
		catch ( DSErr dse )
		{
			// When the lookup fails, the value still gets built with a placeholder name, and the
			// schema ID is logged as an int.
			setAttributeName ( "Unknown" );
			StatusLog.logWarning ( Warnings.W_UNABLE_TO_RESOLVE_SCHEMA_ID,
				new Integer ( (int)attrID ) );
		}
		try
		{
			// When the entry ID resolves locally, that name replaces the trustee DN read from the
			// stream.
			entryDN = DDSIndirect.getLocalEntryName( entryID, 16 );
		}
		catch ( DSErr dse )
		{
			// keep the DN read from the stream
		}
		// The trustee DN form is converted on both paths.
		setTrusteeDN ( Driver.changeDNForm ( entryDN ) );
	} // DSEObjectACL()

	/**
	 * Returns a new value object created from a JCAclValue.
	 */
	public DSEObjectACL( JCAclValue value )
	{
		// Only the trustee DN is converted. The protected attribute name is copied unchanged.
		super (
			value.attributeName,
			value.operation,
			value.flags,
			value.timestamp,
			value.getAttributeName(),
			Driver.changeDNForm ( value.getTrusteeDN() ),
			value.getPrivileges()
			);

	} // DSEObjectACL()

	/**
	 * Returns the name of the attribute with which this value is associated.
	 * @return the attribute name.
	 */
	public String getAttrName()
	{
		return attributeName;
	}

	/**
	 * Appends XML elements describing this value to <code>parentElement</code>.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{
		String strNames[] = { "protectedName", "trustee", "privileges" };
		String strValues[] =
		{
			getAttributeName(),
			getTrusteeDN(),
			Long.toString ( getPrivileges()),
		};

		DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals(Element element)
	{
		try
		{
			String strValues[] = new String[3];
			int iOrder[] = new int[3];
			// Slots 0, 1 and 2 are read as protected name, trustee and privileges. The names match
			// case-sensitively, and any exception gives false.
			DSEUtil.validate3( element, strAllowed, iOrder, strValues );
			return
			(
				strValues[iOrder[0]].equals( getAttributeName() )
				&& strValues[iOrder[1]].equals( getTrusteeDN() )
				&& ( Long.valueOf( strValues[iOrder[2]] ).longValue() == getPrivileges() )
			);
		}
		catch ( Exception ve )
		{
			return false;
		}
	}

	/**
	 * Validates <code>element</code> and initializes this DirXML value object
	 * from it.
	 */
	public void fromXML( Element element )
		throws DOMException, VRDException
	{
		try
		{
			String strValues[] = new String[3];
			int iOrder[] = new int[3];
			DSEUtil.validate3 ( element, strAllowed, iOrder, strValues );
			setAttributeName ( strValues[iOrder[0]] );
			setTrusteeDN( strValues[iOrder[1]] );
			// A non-numeric privilege string becomes a VRDException after both names have already
			// been set.
			setPrivileges ( Long.valueOf ( strValues[iOrder[2]] ) );
		}
		catch ( NumberFormatException nfe )
		{
			throw new VRDException( nfe );
		}
	}

	public void encrypt( byte[] key ) throws VRDException
	{
		// Both names are encrypted. The privilege mask stays plain.
		setAttributeName ( DSEUtil.encrypt ( getAttributeName(), key ) );
		setTrusteeDN ( DSEUtil.encrypt ( getTrusteeDN(), key ) );
	}

	public void decrypt( byte[] key ) throws VRDException
	{
		setAttributeName ( DSEUtil.decrypt ( getAttributeName(), key ) );
		setTrusteeDN ( DSEUtil.decrypt ( getTrusteeDN(), key ) );
	}

	/**
	 * Computes a hash code for this value.
	 */
	public int hashCode()
	{
		int hash = 0;
		String trusteeDN = getTrusteeDN();
		// Case in the trustee DN is ignored for the hash, while the attribute name hashes with its
		// case. The privileges are always added.
		if ( null != trusteeDN )
			hash += trusteeDN.toUpperCase().hashCode();
		String attributeName = getAttributeName();
		if ( null != attributeName )
			hash += attributeName.hashCode();
		hash += getPrivileges();
		return hash;
	}

	/**
	 * Get the class type.
	 */
	public int getSyntax()
	{
		return syntax;
	}

	/**
	 * Tests for equality of the contents of another DirXML value to the
	 * DirXML value object.  A DirXML value is considered equal if it represents
	 * precisely the same attribute value.
	 * <p>
	 * This functionality is provided by the <code>equals</code> method rather
	 * than by overriding the <code>Object.equals</code> method.
	 */
	public boolean equals( DSEAttributeValue otherValue )
	{
		return ( compareTo ( otherValue ) == 0 );
	}

	/**
	 * Compares another object to <code>this</code> and returns an integer
	 * indicating whether this object is less than, equal to, or greater than
	 * <code>o</code>.  This works by comparing string value, byte value, etc.
	 * (as appropriate) for values of the same type.  However, values of
	 * different types cannot be reliably compared, so sometimes the comparison
	 * order is arbitrary.
	 *
	 * @param   o   the other object.
	 * @return	<pre>
	 *	negative	if this object is less than <code>o</code>
	 *	0			if this object is equal to <code>o</code>
	 *	positive	if this object is greater than <code>o</code>
	 *	</pre>
	 */
	public int compareTo( Object o )
	{
		if ( !(o instanceof JCValue) )
			return ( -1 );
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCAclValue otherValue = ( JCAclValue )o;
		// Order is attribute name, then trustee DN, then privileges. Both names must be non-null
		// and compare case-sensitively.
		delta = this.getAttributeName().compareTo( otherValue.getAttributeName() );
		if ( delta == 0 )
			delta = this.getTrusteeDN().compareTo( otherValue.getTrusteeDN() );
		if ( delta == 0 )
			delta = (int)this.getPrivileges() - (int)otherValue.getPrivileges();
		return ( delta );
	}
}
