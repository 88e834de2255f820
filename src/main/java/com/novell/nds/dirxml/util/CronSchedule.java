package com.novell.nds.dirxml.util;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//=========================================================================
/**
 * Represents an execution schedule in UNIX "cron" time format.  The
 * fields are minutes, hours, days of month, months and days of week.
 * For example, "0,15,30,45 0 13 * 5" means
 *
 * <table border="1" cellspacing="0" cellpadding="2">
 *  <tr><th valign="top">0,15,30,45</th><td>Every quarter hour</td></tr>
 *  <tr><th valign="top">0</th><td>hour 0, midnight</td></tr>
 *  <tr><th valign="top">13</th><td>the 13th of the month</td></tr>
 *  <tr><th valign="top">*</th><td>Every month</td></tr>
 *  <tr><th valign="top">5</th><td>or Friday</td></tr>
 * </table>
 */
public class CronSchedule
{
	//---------------------------------------------------------------------
	// public static abstract class Field

	/**
	 * Abstract base class for a single element of the schedule.  For
	 * example, the month field is represented by an internal class
	 * derived from this one.  A field is created with no values
	 * scheduled; reset() schedules every value in its range (for
	 * example, the day of month field would then express the
	 * possiblity of the 29th and 30th even in February).
	 */
	public static abstract class Field {
		//-----------------------------------------------------------------
		Field(int min, int max) {
			this.min = min;
			this.max = max;

			// Bit i stands for value min+i. For day of month, bit 0 means the 1st.
			validMap = new BitSet(max - min + 1);
		}
		
		//-----------------------------------------------------------------
		public int getMin() {
			return min;
		}
		
		//-----------------------------------------------------------------
		public int getMax() {
			return max;
		}
		
		//-----------------------------------------------------------------
		/**
		 * Formats the schedule field in cron style.  If all values are
		 * scheduled, the field is represented as a single "*".  Otherwise,
		 * a comma-separated list is created using ranges when appropriate.
		 */
		public String toString() {
			// "*" is chosen by the allValid flag, not by the bits. A field that has every value
			// set through parse or the add/set methods still prints as a list. With no bits set
			// the result is an empty string.
			if (allScheduled()) return "*";

			StringBuffer sb = new StringBuffer();

			boolean first = true;
			int i = validMap.nextSetBit(0);
			int rangeLo = i, rangeHi;
			while (i >= 0) {
				rangeHi = i;
				i = validMap.nextSetBit(i+1);
				// A run closes when the next set bit is absent (-1) or not adjacent. For example,
				// values 1,2,3,5 print as "1-3,5".
				if (i == -1 || i-rangeHi > 1) {
					if (!first) {
						sb.append(',');
					}
					sb.append(rangeLo+min);
					if (rangeLo != rangeHi) {
						sb.append('-').append(rangeHi+min);
					}
					first = false;
					rangeLo = i;
				}
			}
			
			return sb.toString();
		}
		
		//-----------------------------------------------------------------
		/**
		 * Parses the specified field which is assumed to be cron-formatted.
		 *
		 * @throws SpecException if there is a problem with format of the
		 * specification.
		 */
		public void parse(String spec) throws SpecException {
			if (spec.length() == 1 && spec.charAt(0) == '*') {
				reset();
			} else {
				try {
					int lo, hi, i;
					int dash;
					StringTokenizer st = new StringTokenizer(spec, ",");
					while (st.hasMoreTokens()) {
						String s = st.nextToken();
						dash = s.indexOf('-');
						if (dash != -1) {
							lo = Integer.parseInt(s.substring(0, dash));
							hi = Integer.parseInt(s.substring(dash+1, s.length()));
							if (lo > hi) {
								i = lo;
								lo = hi;
								hi = i;
							}
						} else {
							lo = hi = Integer.parseInt(s);
						}
						if (!inRange(lo) || !inRange(hi)) {
							throw new SpecException(spec);
						}
						// BitSet.set treats its upper bound as exclusive, hence the +1.
						validMap.set(lo-min, hi-min+1);
					}
				} catch (NumberFormatException e) {
					throw new SpecException(spec);
				}
			}
		}

		//-----------------------------------------------------------------
		/**
		 * Reset the field range so that all values are scheduled.
		 */
		public void reset() {
			validMap.set(0, max-min+1);
			allValid = true;
		}
		
		//-----------------------------------------------------------------
		/**
		 * Reset the field range so that only the valid values are scheduled.
		 */
		public void setScheduleRange(int min, int max)
		 throws SpecException 
		{
			validMap.clear();
			allValid = false;
		
			addScheduleRange(min, max);
		}

