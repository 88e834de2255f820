/*
 * Reads and rewrites the DirXML-Associations values of directory entries; each value is a path
 * value whose volume DN names a driver, whose path is the association string and whose name space
 * is the association state. lookupEntry searches for entries holding a given value,
 * getAssociations reads one entry's values for one driver, and modifyEntryAssociation deletes and
 * adds values on one entry, with addAssociation and modifyAssociation as thin callers of it. Each
 * method that reads or writes entries works on a duplicate of the caller's context, frees it in a
 * finally block, and rethrows directory errors as VRDException.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;

import novell.jclient.JCContext;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Association
{
	/**
	 * Returns the entries carrying value for driverDN, each with its entry ID and association
	 * state, or null when value is null or empty or when nothing matches. driverDN is compared
	 * case-insensitively against standardized volume DNs, so it is expected in standardized form,
	 * while the path must equal value exactly.
	 */
	public static Entry[] lookupEntry( JCContext context,
										 String driverDN,
										 String value ) throws VRDException
	{
		JCContext tempContext = null;
		JCEntryIterator entryIter = null;
		long numEntriesFound = 0;
		
		Entry[] rtn = null;
		
		if ( value == null || value.length() == 0 )
		{
			return null;
		}

		try
		{
			JCReadFilter readFilter =
				new JCReadFilter( false,
								  new JCTimestamp(),
								  new String[] { "DirXML-Associations" } );
		
			JCSearchExp searchExpression =
				new JCSearchExp( new JCPathValue( "DirXML-Associations",
												  7,
												  0,
												  new JCTimestamp(),
												  driverDN,
												  value,
												  -16777210 ) );
		
			JCSearchFilter searchFilter =
				new JCSearchFilter( 2,
									6,
									1,
									-1,
									8194,
									1,
									readFilter,
									searchExpression );

			tempContext = context.duplicate();
			entryIter = tempContext.createIterator( searchFilter );
		
			// The count sizes the result array; the iterator may still end early, and duplicate
			// entry IDs are dropped, so the array is trimmed after the loop.
			numEntriesFound = entryIter.count( 0 );

			// Skip entries already seen and keep only values from the specified driver
			if ( numEntriesFound > 0 )
			{
				rtn = new Entry[(int)numEntriesFound];
				int entriesFound = 0;
			
				for ( int entryCount = 0; entryCount < numEntriesFound; entryCount++ )
				{
					JCEntryData dsObject = null;
				
					// The first entry is read with current() and each later one with next(0), so
					// every position is read once.
					if ( entryCount == 0 )
					{
						dsObject = entryIter.current();
					}
					else
					{
						dsObject = entryIter.next( 0 );
					}
	
					if ( dsObject == null )
					{
						break;
					}
					
					JCEntryInfo entryInfo = dsObject.entryInfo;
					long entryID = entryInfo.getEntryID();
					
					int timesFound = 0;
					
					// Linear scan of the entries kept so far; a match on entry ID means the search
					// already returned this object.
					for ( timesFound = 0; timesFound < entriesFound; timesFound++ )
					{
						if ( entryID == rtn[timesFound].getEntryID() )
						{
							break;
						}
					}
					
					if ( timesFound < entriesFound )
					{
						continue;
					}
					
					if ( dsObject.attributeValues != null )
					{
						Entry anEntry = new Entry( entryInfo.getEntryDN().toString(), entryID );
						anEntry.setAssociationValue(value);

						boolean found = false;
						boolean disabled = false;
						
						for ( int valueCount = 0;
							  valueCount < dsObject.attributeValues.length;
							  valueCount++ )
						{
							JCPathValue volumePath = (JCPathValue)dsObject.attributeValues[valueCount];
							
							String volumeDN = context.standardizeDN( volumePath.getVolumeDN(), null );
							if ( volumeDN.equalsIgnoreCase( driverDN ) )
							{
								// Special special case.  
								// Value with name space zero represents a disabled object association.
								// Stash away that this was found, and keep looking
								int ns = volumePath.getNameSpace();
								// disabled is set by any value for this driver with name space
								// zero, not only by the one whose path matches. For example, the
								// values (driver, "abc", 1) and (driver, "", 0) searched with
								// "abc" give state 0.
								if ( ns == 0 )
								{
									disabled = true;
								}
									
								if ( volumePath.getVolumePath().equals( value ) )
								{
									anEntry.setAssociationState( volumePath.getNameSpace() );
									found = true;
								}
							}
						}
						
						if ( found )
						{
		 					// If a found value was disabled (namespace zero), set the entry disabled
		 					if ( disabled )
		 					{
		 						anEntry.setAssociationState( 0 );
		 					}
		 				
							rtn[entriesFound] = anEntry;
							entriesFound++;
						}
					}
				
				}  // for ( int entryCount = 0; entryCount < numEntriesFound; entryCount++ )
				
				if ( entriesFound == 0 )
				{
					rtn = null;
				}
				else
				{
					// Trims the array to the number kept, so callers can rely on its length.
					if ( entriesFound < numEntriesFound )
					{
						Entry[] tempRtn = rtn;
						rtn = new Entry[entriesFound];
						System.arraycopy( tempRtn, 0, rtn, 0, entriesFound );
					}
				}
			}
		}
		catch ( JCEntryInfoEmptyFieldException eiefe )
		{
			throw new VRDException( eiefe );
		}
		catch ( JCException jce )
		{
			throw new VRDException( jce );
		}
		finally
		{
			// The iterator is closed before the context it was created from is freed.
			if ( entryIter != null )
			{
				entryIter.close();
			}
			
			if ( tempContext != null )
			{
				tempContext.free();
			}
		}
		
		return rtn;
	}

	/**
	 * Passes value as both the old and the new value with oldValueExists false: an identical value
	 * with the same state is left alone, any empty-path value for this driver is deleted, and
	 * otherwise the new value is added.
	 */
	static void addAssociation( JCContext context,
								  String driverDN,
								  Entry entry,
								  String value,
								  int state ) throws VRDException
	{
		modifyEntryAssociation( context, driverDN, entry, value, value, state, false );
	}

	/**
	 * Finds every entry holding oldValue for this driver and rewrites the value there; when no
	 * entry holds it, nothing is changed.
	 */
	static void modifyAssociation( JCContext context,
									 String driverDN,
									 String oldValue,
									 String newValue,
									 int newState ) throws VRDException
	{
		Entry[] modEntries = lookupEntry( context, driverDN, oldValue );
		if ( modEntries != null )
		{
			for ( int entryCount = 0; entryCount < modEntries.length; entryCount++ )
			{
				modifyEntryAssociation( context,
										driverDN,
										modEntries[entryCount],
										oldValue,
										newValue,
										newState,
										true );
			}
		}
	}

	/**
	 * Sends only changes to the directory: matching old values marked for deletion, then at most
	 * one new value marked for addition, and nothing at all when the entry already holds newValue
	 * with newState. With oldValueExists true, an entry without the attribute or without a
	 * matching old value is left as it is.
	 */
	static void modifyEntryAssociation( JCContext context,
									  String driverDN,
									  Entry entry,
									  String oldValue,
									  String newValue,
									  int newState,
									  boolean oldValueExists ) throws VRDException
	{
		JCContext tempContext = null;
		
		try
		{
			tempContext = context.duplicate();
		
			JCReadFilter readFilter =
				new JCReadFilter( false,
								  new JCTimestamp(),
								  new String[] { "DirXML-Associations" } );
		
			entry.goTo( tempContext );
			
			JCValue[] associationValues = new JCValue[0];
			
			try
			{
				associationValues =
					JClient.readEntry( tempContext, 1L, readFilter );
			}
			catch ( JCException jce )
			{
				// A missing attribute ends the call only when replacing; when adding,
				// associationValues stays empty and the new value is still written.
				if ( jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE ||
					 jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE )
				{
					if ( oldValueExists )
					{
						return;
					}
				}
				else
				{
					throw jce;
				}
			}
			
			// Go through the values and remove the old one if there.
			
			int newAssociationValues = 0;
			
			// Values to delete are compacted into the front of the same array; the write index
			// never passes the read index, so no unread value is overwritten.
			for ( int valueCount = 0; valueCount < associationValues.length; valueCount++ )
			{
				JCPathValue volumePathValue = (JCPathValue)associationValues[valueCount];
				
				String volumeDN = tempContext.standardizeDN( volumePathValue.getVolumeDN(), null );
				String volumePath = volumePathValue.getVolumePath();
				int volumeNameSpace = volumePathValue.getNameSpace();

				// When adding, an empty-path value for this driver also counts as a match, so it
				// is replaced by the new value.
				if ( volumeDN.equalsIgnoreCase( driverDN ) &&
					 ( volumePath.equals( oldValue ) ||
					   ( !oldValueExists && volumePath.length() == 0 ) ) )
				{
					if ( oldValue == null || newValue == null ||  // assoc did not exist
						 !newValue.equals( oldValue ) ||  // assoc exists, but values are different
						 !volumePath.equals( newValue ) ||  // empty-path value, not the new value
						 newState != volumeNameSpace )  // assoc exists, but state is different
					{
						// Delete old value
						volumePathValue.operation = 3;
						associationValues[newAssociationValues++] = volumePathValue;
					}
					else  // assoc exists, no change in state or value
					{
						// Clearing newValue suppresses the add below; for example, adding "a" with
						// state 1 when (driver, "a", 1) exists and no empty-path value does leaves
						// newAssociationValues at 0, so nothing is written.
						newValue = null;
					}
				}
			}
			
			if ( oldValueExists && newAssociationValues == 0 )
			{
				return;
			}
			
			if ( newValue != null )
			{
				// Add new value
				newAssociationValues++;
			}

			if ( newAssociationValues > 0 )
			{
				// The last slot is reserved for the new value, so one fewer entry is copied when
				// newValue is set. For example, replacing "a" with "b" on an entry with three
				// values gives one deletion plus one addition, a two-element array.
				if ( newAssociationValues != associationValues.length )
				{
					JCValue[] tempAssociationValues = associationValues;
				
					associationValues = new JCValue[newAssociationValues];
					System.arraycopy( tempAssociationValues,
									  0,
									  associationValues,
									  0,
									  newValue == null ?
										newAssociationValues : newAssociationValues - 1 );
				}

				if ( newValue != null )
				{
					// Add new value
					JCPathValue newAssociationValue = new JCPathValue();
					newAssociationValue.setPath( driverDN, newValue, newState );
					newAssociationValue.attributeName = "DirXML-Associations";
					newAssociationValue.operation = 2;
					associationValues[newAssociationValues - 1] = newAssociationValue;
				}
					
				// Only the marked deletions and the addition are in this array; the entry's other
				// values are not part of the request.
				JClient.modifyEntry( tempContext, associationValues );
			}
		}
		catch ( JCException jce )
		{
			throw new VRDException( jce );
		}
		finally
		{
			if ( tempContext != null )
			{
				tempContext.free();
			}
		}
	}
	
	/**
	 * Appends one association element for each value this driver has on the entry, and returns
	 * true only if at least one has a non-empty path, so empty-path values are written out but not
	 * counted. srcDn, when given, receives the entry's standardized DN.
	 */
	public static boolean getAssociationElements( JCContext context,
											   String driverDN,
											   Entry entry,
											   Node node,
											   String srcDn[]) throws VRDException
	{
		boolean validAssociation = false;
		JCValue[] association = getAssociations( context, driverDN, entry, srcDn );

		Document doc = node.getOwnerDocument();
		if (association != null)
		{
			for ( int associationCount = 0; associationCount < association.length; associationCount++ )
			{
				JCPathValue aPathValue = (JCPathValue)association[associationCount];
				String value = aPathValue.getVolumePath();
				int nameSpace = aPathValue.getNameSpace();

				node.appendChild( NdsDtd.createAssociationElement( doc, value, nameSpace ) );
				
				// Only report valid associations
				if ( value.length() > 0 )
					validAssociation = true;
			}
		}

		return validAssociation;
	}
	
	public static boolean getAssociationElements( JCContext context,
											   String driverDN,
											   Entry entry,
											   Node node) throws VRDException
	{
		return getAssociationElements(context, driverDN, entry, node, null );
	}

	/**
	 * Returns this driver's association values on the entry, or null when the attribute is missing
	 * or holds none for driverDN. If srcDn is a non-null array, its first element receives the
	 * entry's standardized DN, or null when the entry info has no DN; this happens before the
	 * attribute is read, so it is filled even when null is returned.
	 */
	public static JCValue[] getAssociations( JCContext context,
											   String driverDN,
											   Entry entry,
											   String srcDn[]) throws VRDException
	{
		JCContext tempContext = null;
		
		try
		{
			tempContext = context.duplicate();
		
			JCReadFilter readFilter =
				new JCReadFilter( false,
								  new JCTimestamp(),
								  new String[] { "DirXML-Associations" } );
		
			entry.goTo( tempContext );

			// Read the DistinguishedName of the source object
			if (srcDn != null)
			{
				try
				{
					JCEntryInfo entryInfo = JClient.getEntryInfo(tempContext, 8192);
					srcDn[0] = tempContext.standardizeDN( entryInfo.getEntryDN().toString(), null );
				}
					catch(JCEntryInfoEmptyFieldException e)
				{
					srcDn[0] = null;
				}
			}

			JCValue[] associationValues = null;
			
			try
			{
				associationValues =
					JClient.readEntry( tempContext, 1L, readFilter );
			}
			catch ( JCException jce )
			{
				if ( jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE ||
					 jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE )
				{
					return null;
				}
				else
				{
					throw jce;
				}
			}
			
			// Go through the associations, keeping the ones for the current driver only
			int associationCount = 0;
			
			// Kept values are compacted in place, as in modifyEntryAssociation, then copied into
			// an exactly sized array.
			for ( int valueCount = 0; valueCount < associationValues.length; valueCount++ )
			{
				JCPathValue volumePathValue = (JCPathValue)associationValues[valueCount];
				
				String volumeDN = tempContext.standardizeDN( volumePathValue.getVolumeDN(), null );

				if ( volumeDN.equalsIgnoreCase( driverDN ) )
				{
					associationValues[associationCount++] = volumePathValue;
				}
			}
			
			if ( associationCount == 0 )
			{
				return null;
			}

			if ( associationCount != associationValues.length )
			{
				JCValue[] tempAssociationValues = associationValues;
			
				associationValues = new JCValue[associationCount];
				System.arraycopy( tempAssociationValues,
								  0,
								  associationValues,
								  0,
								  associationCount );
			}

			return associationValues;
		}
		catch ( JCException jce )
		{
			throw new VRDException( jce );
		}
		finally
		{
			if ( tempContext != null )
			{
				tempContext.free();
			}
		}
	}
	
	public static JCValue[] getAssociations( JCContext context,
											   String driverDN,
											   Entry entry) throws VRDException
	{
		return getAssociations( context, driverDN, entry, null );
	}

	/**
	 * Escapes one part of a DirXML-AssociationsLite value (driver DN or association value) so
	 * that the '#' separating the parts can be told apart from a '#' inside a part.
	 *
	 * @param value the part to escape
	 * @return the part with each '#' preceded by a backslash
	 */
	public static String getNRefAssocEscapedValue( String value )
	{
		return value.replace( "#", "\\#" );
	}
}
