package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import novell.jclient.JCException;

/**
 * VRDException contains a DirXML error code as the primary
 * exception content. Helper methods are available to report the constructed
 * message, get the underlying error code, and map the error code to the
 * correct severity.
 */

public class VRDException extends Exception
{

	// ===========================================
	// Constructors
	// ===========================================

	/**
	 * Constructs an VRDException with a specific error code
	 *
	 * @param errorCode		A DirXML error code.
	 */

	public VRDException( int errorCode )
	{
		super();
		iErrorCode = errorCode;
	}

	/**
	 * Constructs an VRDException with a specific error code and 1 parameter.
	 * The parameter is used to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param parameter1	A string that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode, Object parameter1 )
	{
		// The single parameter becomes a one-element array, so getMessage always passes an array
		// to Errors.
		this (errorCode, new Object[] {parameter1} );
	}

	/**
	 * Constructs an VRDException with a specific error code and 2 parameters.
	 * The parameters are used to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param parameter1	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter2	A string that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode, Object parameter1, Object parameter2 )
	{
		this (errorCode, new Object[] {parameter1, parameter2} );
	}

	/**
	 * Constructs an VRDException with a specific error code and 3 parameters.
	 * The parameters are used to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param parameter1	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter2	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter3	A string that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode,
							  Object parameter1,
							  Object parameter2,
							  Object parameter3 )
	{
		this (errorCode, new Object[] {parameter1, parameter2, parameter3} );
	}

	/**
	 * Constructs an VRDException with a specific error code and 4 parameters.
	 * The parameters are used to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param parameter1	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter2	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter3	A string that further describes the error
	 *						condition identified by the error code.
	 * @param parameter4	A string that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode,
							  Object parameter1,
							  Object parameter2,
							  Object parameter3,
							  Object parameter4 )
	{
		this (errorCode, new Object[] {parameter1, parameter2, parameter3, parameter4} );
	}

	/**
	 * Constructs an VRDException with a specific error code and parameter
	 * array. The parameters are used to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param parameters	An array of strings that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode, Object[] parameters )
	{
		super();
		iErrorCode = errorCode;
		msgParms = parameters;
	}

	/**
	 * Constructs an VRDException with a specific DirXML error code, and use an
	 * exception to further describe the error condition.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param throwable		An throwable that further describes the
	 *						error condition identified by the error code.
	 */

	public VRDException( int errorCode, Throwable throwable )
	{
		super( throwable );
		iErrorCode = errorCode;
		// The throwable's toString becomes the first message parameter. A null throwable throws
		// NullPointerException here.
		msgParms = new Object[] {throwable.toString()};
	}

	/**
	 * Constructs an VRDException with a specific DirXML error code and 1
	 * parameter, and use an exception to further describe the error condition.
	 * It is the caller's responsibility to ensure that the error code
	 * indicates that a wrapped exception will be described.
	 *
	 * @param errorCode			A DirXML error code.
	 * @param throwable			An throwable whose symbolic information is
	 *							used as the first parameter to further describe
	 *							the error condition indicated by the error
	 *							code.
	 * @param parameter1		A string that further describes the error
	 *							condition identified by the error code.
	 */

	public VRDException( int errorCode, Throwable throwable, Object parameter1 )
	{
		super( throwable );
		iErrorCode = errorCode;
		// The throwable's text is always parameter 0 and parameter1 is parameter 1, matching the
		// order the error code's message expects.
		msgParms = new Object[] {throwable.toString(), parameter1};
	}

	/**
	 * Constructs an VRDException with a specific DirXML error code, use an
	 * exception to further describe the error condition, and a parameter
	 * array. It is the caller's responsibility to ensure that the error code
	 * indicates that a wrapped exception will be described, and that
	 * the wrapped exception's symbolic information will be the first parameter.
	 * Any additional supplied parameters are additional parameters that further
	 * describe the error condition indicated by the DirXML error code.
	 *
	 * @param errorCode		A DirXML error code.
	 * @param throwable		An throwable that further describes the error
	 *						condition identified by the error code.
	 * @param parameters	An array of strings that further describes the error
	 *						condition identified by the error code.
	 */

	public VRDException( int errorCode,
							  Throwable throwable,
							  Object[] parameters )
	{
		super( throwable );
		iErrorCode = errorCode;
		// Here the throwable is not added to the parameters; callers must put its text first
		// themselves.
		msgParms = parameters;
	}

	/**
	 * Constructs an VRDException with a specific an exception. The exception
	 * is used to determine how to map this exception into one of the DirXML
	 * error codes.
	 *
	 * @param throwable		An throwable thorwn by the underlying software
	 */
	public VRDException( Throwable throwable )
	{
		// msgParms stays null on this path. A JCException with one of the codes in
		// checkWrappedJCException gives 9011. Any other JCException, any other throwable, or null
		// gives 9010.
		super( throwable );

		// Check if this exception wrapped a JCException.
		if ( throwable instanceof JCException )
			// This exception contained a JCException.
			checkWrappedJCException( (JCException)throwable );

		// If we didn't get one of the specific exceptions
		// set the more general exception.
		else
			iErrorCode = Errors.E_EXCEPTION_OCCURRED;
	}

	// ===========================================
	// Message & Exception Severity information
	// ===========================================

	/**
	 * Get an exception message describing the content of this exception.
	 */

