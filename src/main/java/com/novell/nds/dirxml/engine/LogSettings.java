/*
 * Holds one set of logging settings: a level, an object-log limit and a boolean table indexed by
 * event ID that filter consults. setLevel clears the table when the level changes and then fills
 * in a preset for the error, warning and all-status levels; for the specific-events level the
 * table is filled through addEvent or setEventList. A static generator hands out timestamps whose
 * tick count keeps entries ordered when they share the same time value.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.DxConst;

import java.util.Date;

class LogSettings
{
	public static final int LOG_ERRORS = 0;
	public static final int LOG_WARNINGS = 1;
	public static final int LOG_TIME_ONLY = 2;
	public static final int LOG_TURNED_OFF = 3;
	public static final int LOG_ALL_STATUS_MESSAGES = 4;
	public static final int LOG_SPECIFIC_EVENTS = 5;

	public static final int DEFAULT_LOG_LIMIT = 50;
	public static final int MAX_LOG_LIMIT = 500;

	protected int level;
	protected int limit;

	protected boolean[] eventList = new boolean[DxConst.getLogEventListSize()];

	protected static Object eventGate = new Object();

	protected static LogTimestamp lastTS;

	LogSettings()
	{
		int i;

		for (i = 0; i < eventList.length; i++)
			eventList[i] = false;

		// Starting turned off makes filter reject everything outside 1000 through 1999 until a
		// level is set.
		level = LOG_TURNED_OFF;
	}

	void setLevel(int level)
	{
		if (this.level != level)
		{
			// a level change clears any previously set events
			this.level = level;
			// Clearing only on an actual change means a repeated call with the same level keeps
			// events added earlier and just adds the preset again.
			clearEventList();
		}
		// specific events are set separately through addEvent or setEventList
		if(level == LOG_SPECIFIC_EVENTS)
			return;

		if (level == LOG_ERRORS)
		{
			eventList[38] = true;
			eventList[4] = true;
			eventList[5] = true;
		}
		else if (level == LOG_WARNINGS)
		{
			eventList[38] = true;
			eventList[39] = true;
			eventList[4] = true;
			eventList[5] = true;
			eventList[3] = true;
			eventList[35] = true;
		}
		else if (level == LOG_ALL_STATUS_MESSAGES)
		{
			eventList[38] = true;
			eventList[39] = true;
			eventList[4] = true;
			eventList[5] = true;
			eventList[3] = true;
			eventList[1] = true;
			eventList[2] = true;
			eventList[6] = true;
			eventList[35] = true;
			eventList[34] = true;
		}
	}

	void setLimit(int limit)
	{
		// Zero is kept as-is and turns the object log off (see useObjectLog); any other value is
		// clamped into 50..500, e.g. 20 becomes 50, 800 becomes 500 and 120 stays 120.
		if (limit != 0)
		{
			limit = Math.max(limit, DEFAULT_LOG_LIMIT);
			limit = Math.min(limit, MAX_LOG_LIMIT);
		}

		this.limit = limit;
	}

	void addEvent(int eventID)
	{
		if (eventID > DxConst.getMaxLogEventNumber() || eventID < 0)
			return;

		eventList[eventID] = true;
		
		// adding values also turns on the add-attr value events
		
		if (eventID == 42)
			eventList[47] = true;
	}

	void setEventList(boolean[] list)
	{
		if (list == null)
			return;
		// copy until our list is full
		for (int i = 0; i < list.length; i++)
		{
			// A longer list is cut off at our size; a shorter one leaves the remaining entries
			// unchanged.
			if (i >= eventList.length)
				return;
			eventList[i] = list[i];
		}
	}

	void clearEventList()
	{
		for (int i = 0; i < eventList.length; i++)
			eventList[i] = false;
	}

	int getLevel()
	{
		return level;
	}

	int getLimit()
	{
		return limit;
	}

	boolean useObjectLog()
	{
		return limit != 0;
	}

	boolean[] getEventList()
	{
		// The internal array itself is returned, so changes made by the caller affect filter
		// directly.
		return eventList;
	}

	boolean filter(int eventID)
	{
		// event IDs 1000 through 1999 always pass
		if (eventID >= 1000 && eventID <= 1999)
			return true;

		if (level == LOG_TURNED_OFF || level == LOG_TIME_ONLY)
			return false;

		// IDs outside the bounds of the array throw an ArrayIndexOutOfBoundsException here.
		return eventList[eventID];
	}

	// --- Timestamp Functions --------------------------------------------

	public static LogTimestamp getLogTimestamp()
	{
		LogTimestamp ts = new LogTimestamp();

		synchronized (eventGate)
		{
			// Timestamps with the same time as the previous one get an
			// increased tick count so that they stay ordered.

			if (lastTS != null && ts.getSeconds() == lastTS.getSeconds())
			{
				ts.setTickCount(lastTS.getTickCount() + 1);
			}

			lastTS = ts;
		}

		return ts;
	}

	// --- Timestamp Class -----------------------------------------------

	public static class LogTimestamp
	{
		private long seconds;
		private long tickCount;

		LogTimestamp()
		{
			Date date = new Date();

			// Holds the milliseconds since the epoch from Date.getTime, so equal values mean the
			// same millisecond.
			this.seconds = date.getTime();
			this.tickCount = 0;
		}

		public long getSeconds()
		{
			return seconds;
		}

		public long getTickCount()
		{
			return tickCount;
		}

		public void setTickCount(long tickCount)
		{
			this.tickCount = tickCount;
		}
	}

}