		//-----------------------------------------------------------------
		/**
		 * Adds to the field range the valid values specified.
		 */
		public void addScheduleRange(int min, int max)
		 throws SpecException
		{
			// Bounds are checked before the swap, so the arguments may come in either order.
			if (!inRange(min) || !inRange(max)) {
				throw new SpecException(Integer.toString(min) +
					'-' + Integer.toString(max));
			}
		
			if (max < min) {
				int tmp = max;
				max = min;
				min = tmp;
			}

			// The parameters shadow the fields, so this.min is the field's own lower bound here.
			validMap.set(min-this.min, max-this.min+1);			
		}
		
		//-----------------------------------------------------------------
		/**
		 * Reset the field range so that only the values specified are
		 * scheduled.
		 */
		public void setScheduleValue(int val)
		 throws SpecException
		{
			validMap.clear();
			allValid = false;
		
			addScheduleValue(val);
		}
		
		//-----------------------------------------------------------------
		/**
		 * Adds to the field range the valid value specified.
		 */
		public void addScheduleValue(int val)
		 throws SpecException
		{
			if (!inRange(val)) {
				throw new SpecException(Integer.toString(val));
			}
		
			validMap.set(val-min);
		}
		
		//-----------------------------------------------------------------
		/**
		 * Reset the field range so that only the values specified are
		 * scheduled.
		 */
		public void setScheduleValues(int[] vals)
		 throws SpecException
		{
			validMap.clear();
			allValid = false;
		
			addScheduleValues(vals);
		}
		
		//-----------------------------------------------------------------
		/**
		 * Adds to the field range the valid values specified.
		 */
		public void addScheduleValues(int[] vals)
		 throws SpecException
		{
			for (int i=0; i < vals.length; i++) {
				addScheduleValue(vals[i]);
			}
		}
		
		//-----------------------------------------------------------------
		/**
		 * Returns true of all values for this field are scheduled for
		 * execution.
		 */
		public boolean allScheduled() {
			return allValid;
		}
		
		//-----------------------------------------------------------------
		/**
		 * Returns true if the specified value is within the range of values
		 * that this field can represent.
		 */
		public boolean inRange(int val) {
			return val >= min && val <= max;
		}
		
		//-----------------------------------------------------------------
		/**
		 * Returns true if the specified value is scheduled for execution.
		 */
		public boolean isScheduled(int val) {
			if (!inRange(val)) return false;
			return validMap.get(val-min);
		}
	
		//-----------------------------------------------------------------
		/**
		 * Returns true if the specified time is scheduled for execution.
		 */
		public abstract boolean isScheduled(Calendar c);
		
		//-----------------------------------------------------------------
		final int min;
		final int max;
		BitSet validMap;
		boolean allValid = false;

		//-----------------------------------------------------------------
		/**
		 * Returns the minimum value this fields value set which is
		 * scheduled for execution.
		 */
		public int getMinScheduled() {
			// With nothing scheduled, nextSetBit returns -1, giving min-1 (0 for day of month).
			return validMap.nextSetBit(0) + min;
		}

		//-----------------------------------------------------------------
		/**
		 * Returns the maximum value this fields value set which is
		 * scheduled for execution.
		 */
		public int getMaxScheduled() {
			// length() is one past the highest set bit. An empty set also gives min-1.
			return validMap.length() - 1 + min;
		}

		//-----------------------------------------------------------------
		/**
		 * Returns an iterator which enumerates the values of the schedule.
		 */
		public Iterator getScheduledValues() {
			return new ValuesIterator();
		}
		
		//-----------------------------------------------------------------
		private class ValuesIterator implements java.util.Iterator {
			//-----------------------------------------------------------------
			ValuesIterator() {
				// Values are returned in ascending order.
				i = validMap.nextSetBit(0);
			}
			
			//-----------------------------------------------------------------
			public boolean hasNext() {
				return i >= 0;
			}
			
			//-----------------------------------------------------------------
			public Object next() throws NoSuchElementException {
				if (i < 0) throw new NoSuchElementException();
				int e = validMap.nextSetBit(i+1);
				Integer retVal = new Integer(i + min);
				i = e;
				return retVal;
			}
			
			//-----------------------------------------------------------------
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			//-----------------------------------------------------------------
			private int i;
		}
	}
	
	//---------------------------------------------------------------------
	// public static class SpecException extends Exception

	/**
	* The exception thrown for schedule format problems.
	*
	*/
	public static class SpecException extends java.lang.Exception
	{
		SpecException(String msg)
		{
			super(msg);
		}
	}
	
	//---------------------------------------------------------------------
	// class Minutes extends Field

