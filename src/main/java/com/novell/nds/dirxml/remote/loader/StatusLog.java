package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DOMWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes status messages to the dirxml.log file, keeping track of
 * the driver dn and the dn of the current object
 */

public abstract class StatusLog
{
	/** Associates an identifier with a thread, used to label status
	 * messages logged from that thread.
	 * @param threadId The thread to label
	 * @param identifier The label for the thread
	 */
	public static void registerThreadId(Thread threadId, String identifier)
	{
		synchronized (threadGate)
		{
			// A second registration for the same thread replaces the earlier label.
			String id = (String)threadMap.get(threadId);
			if (id != null)
			{
				threadMap.remove(threadId);
			}
			threadMap.put(threadId, identifier);
		}
	}

	public static void unregisterThreadId(Thread threadId)
	{
		synchronized(threadGate)
		{
			threadMap.remove(threadId);
		}
	}

	public static void setDriverDn(String driverDn)
	{
		StatusLog.driverDn = driverDn;
	}

	public static void clearDriverDn()
	{
		StatusLog.driverDn = null;
	}

	/** Adds information about what object we're working with to the list
	 * kept for the thread. Remove this information with a call to
	 * <CODE>unregisterObjectDn</CODE> when done with the object.
	 * @param threadId The thread working with the object
	 * @param objectDn The dn of the object we are working with
	 * @param eventId The event id associated with the object
	 */
	public static void registerObjectDn(Thread threadId, String objectDn, String eventId)
	{
		// Entries accumulate per thread until unregisterObjectDn removes all of them at once.
		EventEntry entry = new EventEntry(objectDn, eventId);
		synchronized (objectGate)
		{
			Vector vector = (Vector)objectMap.get(threadId); 
			if (vector == null)
			{
				vector = new Vector(1);
				objectMap.put(threadId, vector);
			}
			vector.addElement(entry);
		}
	}

	/** Removes all object information registered for the thread through
	 * <CODE>registerObjectDn</CODE>.
	 */
	public static void unregisterObjectDn(Thread threadId)
	{
		synchronized (objectGate)
		{
			objectMap.remove(threadId);
		}
	}

	public static void log(Throwable t)
	{
		log(STATUS_LEVEL_ERROR, t);
	}

	/** Logs a status message to dirxml.log
	 * @param level The level of the status message. Should be one of the
	 * STATUS_LEVEL_* values
	 * @param t The Throwable object being logged
	 */
	public static void log(int level, Throwable t)
	{
		try {
			log(level, t.getMessage());
		}
		catch (Throwable e)
		{
			// Ignore, what else can we do?
		}
	}

	public static void log(Element statusElement)
	{
		try
		{
			String levelString = statusElement.getAttributeNS(null, "level");
			String eventId = statusElement.getAttributeNS(null, "event-id");
			// An unrecognised or missing level attribute yields 3 (STATUS_LEVEL_SUCCESS).
			// getAttributeNS returns "" for a missing attribute.
			int level = STATUS_LEVEL_SUCCESS;
			if (levelString.equals("fatal"))
				level = STATUS_LEVEL_FATAL;
			else if (levelString.equals("error"))
				level = STATUS_LEVEL_ERROR;
			else if (levelString.equals("warning"))
				level = STATUS_LEVEL_WARNING;
			else if (levelString.equals("retry"))
				level = STATUS_LEVEL_RETRY;
			log(level, getStatusMessage(statusElement), eventId);
		}
		catch (Throwable t)
		{
			// Totally eat all errors. Nowhere else to put them, anyway.
		}
	}

	/** Logs a status message to dirxml.log
	 * @param level The level of the status message. Should be one of the
	 * STATUS_LEVEL_* values
	 * @param message The status message
	 */
	public static void log(int level, String message)
	{
		log(level, message, null);
	}

	private static void log(int level, String message, String eventId)
	{
		// Every Throwable is swallowed, so logging never throws into the caller.
		try {
			boolean isError = false;
			StringBuffer buffer = new StringBuffer(256);

			// Status message level
			switch (level)
			{
			// The prefix chosen here depends only on the level, and fatal and error share the same
			// one.
			case STATUS_LEVEL_FATAL:
			case STATUS_LEVEL_ERROR:
				buffer.append("%12C");
				isError = true;
				break;
			case STATUS_LEVEL_WARNING:
			case STATUS_LEVEL_RETRY:
				buffer.append("%14C");
				break;
			case STATUS_LEVEL_SUCCESS:
				buffer.append("%10C");
				break;
			default:
				buffer.append("%11C");
				break;
			}

			// Header
			buffer.append('\n');
			buffer.append("DirXML Log Event -------------------");

			// Driver dn
			if ((driverDn != null) && (driverDn.length() > 0))
			{
				buffer.append("\n    Driver  = ");
				buffer.append(driverDn);
			}

			// Thread
			String threadString = getThreadString();
			if ((threadString != null) && (threadString.length() > 0))
			{
				buffer.append("\n    Thread  = ");
				buffer.append(threadString);
			}

			// Associated object (generic DN)
			String objectDn = getObjectDn(eventId);
			if ((objectDn != null) && (objectDn.length() > 0))
			{
				buffer.append("\n    Object  = ");
				buffer.append(objectDn);
			}

			// Status level
			if (level >= STATUS_LEVEL_FATAL && level <= STATUS_LEVEL_RETRY)
			{
				buffer.append("\n    Level   = ");
				buffer.append(STATUS_STRINGS[level]);
			}

			// Message
			if ((message != null) && (message.length() > 0))
			{
				buffer.append("\n    Message = ");
				buffer.append(message);
			}

			buffer.append('\n');

			// Success messages are traced only when the trace level is above 0. All other levels
			// are always traced.
			if (level != STATUS_LEVEL_SUCCESS || TraceOutput.getLevel() > 0)
				TraceOutput.traceString(buffer.toString(), isError);
			// Only fatal and error messages reach a log. They go through native code when it is
			// loaded, otherwise to dirxml.log.
			if (isError)
			{
				if (NativeHooks.isInitialized())
					NativeHooks.writeToLog(driverDn, threadString, objectDn, level, message);
				else
					writeToLog(buffer.toString());
			}
		}
		catch (Throwable t)
		{
			// Totally eat all errors. Nowhere else to put them, anyway.
		}
	}

