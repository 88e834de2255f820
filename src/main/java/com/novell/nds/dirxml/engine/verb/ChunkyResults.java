package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.background.Scheduler;
import com.novell.nds.dirxml.engine.background.Task;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* This class provides an interface for storing and retrieving large DirXML
* Verb results for the engine, in a "chunky" fashion, so as not to require
* large buffers to be passed over the wire. Results that are not retrieved
* in time are removed by a background timeout task.
*/
class ChunkyResults
{
	/**
	* Utility class for storing all the information pertaining to a particular
	* result.
	*/
	private static class Result
	{
		private byte[] data;
		private int offset;
		private long expiration;
		private long entryID;
		private String attrName;
		private long rightsBits;

		/**
		 * A null attrName means rights are later checked against the entry itself rather than an
		 * attribute.
		 */
		Result(byte[] data, int numMinutes, long entryID, long rightsBits) {
			this(data, numMinutes, entryID, null, rightsBits);
		}

		Result(byte[] data, int numMinutes, long entryID, String attrName,
				long rightsBits)
		{
			this.data = data;
			this.entryID = entryID;
			this.attrName = attrName;
			this.rightsBits = rightsBits;
			this.offset = 0;
			// Expiration is an absolute time in milliseconds. For example, 5 minutes gives now + 5
			// * 60 * 1000 = now + 300000.
			this.expiration = new Date().getTime() + (numMinutes * 60 * 1000);
		}

		byte[] getData()
		{
			return this.data;
		}

		int getOffset()
		{
			return this.offset;
		}

		void updateOffset(int update)
		{
			this.offset += update;
			// Once the last byte has been handed out, the buffer is released. The Result stays in
			// the map until it is discarded or expires.
			if ( this.data != null && this.offset >= this.data.length )
				this.data = null;
		}

		long getExpiration()
		{
			return this.expiration;
		}

		void adjustExpiration(int numMinutes)
		{
			// Extends from the current expiration, not from now, so each chunk fetch adds
			// lingerMinutes to whatever time remained.
			this.expiration += (numMinutes * 60 * 1000);
		}

		long getEntryID()
		{
			return entryID;
		}

		String getAttrName()
		{
			return attrName;
		}

		long getRightsBits()
		{
			return rightsBits;
		}
	}

	private static LocalizedMessageSource messageSource =
		new LocalizedMessageSource(
			"com.novell.nds.dirxml.engine.verb.ChunkyResults");

	private static final String TASK_RUN_MSG =
    	"cr_taskmsg";
	private static final String DELETE_RESULT_MSG =
    	"cr_remres";

	private Map results;
	private TimeoutTask task;


	ChunkyResults()
	{
		results = new HashMap();
		task = null;
	}

	/**
	* @return The handle that can be used to retrieve the chunks.
	*/
	int registerResult(byte[] result, int numMinutes, long entryID, long rightsBits) {
		return registerResult(result, numMinutes, entryID, null, rightsBits);
	}

	/**
	* @return The handle that can be used to retrieve the chunks.
	*/
	int registerResult(byte[] result, int numMinutes, long entryID, String attrName,
			long rightsBits)
	{
		Result setRes = new Result(result, numMinutes, entryID, attrName, rightsBits);
		synchronized (results)
		{
			// The handle is the Result's own hash code, and registerResult returns that same value
			// to the caller.
			results.put(new Integer(setRes.hashCode()), setRes);
			// The timeout task is created lazily on the first registration and exists only while
			// the map is non-empty.
			if (task == null)
			{
				task = new TimeoutTask();
				Scheduler.schedule(task, 30);
			}
		}
		return setRes.hashCode();
	}

	long getResultEntryID(int handle) throws DSErr {
		Result setRes = null;
		synchronized (results)
		{
			// Only the map lookup is locked. An unknown or already expired handle yields DSErr
			// -322.
			setRes = (Result)results.get(new Integer(handle));
		}

		if (setRes == null)
			throw new DSErr(DSErr.ERR_INVALID_HANDLE);

		return setRes.getEntryID();
	}

	String getResultAttrName(int handle) throws DSErr {
		Result setRes = null;
		synchronized (results)
		{
			setRes = (Result)results.get(new Integer(handle));
		}

		if (setRes == null)
			throw new DSErr(DSErr.ERR_INVALID_HANDLE);

		return setRes.getAttrName();
	}

	long getResultRightsBits(int handle) throws DSErr {
		Result setRes = null;
		synchronized (results)
		{
			setRes = (Result)results.get(new Integer(handle));
		}

		if (setRes == null)
			throw new DSErr(DSErr.ERR_INVALID_HANDLE);

		return setRes.getRightsBits();
	}

	void discardResult(int handle)
	{

		synchronized (results)
		{
			results.remove(new Integer(handle));
			// Cancels the task when nothing is left to expire. The next registerResult schedules a
			// fresh one.
			if (results.size() == 0 && task != null)
			{
				Scheduler.cancel(task);
				task = null;
			}
		}
	}

	byte[] getResultChunk(int handle, int maxOutSize, int lingerMinutes)
		throws DSErr
	{
		Result setRes = null;
		synchronized (results)
		{
			setRes = (Result)results.get(new Integer(handle));
		}

		if (setRes == null)
			throw new DSErr(DSErr.ERR_INVALID_HANDLE);

		try
		{
			setRes.adjustExpiration(lingerMinutes);
			// Remaining bytes after the current offset; each chunk is the smaller of these and
			// maxOutSize. For example, 10000 bytes with maxOutSize 4096 come back as 4096, 4096
			// and 1808.
			int curSize = (setRes.getData() == null) ? 0
				: setRes.getData().length - setRes.getOffset();
			int maxSize = (curSize < maxOutSize) ? curSize : maxOutSize;
			if (maxSize == 0) // Return null when there is nothing left to give
				return null;

			byte[] returnData = new byte[maxSize];
			System.arraycopy(setRes.getData(), setRes.getOffset(),
				returnData, 0, maxSize);
			setRes.updateOffset(maxSize);
			return returnData;
		}
		catch (Throwable t)
		{
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
	}

	private class TimeoutTask extends Task
	{
		public void run()
		{
			EngineTrace.staticTracer.trace(4,
				TASK_RUN_MSG, messageSource);

			long now = new Date().getTime();

			// Holding the same lock as registerResult and discardResult keeps the iterator valid
			// while entries are removed.
			synchronized (results)
			{
				// Remove every result whose expiration time has passed
				for (Iterator i = results.values().iterator(); i.hasNext();)
				{
					Result res = (Result)i.next();
					if (res.getExpiration() < now)
					{
						i.remove();
						EngineTrace.staticTracer.trace(4,
							DELETE_RESULT_MSG, messageSource,
							new Integer(res.hashCode()));
						res = null;
					}
				}

				// If there are no more results, get rid of this task until
				// the next one gets added.
				if (results.size() == 0)
				{
					// Cancelling and clearing task under the lock lets a concurrent registerResult
					// see null and schedule a new task.
					Scheduler.cancel(this);
					task = null;
				}
			}
		}

		public String getTaskName()
		{
			return "Timeout for stored DirXML verb results";
		}
	}
}