	public String getMessage()
	{
		Throwable accessException = getCause();

		// If we are recording an internal error, and if the wrapped
		// exception if available, use the wrapped exception's information
		// to generate the message.
		if ( (iErrorCode == Errors.E_EXCEPTION_OCCURRED) && (accessException != null) )
		{
			String errorString;
			if (accessException instanceof JCException)
			{
				errorString = accessException.toString();
			}
			else
			{
				errorString = getStackTraceString( accessException );
			}
			return Errors.getMessage(iErrorCode,
										  new Object[] {errorString});
		}

		// If we have no params, describe the wrapped exception
		else if (msgParms == null && accessException != null)
			return Errors.getMessage( iErrorCode,
										  new Object[] {accessException.toString()} );

		else
			return Errors.getMessage( iErrorCode, msgParms );
	}

	/**
	 * Get a stack trace describing the content of this exception.
	 */

	public void printStackTrace()
	{
		// When wrapping, only the cause's trace is printed, so frames from where this exception
		// was thrown do not appear.
		Throwable accessException = getCause();

		// Check if we wrapped an exception.
		if ( accessException != null )
			// Use the wrapped exception to get a stack trace.
			accessException.printStackTrace( );
		else
			// We did not wrap an exception, let our parent
			// handle this request.
			super.printStackTrace();
	}

	/**
	 * Print a stack trace describing the content of this exception on the
	 * specified Print printStream.
	 *
	 * @param printStream		A printStream used to output a stack trace
	 *							describing the content of this exception.
	 */

	public void printStackTrace( PrintStream printStream )
	{
		Throwable accessException = getCause();

		// Check if we wrapped an exception.
		if ( accessException != null )
			// Use the wrapped exception to get a stack trace.
			accessException.printStackTrace( printStream );
		else
			// We did not wrap an exception, let our parent
			// handle this request.
			super.printStackTrace( printStream );
	}

	/**
	 * Print a stack trace describing the content of this exception on the
	 * specified Print printWriter.
	 *
	 * @param printWriter		A printWriter used to output a stack trace
	 *							describing the content of this exception.
	 */

	public void printStackTrace( PrintWriter printWriter )
	{
		Throwable accessException = getCause();

		// Check if we wrapped an exception.
		if ( accessException != null )
			// Use the wrapped exception to get a stack trace.
			accessException.printStackTrace( printWriter );
		else
			// We did not wrap an exception, let our parent
			// handle this request.
			super.printStackTrace( printWriter );
	}

	/**
	 * Get a string describing the content of this exception.
	 */

	public String toString()
	{
		// When wrapping, the error code is absent from this string; only getMessage includes it.
		Throwable accessException = getCause();

		// Check if we wrapped an exception.
		if ( accessException != null)
			// Use the wrapped exception to generate a string
			return accessException.toString();
		else
			// We did not wrap an exception, let our parent
			// handle this request.
			return super.toString();
	}

	/**
	 * Get the error code associated with this exception
	 *
	 */

	public int getErrorCode()
	{
		return iErrorCode;
	}

	/**
	 * Get the severity associated with this exception
	 */

	public int getSeverity()
	{
		// The fatal test comes first, so a code that is both fatal and retry reports 4.
		if ( Errors.isDriverFatalCode( iErrorCode ) )
			return 4;

		else if ( Errors.isRetryCode( iErrorCode ) )
			return 1;

		else
			return 3;

	}

	public boolean isFatal()
	{
		return Errors.isDriverFatalCode( iErrorCode );
	}

	public boolean isRetry()
	{
		return Errors.isRetryCode( iErrorCode );
	}

	// ===========================================
	// Private methods
	// ===========================================

	/**
	 * Check if the exception is caused by a JCException. If this is the case,
	 * try to figure out what the JCException means and map it to a more
	 * relevant DirXML error code.
	 *
	 * @param jce				A JCException that may indicate some remote
	 *							server problem, like connection lost.
	 */

	private void checkWrappedJCException( JCException jce )
	{
		// Every JClient code not listed falls back to 9010, so adding a code here moves it from
		// 9010 to 9011.
		switch (jce.getErrorCode())
		{
			// Connection related JClient errors
			case DSErr.ERR_REPAIRING_DIB:
			case DSErr.ERR_MOVE_IN_PROGRESS:
			case DSErr.ERR_SECURE_NCP_VIOLATION:
			case DSErr.ERR_REPLICA_NOT_ON:
			case DSErr.ERR_DS_LOCKED:
			case DSErr.ERR_TIME_NOT_SYNCHRONIZED:
			case DSErr.ERR_PARTITION_BUSY:
			case DSErr.ERR_PREVIOUS_MOVE_IN_PROGRESS:
			case DSErr.ERR_REMOTE_FAILURE:
			case DSErr.ERR_NO_REFERRALS:
			case DSErr.ERR_ALL_REFERRALS_FAILED:
			case DSErr.ERR_TRANSPORT_FAILURE:

				iErrorCode = Errors.E_EDIR_RETRY;
				break;

			default:
				iErrorCode = Errors.E_EXCEPTION_OCCURRED;
				break;
		}
	}

	private static String getStackTraceString( Throwable throwable )
	{
		StringWriter sw = new StringWriter();
		// The PrintWriter flushes on println, so the StringWriter already holds the whole trace,
		// causes included, when read.
		throwable.printStackTrace( new PrintWriter( sw, true ));

		return sw.toString();
	}

	private int iErrorCode;

	/**
	 * Null after the code-only constructor and the throwable-only constructor; getMessage handles
	 * both cases.
	 */
	private java.lang.Object[] msgParms = null;

}
