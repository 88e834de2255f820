package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.job.DirectoryObject;
import com.novell.nds.dirxml.util.XdsDN;

/**
 * Lazily resolves and caches the DN of one entry in each of the five forms, dnType 0 to 4.
 */
class DirectoryObjectImpl implements DirectoryObject
{
	private final long entryID;

	// The DN type values are a contiguous range from 0 up, so this is safe
	private static final int DN_FORM_COUNT = 5;

	private String[] dn = null;

	DirectoryObjectImpl(long entryID)
	{
		this.entryID = entryID;
	}
	
	public String toString()
	{
		return new StringBuffer().append("DirectoryObject(").append(this.getDN(2)).append(")").toString();
	}

	/**
	 * Synchronized because the cache array is filled on demand. Any failure returns an empty
	 * string instead of throwing.
	 */
	public synchronized String getDN(int dnType) throws IllegalArgumentException
	{
		if (dnType < 0 || dnType > 4)
		{
			throw new IllegalArgumentException("'dnType' parameter is invalid");
		}
		
		try
		{
			// Initialize the cache
			if (dn == null)
			{
				dn = new String[DN_FORM_COUNT];
			}
		
			// Cache DN types lazily as requested
			if (dn[dnType] == null)
			{
				String entryDN = DDSServ.getLocalEntryName(getEntryID(), 16);
		
				// Type 2 is the form returned by the directory; others are converted
				if (dnType != 2)
				{
					XdsDN xdsDN = new XdsDN(
						entryDN,
						"10.\\+=*'".toCharArray()
					);
					// Example: dnType 0 uses XdsDN.getDelims(4) and dnType 3 uses getDelims(2), as
					// given by TYPE_FLAG_TABLE.
					entryDN = xdsDN.getDN(getDNDelims(dnType).toCharArray());
				}
				dn[dnType] = entryDN;
			}
			
			return dn[dnType];
		}
		catch(Throwable t)
		{
			// Return empty string
			return "";
		}
	}

	public long getEntryID()
	{
		return entryID;
	}

	public static String getDNDelims(int dnType) throws IllegalArgumentException
	{
		try
		{
			// An out-of-range dnType surfaces as IllegalArgumentException, matching getDN.
			return XdsDN.getDelims(TYPE_FLAG_TABLE[dnType]);
		}
		catch(ArrayIndexOutOfBoundsException ai)
		{
			throw new IllegalArgumentException("'dnType' parameter is invalid");
		}
	}
	
	// XdsDN delimiter flags, indexed by DN type
	private static final int[] TYPE_FLAG_TABLE = new int[]
	{
		4,
		0,
		1,
		2,
		3
	};
}
