/*
 * Static helpers for certificate validity and trace output. log resolves a localized message
 * through extractMessage, adds a severity prefix, then passes it to logMessage, which traces it
 * and appends it to a collated string returned to the caller.
 */
package com.novell.nds.dirxml.driver.security;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KMOCreationUtil
{
	public static void setExpirationTime(int kmoExpirationTime, GregorianCalendar calValidFrom,  GregorianCalendar calValidTo)
	{
		//If KMO expiration time is not set, setting KMO expiration time to 24 month.
		if(kmoExpirationTime <= 0)
		{
			kmoExpirationTime = 24;
		}
		
		// Only the month is set, as the start month plus the period, and a lenient calendar rolls
		// the overflow into years: start month 3 with the default 24 sets month 27, which resolves
		// to month 3 two years past calValidTo's own year.
		calValidTo.set(Calendar.MONTH, (calValidFrom.get(Calendar.MONTH) + kmoExpirationTime));
	}
	

	/**
	 * Get current effective time in Seconds
	 *
	 */
	public static long getEffectiveTimeInSeconds()
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		return (cal.getTimeInMillis()/1000);
	}
	
	protected static String log(String messageID, String param, int type,
			String sCollatedMessage, EngineTrace tracer,
			LocalizedMessageSource messageSource)
	{
		String message = extractMessage(messageID, param, messageSource);
		String prefix = "";
		// Type 0 is warning, 1 error, 2 info; any other type gets no prefix.
		if (type == 0)
		{
			prefix = "WARNINIG: ";
		}
		else if (type == 1)
		{
			prefix = "ERROR: ";
		}
		else if (type == 2)
		{
			prefix = "INFO: ";
		}
		message = prefix + message;
		return logMessage(tracer, message, sCollatedMessage);
	}

	protected static String logMessage(EngineTrace tracer, String message,
			String sCollatedMessage)
	{
		if (tracer != null)
		{
			tracer.trace("CreateKMO : " + message);
		}
		if (sCollatedMessage != null)
		{
			// Strings are immutable, so the appended text reaches callers only through the
			// returned value; a null collated string stays null.
			sCollatedMessage += message + "\n";
		}
		return sCollatedMessage;
	}

	protected static String extractMessage(String messageID, String param,
			LocalizedMessageSource messageSource)
	{
		String message = null;
		// With no parameter the plain message is fetched; otherwise the single parameter is passed
		// as a one-element array.
		if (param == null)
		{
			message = messageSource.getMessageString(messageID);
		}
		else
		{
			message = messageSource.getMessage(messageID,
					new String[] { param });
		}
		return message;
	}
}
