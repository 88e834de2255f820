package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCHoldValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSEHold is used to represent Hold values, made of an entry DN and an amount.
 */
public final class DSEHold
	extends JCHoldValue
	implements DSEAttributeValue
{

	/**
	 * Order matters: equals and fromXML read slot 0 as the entry DN and slot 1 as the amount.
	 */
	private static final String strAllowed[] = { "holdEntryDn",
		"holdAmount" };

	/**
	 * Creates a hold value object.
	 */
	protected DSEHold( String _attributeName )
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number first, so a hold value sorts apart from values of
		// every other syntax.
		syntax = 26;
	}

	/**
	 * Creates a hold value object from a DxEventInputStream.
	 */
	protected DSEHold(DxEventInputStream eis, String _attributeName)
			throws IOException
	{
		attributeName = _attributeName;
		syntax = 26;
		// Stream order is entry ID, DN, then amount. Reordering these reads would misparse the
		// record.
		long	entryID = eis.readEntryID();
		String	entryDN = eis.readString();
		setAmount( eis.read_uint32() );
		try {
			// When the entry ID resolves locally, that name replaces the DN read from the stream.
			entryDN = DDSIndirect.getLocalEntryName ( entryID,
				16 );
		} catch ( DSErr dse ) {}	// keep the DN read from the stream
		// The DN form is converted on both paths, whether the name was resolved or kept from the
		// stream.
		setEntryDN( Driver.changeDNForm ( entryDN ) );
	}

	/**
	 * Creates a hold value object from a JCHoldValue.
	 */
	public DSEHold( JCHoldValue value )
	{
		// The entry DN goes through the same form conversion as in the stream constructor. The
		// other fields are copied as they are.
		super (
				value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getAmount(),
			 	Driver.changeDNForm ( value.getEntryDN() )
			);
	}

	/**
	 * Returns the name of the attribute with which this value is associated.
	 */
	public String getAttrName()
	{
		return (attributeName);
	}

	/**
	 * Appends XML elements describing this value to <code>parentElement</code>.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{
		String strNames[] = { "holdEntryDn", "holdAmount"};
		// The amount is written in decimal, so 300 becomes "300".
		String strValues[] = { getEntryDN(), Integer.toString ( getAmount () ) };

		DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals( Element element )
	{
		// Any failure, such as a missing child or a non-numeric amount, gives false rather than an
		// exception. The DN match is case-sensitive.
		try {
			String strValues[] = new String[2];
			int iOrder[] = new int[2];
			DSEUtil.validate2( element, strAllowed, iOrder, strValues );
			return (
				strValues[iOrder[0]].equals ( this.getEntryDN() ) &&
				(Integer.valueOf ( strValues[iOrder[1]] ).intValue () == this.getAmount())
			);
		}
		catch ( Exception ve ) {
			return false;
		}
	}

	/**
	 * Validates <code>element</code> and initializes this DirXML value object
	 * from it.
	 */
	public void fromXML(Element element)
		throws DOMException, VRDException
	{
		try {
			String strValues[] = new String[2];
			int iOrder[] = new int[2];
			DSEUtil.validate2 (element, strAllowed, iOrder, strValues);
			setEntryDN ( strValues[iOrder[0]] );
			// A non-numeric amount becomes a VRDException. The DN has already been set by then.
			setAmount ( Integer.valueOf ( strValues[iOrder[1]] ).intValue () );
		}
		catch ( NumberFormatException nfe ) {
			throw new VRDException( nfe );
		}
	}

	public void encrypt( byte[] key ) throws VRDException
	{
		// Only the DN is encrypted. The amount stays plain.
		setEntryDN ( DSEUtil.encrypt ( getEntryDN(), key ) );
	}

	public void decrypt( byte[] key ) throws VRDException
	{
		setEntryDN ( DSEUtil.decrypt ( getEntryDN(), key ) );
	}

	/**
	 * Computes a hash code for this value.
	 */
	public int hashCode()
	{
		// The DN is upper-cased, so its case does not change the hash. A null DN adds nothing, and
		// the amount is always added.
		int hash = 0;
		String entryDN = getEntryDN();
		if ( null != entryDN )
			hash += entryDN.toUpperCase().hashCode();
		hash += getAmount();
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
		// Equal only when syntax, DN and amount all match in compareTo.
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
		// Any argument that is not a JCValue, including null, reports this value as smaller.
		if ( !(o instanceof JCValue) )
			return ( -1 );
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCHoldValue otherValue = (JCHoldValue)o;
		// Both DNs must be non-null. The DN compare is case-sensitive, and the amount only breaks
		// ties.
		delta = this.getEntryDN().compareTo( otherValue.getEntryDN() );
		if ( delta == 0 )
			delta = this.getAmount() - otherValue.getAmount();
		return ( delta );
	}
}
