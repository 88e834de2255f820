/*
 * Turns numeric warning codes into localized message text. Each getMessage overload wraps its
 * arguments into an array and calls the array form. That form maps the code to a four-digit
 * message ID, fills that message with the parameters, and then places the code and the filled
 * message into a shared outer pattern loaded once when the class is initialized. Any failure along
 * that path yields a fixed fallback string instead of an exception.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.text.MessageFormat;

public class Warnings
{
	// Warning codes.

	public static final int WARNING_START = 8000;

	/**
	 * getMessageID checks codes against WARNING_MAX, not this bound, so codes from 8037 to 8499
	 * still map to UNKNOWN_CODE.
	 */
	public static final int WARNING_END = 8499;

	public static final int W_SENSITIVE_DATA_BLOCKED = 8000;

	public static final int W_UNABLE_TO_RETRIEVE_SCHEMA = 8001;

	public static final int W_IGNORING_OPERATION = 8002;

	public static final int W_UNABLE_TO_SYNC_REFERENCE = 8003;

	public static final int W_STYLESHEET_WARNING = 8004;

	public static final int W_UNABLE_TO_READ_TEMPLATE = 8005;

	public static final int W_UNABLE_TO_ADD_HOME_DIR = 8006;

	public static final int W_UNABLE_TO_GRANT_RIGHTS_TO = 8007;

	public static final int W_UNABLE_TO_SET_SPACE_RESTRICTION = 8008;

	public static final int W_ERROR_PROCESSING_ELEMENT = 8009;

	public static final int W_ERROR_WRITING_STREAM = 8010;

	public static final int W_ERROR_PROCESSING_LINK_BACK = 8011;

	public static final int W_ERROR_PROCESSING_TEMPLATE_RIGHTS = 8012;

	public static final int W_ERROR_ADDING_TEMPLATE_MEMBER = 8013;

	public static final int W_ERROR_PROCESSING_ATTR = 8014;

	public static final int W_VETOED_BY_FILTER = 8015;

	public static final int W_VETOED_BY_MATCHING_RULE = 8016;

	public static final int W_VETOED_BY_CREATE_RULE = 8017;

	public static final int W_VETOED_BY_PLACEMENT_RULE = 8018;

	public static final int W_VETOED_ON_UNASSOCIATED_OBJECT = 8019;

	public static final int W_MISSING_TAG_IN_DOCUMENT = 8020;

	public static final int W_UNABLE_TO_SET_NMAS_PASSWORD = 8021;

	public static final int W_UNABLE_TO_RESOLVE_SCHEMA_ID = 8022;

	public static final int W_ECV_BAD_DEF_XML = 8023;

	public static final int W_ECV_BAD_DEF = 8024;

	public static final int W_ECV_EXTRA_DEF = 8025;

	public static final int W_ECV_MISSING_DEF = 8026;

	public static final int W_UNABLE_TO_SET_THREAD_EVENT_ID = 8027;

	public static final int W_IGNORING_ACL = 8028;

	public static final int W_VETOED_ON_MISSING_SRC_DN = 8029;

	public static final int W_MAPPING_RULE_DUP_VALUES = 8030;

	public static final int W_PARSE_XML_ATTR = 8031;

	public static final int W_VETOED_BY_POLICY = 8032;

	public static final int W_TIME_CVT = 8033;

	public static final int W_NO_DOCUMENT = 8034;

	public static final int W_ABORT_JOBS_TIMEOUT = 8035;
	
	/**
	 * New codes must continue this sequence, and WARNING_MAX must be raised with them; otherwise
	 * getMessageID treats the new code as unknown.
	 */
	public static final int W_WHILE_RUNNING_JOB = 8036;

	// Warning values are limited so that they can be scaled to a user friendly
	// ID string.

	protected static final int WARNING_MAX = 8036;

	public Warnings()
	{
		// It only makes sense to have static getMessage methods for this class.
		// Constructing an instance is useless!
	}

	// Message retrieval methods.

	public static String getMessage( int warningCode )
	{
		// The cast selects the array overload with no parameters at all, rather than a one-element
		// array holding null.
		return getMessage( warningCode, (Object[]) null );
	}

	public static String getMessage( int warningCode, Object parameter0 )
	{
		return getMessage( warningCode, new Object[] { parameter0 } );
	}

	public static String getMessage( int warningCode,
									 Object parameter0,
									 Object parameter1 )
	{
		return getMessage( warningCode, new Object[] { parameter0, parameter1 } );
	}

	public static String getMessage( int warningCode,
									 Object parameter0,
									 Object parameter1,
									 Object parameter2 )
	{
		return getMessage( warningCode, new Object[] { parameter0, parameter1, parameter2 } );
	}

	public static String getMessage( int warningCode, Object[] parameters )
	{
		try
		{
				// The inner lookup fills the code's own message with the parameters; the outer
				// pattern then receives the code string as argument 0 and that text as argument 1.
				// For example, 8015 gives message ID 0015 and code string 8015.
				return MessageFormat.format( messageFormat,
										 getCodeString(warningCode),
										 messageSource.getMessage( getMessageID( warningCode ),
																	   parameters ) );
		}
		catch ( Throwable t)
		{
				// Any throwable from the lookup or the formatting ends up here; code 8015 would
				// give Code(-8015) followed by the fixed sentence.
				return "Code(-" + getCodeString(warningCode) +
						") Unable to supply description of warning.";
		}
	}

	protected static String getMessageString( int warningCode )
	{
		return messageSource.getMessageString( getMessageID( warningCode ) );
	}

	protected static String getMessageID( int warningCode )
	{
		// Is the code within the range of defined warning codes?

		if ( (warningCode >= WARNING_START) && (warningCode <= WARNING_MAX) )
		{
			StringBuffer trueID = new StringBuffer( 4 );
			// Subtracting WARNING_START gives an offset from 0 to 36. For 8015 that is 15, which
			// the loop below pads on the left to 0015, and 8000 becomes 0000.
			trueID.append( Integer.toString( warningCode - WARNING_START ) );

			for ( int index = trueID.length(); index < 4; index++ )
				trueID.insert( 0, '0' );

			return trueID.toString();
		}

		// Report that this is an unknown warning code!
		else
			return UNKNOWN_CODE;
	}

	/**
	 * Unlike getMessageID, this keeps the full code, for example 8015, with no offset or padding.
	 */
	protected static String getCodeString( int warningCode )
	{
				// Make the code string. Just an integer.
		return Integer.toString(warningCode);
	}

	// Private constants and methods.

	protected static final String MSG_FORMAT = "FMT";
	protected static final String UNKNOWN_CODE = "UNKWN";

	protected static LocalizedMessageSource messageSource =
		new LocalizedMessageSource( "com.novell.nds.dirxml.engine.Warnings" );

	/**
	 * This initializer reads messageSource, so messageSource must stay declared above it. Static
	 * fields initialize in textual order, and swapping the two would leave messageSource null at
	 * this point.
	 */
	protected static String messageFormat =
		messageSource.getMessageString( MSG_FORMAT );

}
