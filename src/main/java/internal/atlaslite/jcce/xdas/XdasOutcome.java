/*
 * Enumerates outcome codes that pack a category into bits 8 to 15 and a detail into bits 0 to 7 of
 * one int. toString writes "category" or "category.detail", and fromString parses that form back
 * through a map keyed by the packed value. Any input that cannot be matched falls back to
 * XDAS_OUT_UNKNOWN. The is* predicates compare only the category bits, and the XML form uses the
 * constant name.
 */
package internal.atlaslite.jcce.xdas;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.HashMap;
import java.util.Map;

public enum XdasOutcome implements XMLEnum<XdasOutcome>
{
	// The action is requested, attempted, and could be successfully performed
	XDAS_OUT_NOT_SPECIFIED					(-1),
	XDAS_OUT_SUCCESS          				(0, 0),
	XDAS_OUT_PRIV_USED        				(0, 1),
	XDAS_OUT_PRIV_GRANTED     				(0, 2),
	XDAS_OUT_PRIV_REVOKED     				(0, 3),
	XDAS_OUT_PRESELECT_CRITERIA_SET			(0, 4),
	XDAS_OUT_THRESHOLDS_SET               	(0, 5),
	XDAS_OUT_ACTIONS_SET	                (0, 6),
	
	// The action is requested, attempted, but could not be successfully performed.
	XDAS_OUT_FAILURE             			(1, 0),  
	XDAS_OUT_SERVICE_UNAVAILABLE 			(1, 1), 
	XDAS_OUT_SERVICE_FAILURE     			(1, 2), 
	XDAS_OUT_HARDWARE_FAILURE    			(1, 3),
	XDAS_OUT_LOST_ASSOCIATION				(1, 4),
	XDAS_OUT_ALREADY_DISABLED				(1, 5),
	XDAS_OUT_SERVICE_ERROR       			(1, 6),  
	XDAS_OUT_BUSY                			(1, 7),  
	XDAS_OUT_DISABLED            			(1, 8),  
	XDAS_OUT_INVALID_INPUT       			(1, 9),  
	XDAS_OUT_ENTITY_EXISTS      			(1, 10),  
	XDAS_OUT_ENTITY_NON_EXISTANT      	    (1, 11),  
	XDAS_OUT_THRESHOLD_EXCEEDED 			(1, 12),
	
	// The action is requested, attempted, and denied.
	XDAS_OUT_DENIAL                         (2, 0),
	XDAS_OUT_INSUFFICIENT_PRIVILEGE   		(2, 1),
	XDAS_OUT_INVALID_IDENTITY               (2, 2),
	XDAS_OUT_INVALID_USER_CREDENTIALS       (2, 3),
	XDAS_OUT_INSUFFICIENT_INPUT             (2, 4),
	XDAS_OUT_POLICY_VIOLATION               (2, 5),
	XDAS_OUT_EXPIRED                        (2, 6),
	
	// Operation returned unknowable results, or the result was problematic (unusual value returned)
	XDAS_OUT_UNKNOWN                        (3, 0);
	
	
	/**
	 * Each category value equals its category number shifted left by 8, as produced by the
	 * two-argument constructor.
	 */
	public static final int OUTCOME_MASK = 0xFF00;
	public static final int DETAIL_MASK = 0x00FF;
	public static final int SUCCESS_VALUE = 0x000;
	public static final int FAILURE_VALUE = 0x100;
	public static final int DENIAL_VALUE = 0x200;
	public static final int UNKNOWN_VALUE = 0x300;
	
	private final int value;
	
	
	/**
	 * Both parts are cut to 8 bits before packing. For example, (1, 2) gives 0x102 = 258.
	 */
	XdasOutcome(int category, int detail)
	{
		this.value = ((category & 0xFF) << 8) | (detail & DETAIL_MASK);
	}
	
	
	XdasOutcome(int value)
	{
		this.value = value;
	}
	
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(Integer.toString((this.getValue() & OUTCOME_MASK) >> 8));
		
		int iDetail = this.getValue() & DETAIL_MASK;
		
		// A zero detail is left out, so XDAS_OUT_FAILURE prints "1" while XDAS_OUT_SERVICE_FAILURE
		// prints "1.2".
		if (iDetail != 0)
			sb.append('.').append(Integer.toString(iDetail));
		
		return sb.toString();
	}
	
	/**
	 * Keyed by packed value, not by string; it is filled after all constants exist, so every value
	 * is present.
	 */
	private static final Map<Integer, XdasOutcome> FROM_STRING_MAP;
	
	static
	{
		FROM_STRING_MAP = new HashMap<Integer, XdasOutcome>();
		
		for (XdasOutcome e : XdasOutcome.values())
			FROM_STRING_MAP.put(e.getValue(), e);
	}
	
	/**
	 * "1.2" packs to 0x102, giving XDAS_OUT_SERVICE_FAILURE, and "1" gives XDAS_OUT_FAILURE. Parts
	 * after the second are ignored, and each number is cut to 8 bits, so "257" is read as "1".
	 * Null, empty, non-numeric or unmatched input yields XDAS_OUT_UNKNOWN.
	 */
	public static XdasOutcome fromString(String sOutcome)
	{
		XdasOutcome outcome = null;
		
		if ( (sOutcome != null) && (!sOutcome.isEmpty()) )
		{
			try
			{
				String[] parts = sOutcome.split("\\.");
				int iValue = 0;
				
				if (parts.length > 0)
				{
					iValue = (Integer.parseInt(parts[0]) & 0xFF) << 8;
					
					if (parts.length > 1)
						iValue |= (Integer.parseInt(parts[1]) & DETAIL_MASK);
				}
				else
				{
					// Reached only when splitting yields no parts, as for a string of dots alone;
					// parsing that throws, which leads to XDAS_OUT_UNKNOWN.
					iValue = (Integer.parseInt(sOutcome) & 0xFF) << 8;
				}
				
				outcome = FROM_STRING_MAP.get(iValue);
			}
			catch (NumberFormatException nfe) 
			{
			}
		}
		
		return (outcome != null) ? outcome : XDAS_OUT_UNKNOWN;
	}


	public int getValue()
	{
		return this.value;
	}
	

	public boolean isSuccess()
	{
		return (this.getValue() & OUTCOME_MASK) == SUCCESS_VALUE;
	}
	

	public boolean isFailure()
	{
		return (this.getValue() & OUTCOME_MASK) == FAILURE_VALUE;
	}
	

	public boolean isDenial()
	{
		return (this.getValue() & OUTCOME_MASK) == DENIAL_VALUE;
	}	
	
	
	public boolean isUnknown()
	{
		// The identity check is kept alongside the category test, so XDAS_OUT_UNKNOWN answers true
		// by identity as well as by its category bits.
		return (this == XDAS_OUT_UNKNOWN) ||
			((this.getValue() & OUTCOME_MASK) == UNKNOWN_VALUE);
	}
	
	/**
	 * Matches the exact constant name only, ignoring the receiver; null or an unmatched name gives
	 * XDAS_OUT_UNKNOWN. Dotted codes are not accepted here.
	 */
	@Override
    public XdasOutcome fromXml(String xmlValue)
    {
		XdasOutcome outcome = XDAS_OUT_UNKNOWN;
		
		for (XdasOutcome candidate : XdasOutcome.values())
		{
			if (candidate.name().equals(xmlValue))
			{
				outcome = candidate;
				break;
			}
		}
		
		return outcome;
    }


	@Override
    public String toXml()
    {
	    return this.name();
    }


	@Override
    public XdasOutcome[] enumValues()
    {
	    return XdasOutcome.values();
    }
}