	public static String getStatusMessage(Element statusElement)
	{
		Document doc = statusElement.getOwnerDocument();
		DocumentFragment statusContents = null;
		try {
			Node child = statusElement.getFirstChild();

			// If it is empty, just return an empty string
			if (child == null)
				return ("");

			// Copy the contents of the status element into a fragment
			statusContents = doc.createDocumentFragment();
			do {
				XdsUtil.graftSubtree(statusContents, child);
			} while((child = child.getNextSibling()) != null);

			// A single text node is returned as is; anything else
			// is serialized
			Node firstChild = statusContents.getFirstChild();
			// A lone text child is returned unformatted. Anything else is serialized indented,
			// with no XML declaration, in US-ASCII.
			if (firstChild == statusContents.getLastChild() &&
				firstChild.getNodeType() == Node.TEXT_NODE)
				return (firstChild.getNodeValue());

			StringWriter writer = new StringWriter();
			DOMWriter domWriter = new DOMWriter(statusContents, writer);
			domWriter.setWriteDeclaration(false);
			domWriter.setIndent(true);
			domWriter.setEncoding("US-ASCII");
			domWriter.write();
			return (writer.toString());
		}
		catch (Throwable t)
		{
			// Any failure while copying or serializing yields an empty message rather than an
			// exception.
			return ("");
		}
	}
	
	//
	// ---- Private methods and protected fields aka Implementation ----
	//

	/** Gets a description of the current thread to use in log messages
	 */
	public static String getThreadString()
	{
		synchronized(threadGate)
		{
			return (String)threadMap.get(Thread.currentThread());
		}
	}

	/** Gets the distinguished name of the object registered for the event,
	 * or of the first registered object if none matches
	 */
	public static String getObjectDn(String eventId)
	{
		synchronized(objectGate)
		{
			Vector vector = (Vector)objectMap.get(Thread.currentThread());
			if (vector != null)
			{
				for (int i = 0; i < vector.size(); i++)
				{
					EventEntry entry = (EventEntry)vector.elementAt(i);
					// A null eventId, or an entry with a null id, matches nothing. The lookup then
					// falls back to the first object registered for the thread.
					if (eventId != null && eventId.equals(entry.getEventId()))
					{
						return (entry.getObjectDn());
					}
				}
				return ((EventEntry)vector.elementAt(0)).getObjectDn();
			}
			else
			{
				return null;
			}
		}
	}

	private static void writeToLog(String message)
	{
		synchronized (logGate)
		{
			FileWriter fw = null;

			try
			{
				// The file is opened in append mode, relative to the working directory. A failure is
				// reported to trace as an error.
				fw = new FileWriter(LOG_FILENAME, true);
				fw.write(message);
			}
			catch (Throwable t)
			{
				TraceOutput.traceString("%12CError accessing DirXML log file: " +
					t.toString(), true);
			}
			finally
			{
				if (fw != null)
				{
					// Don't really care if the close fails
					try
					{
						fw.close();
					}
					catch (IOException e) {}
				}
			}
		}
	}

	protected static class EventEntry
	{
		public EventEntry(String objectDn, String eventId)
		{
			this.objectDn = objectDn;
			this.eventId = eventId;
		}

		public String getObjectDn()
		{
			return objectDn;
		}

		public String getEventId()
		{
			return eventId;
		}

		private String objectDn;
		private String eventId;
	}

	private static Map threadMap = new HashMap();
	private static Map objectMap = new HashMap();
	private static String driverDn;
	private static Object threadGate = new Object();
	private static Object objectGate = new Object();
	private static Object logGate = new Object();

	private static final String LOG_FILENAME = "dirxml.log";

	public static final int STATUS_LEVEL_FATAL = 0;
	public static final int STATUS_LEVEL_ERROR = 1;
	public static final int STATUS_LEVEL_WARNING = 2;
	public static final int STATUS_LEVEL_SUCCESS = 3;
	public static final int STATUS_LEVEL_RETRY = 4;
	private static final String[] STATUS_STRINGS =
	{"fatal", "error", "warning", "success", "retry"};
}