	static class Minutes extends Field {
		Minutes() { super(0, 59); }
		public boolean isScheduled(Calendar c) {
			return isScheduled(c.get(Calendar.MINUTE));
		}
	}
	
	//---------------------------------------------------------------------
	// class Hours extends Field

	static class Hours extends Field {
		Hours() { super(0, 23); }
		public boolean isScheduled(Calendar c) {
			return isScheduled(c.get(Calendar.HOUR_OF_DAY));
		}
	}
	
	//---------------------------------------------------------------------
	// class DaysOfMonth extends Field

	static class DaysOfMonth extends Field {
		DaysOfMonth() { super(1, 31); }
		public boolean isScheduled(Calendar c) {
			return isScheduled(c.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	//---------------------------------------------------------------------
	// class Months extends Field

	static class Months extends Field {
		Months() { super(1, 12); }
		public boolean isScheduled(Calendar c) {
			// Calendar.MONTH counts from 0, while cron months count from 1.
			return isScheduled(c.get(Calendar.MONTH)+1);
		}
	}
	
	//---------------------------------------------------------------------
	// class DaysOfWeek extends Field

	static class DaysOfWeek extends Field {
		DaysOfWeek() { super(0, 6); }
		public boolean isScheduled(Calendar c) {
			// DAY_OF_WEEK has Sunday as 1, so Sunday maps to 0 and Saturday to 6. A 7 in the spec
			// is out of range.
			return isScheduled(c.get(Calendar.DAY_OF_WEEK)-1);
		}
	}

	//---------------------------------------------------------------------
	/**
	 * Creates a schedule with all execution times valid (every minute)
	 */
	public CronSchedule() {
		// Instance fields are initialized before this body runs, so reset() sees all five fields.
		reset();
	}

	//---------------------------------------------------------------------
	/**
	 * Decodes a cron-style execution schedule.
	 *
	 * @throws SpecException if there is a problem with format of the
	 * specification.
	 */
	public CronSchedule(String spec) throws SpecException {
		// Tokens are split on spaces and taken in field order. Tokens after the fifth are never
		// read, and fewer than five throws SpecException.
		StringTokenizer st = new StringTokenizer(spec, " ");

		String s;
		int i = 0;
		while (st.hasMoreTokens() && i < fields.length) {
			s = st.nextToken();
			try {
				fields[i].parse(s);
				i++;
			} catch (CronSchedule.SpecException iae) {
				throw new SpecException(spec + ": " + iae);
			}
		}
		
		if (i < fields.length) {
			throw new SpecException(spec);
		}

		// Only when days of week is "*" does a restricted day of month alone decide the date. In
		// that case every scheduled month must be able to hold the earliest scheduled day. "0 0 30
		// 2 *" is rejected, while "0 0 1,30 2 *" passes because 1 fits.
		if (!months.allScheduled() &&
			daysOfWeek.allScheduled() && !daysOfMonth.allScheduled())
		{
			Iterator it = months.getScheduledValues();
			int month;
			while (it.hasNext()) {
				month = ((Integer) it.next()).intValue();
				if (daysOfMonth.getMinScheduled() >
				                  MAX_MONTH_DAYS[month-1]) {
					// e.g. Feb 30, Feb 31, Apr 31, Jun 31, etc.
					throw new SpecException(spec);
				}
			}
		}
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the field of the schedule representing minutes.
	 */
	public Field getMinutes() {
		return minutes;
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the field of the schedule representing hours.
	 */
	public Field getHours() {
		return hours;
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the field of the schedule representing days of month.
	 */
	public Field getDaysOfMonth() {
		return daysOfMonth;
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the field of the schedule representing months.
	 */
	public Field getMonths() {
		return months;
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the field of the schedule representing days of week.
	 */
	public Field getDaysOfWeek() {
		return daysOfWeek;
	}

	//---------------------------------------------------------------------
	/**
	 * Returns true if the specified calendar date and time is scheduled.
	 */
	public boolean isScheduled(Calendar c) {
		if (!getMonths().isScheduled(c)) {
			return false;
		}
		
		// If both day fields are restricted, a match on either one is enough. If one is "*", only
		// the other is tested. "*" here means the allValid flag, so an explicit "1-31" counts as
		// restricted.
		if (getDaysOfMonth().allScheduled()) {
			if (!getDaysOfWeek().isScheduled(c)) {
				return false;
			}
		} else {
			if (getDaysOfWeek().allScheduled()) {
				if (!getDaysOfMonth().isScheduled(c)) {
					return false;
				}
			} else {
				if (!getDaysOfWeek().isScheduled(c) &&
				    !getDaysOfMonth().isScheduled(c))
				{
					return false;
				}
			}
		}
		
		return getHours().isScheduled(c) && getMinutes().isScheduled(c);
	}
	
	//---------------------------------------------------------------------
	/**
	 * Returns the date and time of the next scheduled minute from now.
	 */
	public Calendar getNextScheduledTime() {
		return getNextScheduledTime(Calendar.getInstance());
	}

	//---------------------------------------------------------------------
	/**
	 * Returns the date and time of the next scheduled minute after
	 * the specified date and time.
	 */
	public Calendar getNextScheduledTime(Calendar c) {

		// Works on a clone so the caller's Calendar is left unchanged.
		c = (Calendar) c.clone(); // get our own copy

		// identify the start time in the next minute
		if (c.get(Calendar.MILLISECOND) > 0) {
			// Rounds up to a whole minute. 10:15:00.000 stays 10:15 and can be returned itself,
			// while 10:15:00.500 and 10:15:59.500 both become 10:16.
			c.add(Calendar.SECOND, 1);
		}
		if (c.get(Calendar.SECOND) > 0) {
			c.add(Calendar.MINUTE, 1);
		}
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		boolean wasAdjusted;
		// Each step advances one field and resets the finer fields to their earliest value. An
		// advance can carry into a coarser field, such as hours past midnight into the next day or
		// month, so the pass repeats until nothing changes. Every field needs at least one
		// scheduled value, or its inner loop never exits.
		do {
			wasAdjusted = false;
		
			// adjust month
			if (!months.isScheduled(c)) {
				do {
					c.add(Calendar.MONTH, 1);
				} while (!months.isScheduled(c));
		
				// Day, hour and minute restart at their earliest values so no time in the new
				// month is skipped.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				
				wasAdjusted = true;
			}
			
			// adjust day of month/week
			if (daysOfMonth.allScheduled()) {
				if (!daysOfWeek.isScheduled(c)) {
					do {
						c.add(Calendar.DAY_OF_MONTH, 1);
					} while (!daysOfWeek.isScheduled(c));
					
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
		
					wasAdjusted = true;
				}
			} else {
				if (daysOfWeek.allScheduled()) {
					if (!daysOfMonth.isScheduled(c)) {
						do {
							c.add(Calendar.DAY_OF_MONTH, 1);
						} while (!daysOfMonth.isScheduled(c));
			
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
		
						wasAdjusted = true;
					}
				} else if (!daysOfMonth.isScheduled(c) &&
						   !daysOfWeek.isScheduled(c)) {
						// either day of month or day of week must match
						do {
							c.add(Calendar.DAY_OF_MONTH, 1);
						} while (!daysOfMonth.isScheduled(c) &&
								 !daysOfWeek.isScheduled(c));
			
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
		
						wasAdjusted = true;
				}
			}
			
			// adjust hour
			if (!hours.isScheduled(c)) {
				do {
					c.add(Calendar.HOUR_OF_DAY, 1);
				} while (!hours.isScheduled(c));
		
				c.set(Calendar.MINUTE, 0);
		
				wasAdjusted = true;
			}

			// adjust minute
			if (!minutes.isScheduled(c)) {
				int i = 0;
				do {
					c.add(Calendar.MINUTE, 1);
					i++;
				} while (!minutes.isScheduled(c));
		
				wasAdjusted = true;
			}
		
		} while (wasAdjusted);
		
		return c;
	}

	//---------------------------------------------------------------------
	/**
	 * Formats the entire schedule in cron style as a space-separated
	 * string.  Fields are formatted as described in the Field's toString()
	 * documentation.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < fields.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(fields[i].toString());
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------
	public void reset() {
		getMinutes().reset();
		getHours().reset();
		getDaysOfMonth().reset();
		getMonths().reset();
		getDaysOfWeek().reset();
	}

	//---------------------------------------------------------------------
	// members

	private Minutes minutes = new Minutes();
	private Hours hours = new Hours();
	private DaysOfMonth daysOfMonth = new DaysOfMonth();
	private Months months = new Months();
	private DaysOfWeek daysOfWeek = new DaysOfWeek();

	/**
	 * This array must be declared after the five fields it lists, or it captures nulls. Its order
	 * is the cron field order used by parsing and toString.
	 */
	private Field[] fields = {minutes, hours, daysOfMonth, months, daysOfWeek };

	/**
	 * Indexed by month minus one. February allows 29 so that the 29th passes the constructor
	 * check.
	 */
	private static int[] MAX_MONTH_DAYS = {31,29,31,30,31,30,31,31,30,31,30,31};
}
