/*
 * Checked exception for job configuration failures, built from a message or a wrapped cause.
 */
package com.novell.nds.dirxml.engine.job;

public class JobConfigException extends Exception
{
	JobConfigException(String message)
	{
		super(message);
	}

	JobConfigException(Throwable cause)
	{
		super(cause);
	}
}
