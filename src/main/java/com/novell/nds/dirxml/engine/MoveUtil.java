package com.novell.nds.dirxml.engine;

import com.novell.nds.io.EndianInputStream;

import java.io.IOException;
import java.util.Date;

import novell.jclient.JCAttributeDef;
import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

class MoveUtil
{
	protected static final String LOCAL_RECEIVED_UP_TO = "Local Received Up To";

  
	/**
	 * This compares local values from the source replica against the master's 'Local Received Up
	 * To' for that replica. Any exception counts as synced.
	 */
	static boolean isSyncedToMaster ( JCContext localContext, JCContext masterContext, int replicationWaitMax )
	{
		JCContext tempMasterContext = null;
	
		try
		{
			// Get the partition root and replica number for the entry
    		JCEntryInfo entryInfo = JClient.getEntryInfo ( localContext, 278528 );
    		
    		String partitionRootDN = entryInfo.getPartitionRootDN ().toString ();
            int replicaNumber = entryInfo.getReplicaNumber ();
            
            // Duplicate the master context and resolve to the partition root
            tempMasterContext = masterContext.duplicate ();
    		// The attribute is read at the partition root on the master, so the duplicate is
    		// resolved there first. The caller's master context is not moved.
    		tempMasterContext.resolve ( 8, partitionRootDN );
    		ConfigAbstraction.stubbornAuthenticate ( tempMasterContext, replicationWaitMax );
    		
    		// Read the 'Local Received Up To' attribute from the master context
    		JCValue [] values = JClient.readEntry ( tempMasterContext,
						                            1L,
						                            new JCReadFilter ( false, null, LOCAL_RECEIVED_UP_TO ) );
    		
    		JCTimestamp syncedUpTo = getSyncedUpTo ( ( (JCOctetstringValue) values [0] ).getOctets (), replicaNumber );
    		
            values = JClient.readEntry ( localContext,
                                         3L,
                                         new JCReadFilter ( false, syncedUpTo, ( String [] ) null ) );
            
            for ( int i = 0; i < values.length; i++ )
    		{
    			// Only values local to the source replica are relevant here.
    			if ( values [i].timestamp.replicaNumber != replicaNumber )
    			{
    				continue;
    			}
    			
    			// Compare the value timestamp with 'Local Received Up To' (seconds, then events)
    			if ( ! syncedUpTo.seconds.after ( values [i].timestamp.seconds ) )
    			{
    				// A value blocks when its second is later than syncedUpTo's, or when it falls
    				// in the same second with a higher event count than syncedUpTo.
    				if ( ! syncedUpTo.seconds.equals ( values [i].timestamp.seconds ) ||
						 syncedUpTo.event < values [i].timestamp.event )
    				{
    					// Only attributes with the 0x400 constraint flag are exempt
    					JCAttributeDef def = SchemaCache.getAttributeDef ( values [i].attributeName );
    					
    					// An attribute with no schema definition also blocks, just like one
    					// without the flag.
    					if ( def == null || ( ( def.getConstraints () & 0x400L ) == 0 ) )
    					{
    						return false;
    					}
    				}
    			}
    		}
    	}
    	catch ( Exception jce )
    	{
    		// Errors are not fatal; the entry is treated as synced.
    	}
    	finally
    	{
    		if (tempMasterContext != null)
			{
    			tempMasterContext.free ();
			}
    	}
    	
        return true;
    }
    
    /**
     * Get the timestamp stored for the given replica number in a
     * 'Local Received Up To' value.
     */
    static JCTimestamp getSyncedUpTo ( byte [] value, int replicaNumber )
    	throws IOException
    {
    	// The fields are read in low-to-high byte order. When the first flags value is zero, the
    	// next int replaces it. Otherwise a length-prefixed DN is skipped and the stream is
    	// realigned to 4 bytes.
    	EndianInputStream is = new EndianInputStream ( value );
        is.skip ( 4 );							// Skip the leading 4 bytes
        int flags = is.readLoHiInt ();
        
        if ( flags == 0 )
        {
        	flags = is.readLoHiInt ();
        }
        else
        {
        	int dnSize = is.readLoHiInt ();		// Size of the following data
        	is.skip ( dnSize );
        	is.align32 ();						// 32-bit align for the next number
        }
        
        int count = is.readLoHiInt ();			// Number of replica timestamps
        
        // Each record is a 32-bit seconds value, a 16-bit replica number and a 16-bit event count.
        // Truncated data throws IOException.
        for ( int i = 0; i < count; i++ )
        {
        	// The format of the data in each timestamp is [seconds|replicaNumber|Events]
        	long seconds = is.readLoHiInt ();
        	int num = is.readLoHiChar ();
        	int event = is.readLoHiChar ();
        	
        	// If this is the right value, return the date/event
        	if ( num == replicaNumber )
        	{
        		// Seconds are scaled to milliseconds for Date, so 1000 seconds becomes 1,000,000
        		// ms.
        		return ( new JCTimestamp ( new Date ( 1000L * seconds ), num, event ) );
        	}
        }
        
        // We didn't find the value, so return an empty timestamp.
        return ( new JCTimestamp () );
	}
	
    static boolean hasMoved ( JCContext localContext, String srcDN )
    {
    	try
		{
    		JCEntryInfo entryInfo = JClient.getEntryInfo ( localContext, 9220 );

    		// String.equals is case-sensitive, so srcDN must be standardized the same way for the
    		// match to hold.
    		String currentDN = localContext.standardizeDN ( entryInfo.getEntryDN ().toString (), null );
    		
    		if ( currentDN.equals ( srcDN ) )
    		{
    			// The entry matches the old DN, so it hasn't moved
    			return false;
    			
    		}

    		// The DN differs; the entry has not moved only when entry flag 0x20
    		// is set and the replica type is not 3.
    		if ( ( entryInfo.getEntryFlags () & 0x20 ) != 0 &&
    			 entryInfo.getReplicaType () != 3 )
    		{
    			return false;
    		}

    		// The entry has moved.
    		return true;
		}
		catch ( Exception jce )
		{
			// Any failure is treated as the entry having moved.
		}
		
		// A failed lookup is reported as moved.
		return true;
    }
}
