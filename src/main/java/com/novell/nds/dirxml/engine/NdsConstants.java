/*
 * Holds the engine's shared constants: operation codes, attribute-modify codes, negative codes for
 * further operations, name-delimiter sets, trace color escapes, replica types and a
 * class-characteristics flag. The static helpers wrap a driver state or start option string in a
 * color push and pop for trace output. Two further helpers give the syntax number and search
 * operator used for pseudo attributes, with other values for ordinary attributes.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.DxConst;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dstrace.DDSTrace;

public final class NdsConstants
{

	// -------------------------------------------------------------------------
	// DirXML Operations
	// -------------------------------------------------------------------------
	public static final int	DSV_READ_ENTRY_INFO =  2;
	public static final int	DSV_READ            =  3;
	public static final int	DSV_LIST            =  5;
	public static final int	DSV_SEARCH          =  6;
	public static final int	DSV_ADD_ENTRY       =  7;
	public static final int	DSV_REMOVE_ENTRY    =  8;
	public static final int	DSV_MODIFY_ENTRY    =  9;
	public static final int	DSV_MODIFY_RDN      = 10;
	public static final int	DSV_CHANGE_PASSWORD = 55;

	/**
	 * This group starts again at 0, so its values overlap the operation codes above (DSV_ADD_VALUE
	 * and DSV_READ_ENTRY_INFO are both 2) and only keep their meaning within their own group.
	 */
	public static final int	DSV_ADD_ATTRIBUTE     = 0;
	public static final int	DSV_REMOVE_ATTRIBUTE  = 1;
	public static final int	DSV_ADD_VALUE         = 2;
	public static final int	DSV_REMOVE_VALUE      = 3;
	public static final int	DSV_ADDITIONAL_VALUE  = 4;
	public static final int	DSV_OVERWRITE_VALUE   = 5;
	public static final int	DSV_CLEAR_ATTRIBUTE   = 6;
	public static final int	DSV_CLEAR_VALUE       = 7;

	/**
	 * These codes are negative, so none of them collides with the positive operation codes;
	 * IGNORE_ELEMENT at -100 lies outside both ranges.
	 */
	public static final int DSV_ADD_ASSOCIATION    = -1;
	public static final int DSV_REMOVE_ASSOCIATION = -2;
	public static final int DSV_MODIFY_ASSOCIATION = -3;
	public static final int DSV_STATUS             = -4;
	public static final int DSV_MOVE               = -5;
	public static final int DSV_RENAME             = -6;
	public static final int DSV_QUERY_SCHEMA       = -7;
	public static final int DSV_CHECK_PASSWORD     = -8;
	public static final int DSV_CHECK_OBJECT_PASSWORD = -9;
	public static final int DSV_GET_NAMED_PASSWORD    = -10;
	public static final int DSV_SEARCH_EX 		   = -11;

	public static final int	IGNORE_ELEMENT = -100;

	public static final String	OBJECT_CLASS  = "Object Class";
	public static final String ENTRY_RIGHTS = "[Entry Rights]";

	/**
	 * Pseudo attribute names begin with this prefix, so PSEUDO_ATTR_RDN is "[Entry].rdn".
	 */
	public static final String PSEUDO_ATTR_BASE			= "[Entry].";
	public static final String PSEUDO_ATTR_RDN			= PSEUDO_ATTR_BASE + "rdn";

	/**
	 * Each delimiter string has a char[] copy below, built once when the class loads.
	 */
	public static final String	DCLIENT_FSLASH_DELIM = "00./+=*\\";
	public static final char	FSLASH_DELIM_CHAR = '/';

	public static final String  DCLIENT_SLASH_DELIM = "00.\\+=*'";
	public static final char	SLASH_DELIM_CHAR = '\\';

	public static final String	DCLIENT_QSLASH_DELIM = "10.\\+=*'";

	public static final String  DCLIENT_DOT_DELIM  = "00..+=*\\";
	public static final String  DCLIENT_QDOT_DELIM = "10..+=*\\";
	public static final String  DCLIENT_LDAP_DELIM = "10,,+=*\\\r<>#;\"";
	public static final char[]	SLASH_DELIMS_ARRAY = DCLIENT_SLASH_DELIM.toCharArray();
	public static final char[]	QSLASH_DELIMS_ARRAY = DCLIENT_QSLASH_DELIM.toCharArray();
	public static final char[]	DOT_DELIMS_ARRAY = DCLIENT_DOT_DELIM.toCharArray();
	public static final char[]	QDOT_DELIMS_ARRAY = DCLIENT_QDOT_DELIM.toCharArray();
	public static final char[]	LDAP_DELIMS_ARRAY = DCLIENT_LDAP_DELIM.toCharArray();

	public static final String	ALIAS = "Alias";

	/**
	 * These hold the same characters as DCLIENT_SLASH_DELIM and SLASH_DELIM_CHAR.
	 */
	public static final String DCLIENT_DEFAULT_DELIM = "00.\\+=*'";
	public static final char   DEFAULT_DELIM_CHAR = '\\';

	// For ndstrace printing
	public static final String	BLACK   = "%0C";
	public static final String	BLUE    = "%1C";
	public static final String	GREEN   = "%2C";
	public static final String	CYAN    = "%3C";
	public static final String	RED     = "%4C";
	public static final String	PURPLE  = "%5C";
	public static final String	BROWN   = "%6C";
	public static final String	GREY    = "%7C";
	public static final String	DRGREY  = "%8C";
	public static final String	BRBLUE  = "%9C";
	public static final String	BRGREEN = "%10C";
	public static final String	BRCYAN  = "%11C";
	public static final String	BRRED   = "%12C";
	public static final String	BRPURPLE= "%13C";
	public static final String	YELLOW  = "%14C";
	public static final String	WHITE   = "%15C";

	public static final String	PUSHCOLOR = "%+C";
	public static final String	POPCOLOR = "%-C";

    public static final int REPLICA_TYPE_SPARSE_WRITE = 4;
    public static final int REPLICA_TYPE_SPARSE_READ = 5;

    /**
     * A single bit, 0x0020 or 32, so it is tested with a mask rather than by equality.
     */
    public static final int CLASS_CHARACTERISTICS_AUXILIARY     = 0x0020;

	// ***********************************************************************************
	static String getDriverStateString(int state, int color)
	{
		// Builds PUSHCOLOR, the trace color text, the state text and then POPCOLOR, so the color
		// applies only to the state name; 32 is just the starting capacity.
		StringBuffer	sbuff = new StringBuffer(32);

		sbuff.append(PUSHCOLOR);
		sbuff.append(DDSTrace.getColorString(color));
		sbuff.append(DxConst.getDriverStateString(state));
		sbuff.append(POPCOLOR);

		return sbuff.toString();
	}

	// ***********************************************************************************
	static String getDriverStartOptionString(int startOption, int color)
	{
		// Same layout as the state string, but with the text for the start option.
		StringBuffer	sbuff = new StringBuffer(32);

		sbuff.append(PUSHCOLOR);
		sbuff.append(DDSTrace.getColorString(color));
		sbuff.append(DxConst.getDriverStartOptionString(startOption));
		sbuff.append(POPCOLOR);

		return sbuff.toString();
	}

	// *******************************************************************
	// Check if this a command relating to a pseudo attribute, and return
	// the syntax to allow the command to be processed.
	public static int getPseudoAttrSyntax(String attrName)
	{
		// Both checks ignore case: "[ENTRY].RDN" gives 3, while "[Entry].cn", which matches only
		// the prefix, and "CN" both give 0.
		if (StringUtil.startsWithIgnoreCase(attrName, NdsConstants.PSEUDO_ATTR_BASE))
		{
			if (attrName.equalsIgnoreCase(NdsConstants.PSEUDO_ATTR_RDN))
			{
				return 3;
			}
		}
		return 0;
	}

	// *******************************************************************
	// Check if this a command relating to a pseudo attribute, and return
	// the search operator to allow the search to be performed
	public static int getPseudoAttrSearchOperator(String attrName)
	{
		// Mirrors getPseudoAttrSyntax: "[entry].rdn" in any case gives 16, and every other name,
		// with or without the prefix, gives 7.
		if (StringUtil.startsWithIgnoreCase(attrName, NdsConstants.PSEUDO_ATTR_BASE))
		{
			if (attrName.equalsIgnoreCase(NdsConstants.PSEUDO_ATTR_RDN))
			{
				return 16;
			}
		}
		return 7;
	}

	// ***********************************************************************************

    // -------------------------------------------------------------------------
    // Static Objects
    // -------------------------------------------------------------------------
    private static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.NdsConstants");
}
