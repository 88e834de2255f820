/*
 * Converts time values between text forms: numeric counts (seconds, milliseconds or FILETIME
 * ticks) and DateFormat styles or custom SimpleDateFormat patterns, each read in a given language
 * and time zone. Format names are looked up in formatMap to get an integer ID, and any name not
 * found there is used as a SimpleDateFormat pattern. The seven-argument convert parses the source
 * into a millisecond count with the four-argument String convert, then renders it with the long
 * convert. An empty language or zone string falls back to the JVM default.
 */
package com.novell.nds.dirxml.engine.rules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class TimeUtil
{
	public static final String S_CTIME = "!CTIME";
	public static final String S_JTIME = "!JTIME";
	public static final String S_FILETIME = "!FILETIME";

	public static final String S_FULL_TIME = "!FULL.TIME";
	public static final String S_LONG_TIME = "!LONG.TIME";
	public static final String S_MEDIUM_TIME = "!MEDIUM.TIME";
	public static final String S_SHORT_TIME = "!SHORT.TIME";

	public static final String S_FULL_DATE = "!FULL.DATE";
	public static final String S_LONG_DATE = "!LONG.DATE";
	public static final String S_MEDIUM_DATE = "!MEDIUM.DATE";
	public static final String S_SHORT_DATE = "!SHORT.DATE";

	public static final String S_FULL_DATETIME = "!FULL.DATETIME";
	public static final String S_LONG_DATETIME = "!LONG.DATETIME";
	public static final String S_MEDIUM_DATETIME = "!MEDIUM.DATETIME";
	public static final String S_SHORT_DATETIME = "!SHORT.DATETIME";

	/**
	 * I_CUSTOM is the ID used for any format name missing from formatMap; IDs 1 to 3 are the
	 * numeric forms, and 4 to 15 select DateFormat styles.
	 */
	public static final int I_CUSTOM = 0;
	public static final int I_CTIME = 1;
	public static final int I_JTIME = 2;
	public static final int I_FILETIME = 3;

	public static final int I_FULL_TIME = 4;
	public static final int I_LONG_TIME = 5;
	public static final int I_MEDIUM_TIME = 6;
	public static final int I_SHORT_TIME = 7;

	public static final int I_FULL_DATE = 8;
	public static final int I_LONG_DATE = 9;
	public static final int I_MEDIUM_DATE = 10;
	public static final int I_SHORT_DATE = 11;

	public static final int I_FULL_DATETIME = 12;
	public static final int I_LONG_DATETIME = 13;
	public static final int I_MEDIUM_DATETIME = 14;
	public static final int I_SHORT_DATETIME = 15;

	/**
	 * A FILETIME value is (milliseconds + FILETIME_OFFSET) * FILETIME_SCALE. For example,
	 * convertToFileTime(0) gives 116444736000000000.
	 */
	public static final long FILETIME_OFFSET = 11644473600000L;
	public static final long FILETIME_SCALE = 10000L;

	/**
	 * Pairs each "!" format name with its ID; lookups are case-sensitive exact matches.
	 */
	private static final Map formatMap = RuleUtil.createMap
	(
		new Object[]
		{
			S_CTIME, new Integer(I_CTIME),
			S_JTIME, new Integer(I_JTIME),
			S_FILETIME, new Integer(I_FILETIME),

			S_FULL_TIME, new Integer(I_FULL_TIME),
			S_LONG_TIME, new Integer(I_LONG_TIME),
			S_MEDIUM_TIME, new Integer(I_MEDIUM_TIME),
			S_SHORT_TIME, new Integer(I_SHORT_TIME),

			S_FULL_DATE, new Integer(I_FULL_DATE),
			S_LONG_DATE, new Integer(I_LONG_DATE),
			S_MEDIUM_DATE, new Integer(I_MEDIUM_DATE),
			S_SHORT_DATE, new Integer(I_SHORT_DATE),

			S_FULL_DATETIME, new Integer(I_FULL_DATETIME),
			S_LONG_DATETIME, new Integer(I_LONG_DATETIME),
			S_MEDIUM_DATETIME, new Integer(I_MEDIUM_DATETIME),
			S_SHORT_DATETIME, new Integer(I_SHORT_DATETIME)
		}
	);

	public static String convert
	(
		String sourceTime,
		String sourceFormat,
		String sourceLang,
		String sourceTZ,
		String destFormat,
		String destLang,
		String destTZ
	)
		throws ParseException, NumberFormatException
	{
		// When format, language and zone all match, the text is returned unparsed, so even
		// malformed input passes through unchecked.
		if
		(
			sourceFormat.equals(destFormat) &&
			sourceLang.equals(destLang) &&
			sourceTZ.equals(destTZ)
		)
		{
			return sourceTime;
		}

		// FILETIME to FILETIME is shifted directly in ticks, which keeps the sub-millisecond
		// digits that a round trip through milliseconds would drop.
		if
		(
			sourceFormat.equals(S_FILETIME) &&
			destFormat.equals(S_FILETIME)
		)
		{
			TimeZone tz1 = (sourceTZ.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(sourceTZ);
			TimeZone tz2 = (destTZ.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(destTZ);

			long srcTime = Long.parseLong(sourceTime);
			long jtime = convertFromFileTime(srcTime);

			// Offsets are in milliseconds, so they are scaled to ticks; for a source zone of +1h
			// and a UTC destination, 3600000 * 10000 = 36000000000 ticks are subtracted.
			srcTime -= tz1.getOffset(jtime) * FILETIME_SCALE;
			srcTime += tz2.getOffset(jtime) * FILETIME_SCALE;

			return String.valueOf(srcTime);
		}

		return convert
		(
			convert(sourceTime, sourceFormat, sourceLang, sourceTZ),
			destFormat,
			destLang,
			destTZ
		);
	}

	public static String convert
	(
		long sourceTime,
		String destFormat,
		String destLang,
		String destTZ
	)
	{

		Integer formatInteger = (Integer)formatMap.get(destFormat);
		int format = (formatInteger == null) ? I_CUSTOM : formatInteger.intValue();
		TimeZone tz = (destTZ.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(destTZ);
		Locale locale = getLocale(destLang);

		switch (format)
		{
		case I_CTIME:
		case I_JTIME:
		case I_FILETIME:
		{
			// Numeric outputs count local wall-clock time, so the zone's offset at that instant,
			// including DST, is added to the UTC milliseconds.
			sourceTime += tz.getOffset(sourceTime);

			switch (format)
			{
			case I_CTIME:
				// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives
				// -1.
				return String.valueOf(sourceTime / 1000);

			case I_JTIME:
				return String.valueOf(sourceTime);

			case I_FILETIME:
				return String.valueOf(convertToFileTime(sourceTime));
			}
		}
		}

		// Reached only by style and custom IDs, since each numeric case returns above.
		DateFormat dateFormat = getDateFormat(format, destFormat, locale, tz);
		return dateFormat.format(new Date(sourceTime));
	}

	public static long convert
	(
		String sourceTime,
		String sourceFormat,
		String sourceLang,
		String sourceTZ
	)
		throws ParseException, NumberFormatException
	{

		Integer formatInteger = (Integer)formatMap.get(sourceFormat);
		int format = (formatInteger == null) ? I_CUSTOM : formatInteger.intValue();
		TimeZone tz = (sourceTZ.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(sourceTZ);
		Locale locale = getLocale(sourceLang);
		long time;

		switch (format)
		{
		case I_CTIME:
		case I_JTIME:
		case I_FILETIME:
		{
			// Non-numeric text throws NumberFormatException; JTIME needs no scaling because it is
			// already milliseconds.
			time = Long.parseLong(sourceTime);

			switch (format)
			{
			case I_CTIME:
				time *= 1000;
				break;

			case I_FILETIME:
				time = convertFromFileTime(time);
				break;
			}

			// The value is local time, so subtracting the raw offset approximates the UTC instant
			// at which to look up the DST-aware offset; with raw +1h and DST +2h, local 10:00
			// becomes 08:00 UTC.
			time -= tz.getOffset(time - tz.getRawOffset());
			break;
		}

		default:
		{
			DateFormat dateFormat = getDateFormat(format, sourceFormat, locale, tz);
			// parse throws ParseException when the text does not parse from its start.
			time = dateFormat.parse(sourceTime).getTime();
			break;
		}
		}

		return time;
	}

	/**
	 * Splits on '-' or '_' into at most three parts, so "en-US" gives en and US, and "de_CH_x_y"
	 * keeps "x_y" as the variant.
	 */
	public static Locale getLocale(String code)
	{
		if (code.length() == 0)
			return Locale.getDefault();

		String[] components = code.split("[-_]", 3);
		String language, country, variant;

		country = variant = "";
		language = components[0];

		if (components.length > 1)
		{
			country = components[1];

			if (components.length > 2)
				variant = components[2];
		}

		return new Locale(language, country, variant);
	}

	/**
	 * Builds a new formatter on each call; a custom pattern that SimpleDateFormat rejects throws
	 * IllegalArgumentException.
	 */
	private static DateFormat getDateFormat
	(
		int formatID,
		String formatString,
		Locale locale,
		TimeZone tz
	)
	{
		DateFormat df;

		switch (formatID)
		{
		case I_FULL_TIME:
			df = DateFormat.getTimeInstance(DateFormat.FULL, locale);
			break;

		case I_LONG_TIME:
			df = DateFormat.getTimeInstance(DateFormat.LONG, locale);
			break;

		case I_MEDIUM_TIME:
			df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			break;

		case I_SHORT_TIME:
			df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
			break;

		case I_FULL_DATE:
			df = DateFormat.getDateInstance(DateFormat.FULL, locale);
			break;

		case I_LONG_DATE:
			df = DateFormat.getDateInstance(DateFormat.LONG, locale);
			break;

		case I_MEDIUM_DATE:
			df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			break;

		case I_SHORT_DATE:
			df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			break;

		case I_FULL_DATETIME:
			df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
			break;

		case I_LONG_DATETIME:
			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
			break;

		case I_MEDIUM_DATETIME:
			df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
			break;

		case I_SHORT_DATETIME:
			df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
			break;

		case I_CUSTOM:
		default:
			df = new SimpleDateFormat(formatString, locale);
			break;
		}

		// Setting the zone makes both formatting and parsing use local time in tz rather than the
		// JVM default.
		df.setTimeZone(tz);
		return df;
	}

	/**
	 * For example, 1000 ms gives (1000 + 11644473600000) * 10000 = 116444736010000000.
	 */
	public static long convertToFileTime(long time)
	{
		return (time + FILETIME_OFFSET) * FILETIME_SCALE;
	}

	/**
	 * Division drops ticks below one millisecond, so 116444736000009999 still gives 0.
	 */
	public static long convertFromFileTime(long time)
	{
		return (time / FILETIME_SCALE) - FILETIME_OFFSET;
	}
}
