/*
 * Enumerates event types, each packing four 8-bit fields (registry, provider, classification and
 * identifier) into one int, most significant first. The getters unpack each byte, and toString
 * joins them as a four-part dotted string. fromString accepts either a constant name, looked up
 * through a map ordered by StringUtil.CASE_IGNORE_COMPARATOR, or the dotted form, looked up by
 * packed value, falling back to XDAS_UNKNOWN. XML output is the constant name, while XML input
 * goes through fromString, so both forms are read back.
 */
package internal.atlaslite.jcce.xdas;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public enum XdasTaxonomy implements XMLEnum<XdasTaxonomy>
{
	XDAS_UNKNOWN                       (-1,-1,-1,-1),

	XDAS_AE_CREATE_ACCOUNT			   (0,0,0,0),
	XDAS_AE_DELETE_ACCOUNT			   (0,0,0,1),
	XDAS_AE_DISABLE_ACCOUNT			   (0,0,0,2),
	XDAS_AE_ENABLE_ACCOUNT			   (0,0,0,3),
	XDAS_AE_QUERY_ACCOUNT			   (0,0,0,4),
	XDAS_AE_MODIFY_ACCOUNT			   (0,0,0,5),
	XDAS_AE_SET_CRED_ACCOUNT		   (0,0,0,6),
	XDAS_AE_GRANT_ACCOUNT_ACCESS	   (0,0,0,7),
	XDAS_AE_REVOKE_ACCOUNT_ACCESS	   (0,0,0,8),
	XDAS_AE_CREATE_TRUST			   (0,0,1,0),
	XDAS_AE_DELETE_TRUST			   (0,0,1,1),
	XDAS_AE_ASSOC_TRUST				   (0,0,1,2),
	XDAS_AE_DEASSOC_TRUST			   (0,0,1,3),
	XDAS_AE_QUERY_TRUST				   (0,0,1,4),
	XDAS_AE_MODIFY_TRUST			   (0,0,1,5),
	XDAS_AE_GRANT_TRUST_ACCESS         (0,0,1,7),
	XDAS_AE_REVOKE_TRUST_ACCESS        (0,0,1,8),
	XDAS_AE_CREATE_SESSION			   (0,0,2,0),
	XDAS_AE_TERMINATE_SESSION		   (0,0,2,1),
	XDAS_AE_QUERY_SESSION			   (0,0,2,2),
	XDAS_AE_MODIFY_SESSION			   (0,0,2,3),
	XDAS_AE_AUTHENTICATE_ACCOUNT	   (0,0,2,4),
	XDAS_AE_PRIV_ESCALATE              (0,0,2,5),
	XDAS_AE_CREATE_DATA_ITEM		   (0,0,3,0),
	XDAS_AE_DELETE_DATA_ITEM		   (0,0,3,1),
	XDAS_AE_QUERY_DATA_ITEM_ATT		   (0,0,3,2),
	XDAS_AE_MODIFY_DATA_ITEM_ATT	   (0,0,3,3),
	XDAS_AE_INSTALL_SERVICE			   (0,0,4,0),
	XDAS_AE_REMOVE_SERVICE			   (0,0,4,1),
	XDAS_AE_MODIFY_SERVICE_CONFIG	   (0,0,4,2),
	XDAS_AE_QUERY_SERVICE_CONFIG	   (0,0,4,3),
	XDAS_AE_DISABLE_SERVICE			   (0,0,4,4),
	XDAS_AE_ENABLE_SERVICE			   (0,0,4,5),
	XDAS_AE_INVOKE_SERVICE			   (0,0,5,0),
	XDAS_AE_TERMINATE_SERVICE		   (0,0,5,1),
	XDAS_AE_QUERY_PROCESS_CONTEXT	   (0,0,5,2),
	XDAS_AE_MODIFY_PROCESS_CONTEXT	   (0,0,5,3),
	XDAS_AE_CREATE_PEER_ASSOC		   (0,0,6,0),
	XDAS_AE_TERMINATE_PEER_ASSOC	   (0,0,6,1),
	XDAS_AE_QUERY_ASSOC_CONTEXT		   (0,0,6,2),
	XDAS_AE_MODIFY_ASSOC_CONTEXT	   (0,0,6,3),
	XDAS_AE_RECEIVE_DATA_VIA_ASSOC	   (0,0,6,4),
	XDAS_AE_SEND_DATA_VIA_ASSOC		   (0,0,6,5),
	XDAS_AE_CREATE_DATA_ITEM_ASSOC	   (0,0,7,0),
	XDAS_AE_TERMINATE_DATA_ITEM_ASSOC  (0,0,7,1),
	XDAS_AE_QUERY_DATA_ITEM_ASSOC_CONTEXT(0,0,7,2),
	XDAS_AE_MODIFY_DATA_ITEM_ASSOC_CONTEXT(0,0,7,3),
	XDAS_AE_QUERY_DATA_ITEM_CONTENTS   (0,0,7,4),
	XDAS_AE_MODIFY_DATA_ITEM_CONTENTS  (0,0,7,5),
	XDAS_AE_START_SYS				   (0,0,8,0),
	XDAS_AE_SHUTDOWN_SYS               (0,0,8,1),
	XDAS_AE_RESOURCE_EXHAUST           (0,0,8,2),
	XDAS_AE_RESOURCE_CORRUPT           (0,0,8,3),
	XDAS_AE_BACKUP_DATASTORE           (0,0,8,4),
	XDAS_AE_RECOVER_DATASTORE          (0,0,8,5),
	XDAS_AE_SCAN_START                 (0,0,8,6),
	XDAS_AE_SCAN_STOP                  (0,0,8,7),
	XDAS_AE_CONFUPDATE				   (0,0,8,8),
	XDAS_AE_LICENSE                    (0,0,8,9),
	XDAS_AE_AUD_CONFIG				   (0,0,9,0),
	XDAS_AE_AUD_DS_FULL				   (0,0,9,1),
	XDAS_AE_AUD_DS_CORR          	   (0,0,9,2),
	XDAS_AE_AUD_START				   (0,0,9,3),
	XDAS_AE_AUD_STOP				   (0,0,9,4),
	XDAS_AE_AUD_DELETE				   (0,0,9,5),
	XDAS_AE_WF_CREATE				   (0,0,10,0),
	XDAS_AE_WF_INVOKE				   (0,0,10,1),
	XDAS_AE_WF_ASSIGN				   (0,0,10,2),
	XDAS_AE_WF_FINISH				   (0,0,10,3),
	XDAS_AE_IDS_INFO                   (0,0,11,0),
	XDAS_AE_IDS_PENETRATE              (0,0,11,1),
	XDAS_AE_IDS_DOS                    (0,0,11,2),
	XDAS_AE_IDS_PROBE                  (0,0,11,3),
	XDAS_AE_INFECTED                   (0,0,11,4),
	XDAS_AE_CLEANED                    (0,0,11,5),
	XDAS_AE_QUARANTINED                (0,0,11,6),
	XDAS_AE_IDS_EVASION                (0,0,11,7),
	XDAS_AE_IDS_SUSPICIOUS             (0,0,11,8),
	XDAS_AE_SPAM                       (0,0,11,9),
	XDAS_AE_INFECTED_VIRUS             (0,0,11,10),
	XDAS_AE_INFECTED_WORM              (0,0,11,11),
	XDAS_AE_INFECTED_TROJAN            (0,0,11,12);

	
	/**
	 * REGISTRY_MASK is negative as an int, so shifts that use it must mask afterwards, as
	 * getRegistry does.
	 */
	public static final int REGISTRY_MASK =         0xFF000000;
	public static final int PROVIDER_MASK =         0x00FF0000;
	public static final int CLASSIFICATION_MASK =   0x0000FF00;
	public static final int IDENTIFIER_MASK =       0x000000FF;

	private final int value;
	
	
	XdasTaxonomy(int registry, int provider, int classification, int identifier)
	{
		this.value = ((registry << 24) & REGISTRY_MASK) | ((provider << 16) & PROVIDER_MASK) |
			((classification << 8) & CLASSIFICATION_MASK) | (identifier & IDENTIFIER_MASK);
	}
	
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(Integer.toString(this.getRegistry())).append('.');
		sb.append(Integer.toString(this.getProvider())).append('.');
		sb.append(Integer.toString(this.getClassificationValue())).append('.');
		sb.append(Integer.toString(this.getIdentifier()));
		
		return sb.toString();
	}
	
	
	private static final Map<Integer, XdasTaxonomy> FROM_STRING_MAP;
	/**
	 * Names are matched with StringUtil.CASE_IGNORE_COMPARATOR rather than String equality, so
	 * lookups follow that comparator.
	 */
	private static final Map<String, XdasTaxonomy> FROM_NAME_MAP;
	
	static
	{
		FROM_STRING_MAP = new HashMap<Integer, XdasTaxonomy>();
		FROM_NAME_MAP = new TreeMap<String, XdasTaxonomy>(StringUtil.CASE_IGNORE_COMPARATOR);
		
		for (XdasTaxonomy e : XdasTaxonomy.values())
		{
			FROM_STRING_MAP.put(e.getValue(), e);
			FROM_NAME_MAP.put(e.name(), e);
		}
	}
	
	public static XdasTaxonomy fromString(String sEvent)
	{
		XdasTaxonomy event = null;
		
		if ( (sEvent != null) && (!sEvent.isEmpty()) )
		{
			try
			{
				String[] parts = sEvent.split("\\.");
				
				if (parts.length == 1)
				{
					event = FROM_NAME_MAP.get(sEvent);
				}
				
				else
				{
					// Catches every Throwable, so fewer than four parts (an out-of-range index), a
					// bad number, or a string of dots alone all leave the event null and end as
					// XDAS_UNKNOWN.
					try
					{
						int iEvent = ((Integer.parseInt(parts[0]) << 24) & REGISTRY_MASK) |
							((Integer.parseInt(parts[1]) << 16) & PROVIDER_MASK) |
							((Integer.parseInt(parts[2]) << 8) & CLASSIFICATION_MASK) |
							(Integer.parseInt(parts[3]) & IDENTIFIER_MASK);
						
						event = FROM_STRING_MAP.get(iEvent);
					}
					
					catch (Throwable t)
					{
						
					}
				}
			}
			
			catch (NumberFormatException nfe)
			{
			}
		}
		
		return (event != null) ? event : XDAS_UNKNOWN;
	}

	public int getValue()
	{
		return this.value;
	}
	
	
	public int getRegistry()
	{
		// The right shift keeps the sign, so the 0xFF mask is needed: for XDAS_UNKNOWN, -1 >> 24
		// is still -1, and masking gives 255.
		return (this.getValue() >> 24) & 0xFF;
	}
	
	
	public int getProvider()
	{
		return (this.getValue() >> 16) & 0xFF;
	}
	
	
	public int getClassificationValue()
	{
		return (this.getValue() >> 8) & 0xFF;
	}
	
	
	public int getIdentifier()
	{
		return this.getValue() & IDENTIFIER_MASK;
	}

	
	/**
	 * Ignores the receiver and delegates to fromString, so both names and dotted codes are
	 * accepted.
	 */
	@Override
    public XdasTaxonomy fromXml(String xmlValue)
    {
		return XdasTaxonomy.fromString(xmlValue);
    }



	/**
	 * The name written here reads back through fromXml via the name map.
	 */
	@Override
    public String toXml()
    {
	    return this.name();
    }



	@Override
    public XdasTaxonomy[] enumValues()
    {
	    return XdasTaxonomy.values();
    }
}
