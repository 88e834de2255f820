package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.ValueEventHandler;
import com.novell.nds.events.values.DSEValueInfo;
import com.novell.nds.events.values.DSEValueOctetString;
import com.novell.nds.events.values.DSEValueTimeStamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
 * XML Command support.
 */
public abstract class DirXMLCommands
{
  /**
   * Number of milliseconds in 24 hours.
   * 24 hours * 60 minutes/hour * 60 seconds/minute * 1000 milliseconds/second
   */
  private static final long MAX_RESPONSE_AGE = 24 * 60 * 60 * 1000;

  /** Number of active users */
  private static int initCount = 0;

	/** Context used for searches. */
	private static JCContext context = null;

	/** ID of the local driverset instance. */
	private static long driverSetID = -1;

	/** Command processor to generate the response data. */
	private static CommandProcessor processor = null;

	/** Handler for driverset command modifications */
	private static CommandEventHandler eventHandler = null;



	/**
	 * Instantiate our CommandProcessor and register all the handlers for the
	 * built-in directory (driver) commands.
	 */
	public static void initialize() throws Throwable
	{
	  // Reference counted: only the first call sets up state, and each call needs a matching
	  // cleanup().
	  if (++initCount != 1)
	    return;

	  try
	  {
  		context = MiscDS.createLocalContext();
  		driverSetID = MiscDS.getDriverSetID(context);
  		processor = new CommandProcessor();

  		// addHandler needs initCount > 0 and a processor, both true by this point.
  		addHandler(new CmdDriverStart());
  		addHandler(new CmdDriverStop());
  		addHandler(new CmdDriverGetSchema());

  		eventHandler = new CommandEventHandler();
  		// Registers for changes to DirXML-Command on DirXML-DriverSet, so new commands are handled
  		// as they arrive.
  		EventNotification.registerForValueEvent(2, 5, 0, eventHandler,
  				"DirXML-DriverSet", "DirXML-Command");
	  }
  	catch (Throwable t)
  	{
  	  // On failure the state is reset and the count undone, so a later initialize() starts over.
  	  processor = null;
      eventHandler = null;

      if (context != null)
      {
        context.free();
        context = null;
      }

  		StatusLog.logError(Errors.E_COMMAND_INIT, t);
  		initCount--;
  		throw t;
  	}
	}

	/**
	 * If additional command handling beyond the built-ins is needed, handlers
	 * can be added by calling this static.
	 */
	public static void addHandler(CommandHandler handler)
	{
	  if (initCount > 0 && processor != null)
	    processor.addHandler(handler);
	  else
	    throw new RuntimeException("DirXMLCommands not initialized");
	}

	/**
	 * Should only be called by the same entity that called
	 * addHandler().  This allows the ability to
	 * remove a handler associated with a vendor specific command.
	 */
	public static void removeHandler(CommandHandler handler)
	{
    if (initCount > 0 && processor != null)
      processor.removeHandler(handler);
    else
      throw new RuntimeException("DirXMLCommands not initialized");
	}

	/**
	 * Cleanup when the final user calls cleanup.
	 */
	public static void cleanup()
	{
	  if (--initCount != 0)
	  {
	    // Extra cleanup calls leave the count at zero, never negative.
	    if (initCount < 0)
	      initCount = 0;

	    return;
	  }

		// If unregistering throws, finally still frees the context and clears processor and
		// handler before the return.
		try { EventNotification.unregisterForValueEvent(2, 5, eventHandler,
		  "DirXML-DriverSet", "DirXML-Command"); }
		catch (Throwable t) { return; }
		finally
		{
		  if (context != null)
		  {
		    context.free();
		    context = null;
		  }

  	  processor = null;
  	  eventHandler = null;
		}
	}

	/**
	 * Process all commands pending on the driver set.
	 */
  public static void processCommands()
	{
	  // Does nothing before initialize() or after the last cleanup().
	  if (initCount <= 0)
	    return;

	  // Purge any old responses while we are here.
	  removeOldResponses();

		// Retrieve the list of pending commands.
	  JCContext tmpContext = null;

		try
		{
		  // A duplicate is pointed at the driver set so the shared context's entry stays
		  // unchanged; it is freed in finally.
		  tmpContext = context.duplicate();
		  tmpContext.setEntryID(driverSetID);

      JCReadFilter jcFilt = new JCReadFilter();
      jcFilt.attributeNames = new String[]{"DirXML-Command"};

      JCValue[] valArray = null;

      try { valArray = JClient.readEntry(tmpContext, 1L, jcFilt); }
      catch (JCException jce) { if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE) throw jce; }

			if (valArray == null || valArray.length == 0)
				return;

			// Process each command in turn.
			for (int i = 0; i < valArray.length; i++)
			{
			  JCOctetstringValue value = (JCOctetstringValue)valArray[i];
			  JCTimestamp timeStamp = value.timestamp;

				// Commands run in the order read, and each response is written and its command
				// removed before the next.
				processCommandDocument(tmpContext, new DSEValueTimeStamp(
						timeStamp.seconds, timeStamp.replicaNumber,
						timeStamp.event), value.getOctets());
			}
		}
		catch (Throwable t)
		{
			StatusLog.logError(Errors.E_COMMAND_PROCESSING_COMMANDS, t);
		}
		finally
		{
      if (tmpContext != null)
        tmpContext.free();
		}
	}

	/**
	 * Quash any old responses before they hang around for more than 24 hours.
	 */
	private static void removeOldResponses()
	{
	  JCContext tmpContext = null;

	  try
	  {
	    tmpContext = context.duplicate();
	    tmpContext.setEntryID(driverSetID);

      JCReadFilter jcFilt = new JCReadFilter();
      jcFilt.attributeNames = new String[]{"DirXML-Response"};

      JCValue[] valArray = null;

      try { valArray = JClient.readEntry(tmpContext, 3L, jcFilt); }
      catch (JCException jce) { if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE) throw jce; }

	    if (valArray == null || valArray.length == 0)
	      return;

	    // Remove all responses identified as more than 24 hours old.
	    Date maxAge = new Date(new Date().getTime() - MAX_RESPONSE_AGE);
	    List list = new ArrayList(valArray.length);

	    for (int i = 0; i < valArray.length; i++)
	    {
	      JCOctetstringValue value = (JCOctetstringValue)valArray[i];

	      if (value.timestamp.seconds.compareTo(maxAge) <= 0)
	        list.add(value);
	    }

	    // Nothing to do.
      if (list.isEmpty())
        return;

      // Populate the array with our targeted values.
	    valArray = new JCValue[list.size()];

	    for (int i = 0; i < valArray.length; i++)
	    {
	      valArray[i] = (JCOctetstringValue)list.get(i);
	      // Operation 3 is the same code used below to remove a command value.
	      valArray[i].operation = 3;
	    }

	    // And modify the response attribute to remove our victims.
	    JClient.modifyEntry(tmpContext, valArray);
	  }
	  catch (Throwable t)
	  {
	    StatusLog.logError(Errors.E_COMMAND_REMOVE_RESPONSES, t);
	  }
	  finally
	  {
      if (tmpContext != null)
        tmpContext.free();
	  }
	}

	/**
	 * Process the given command document.
	 */
  private static void processCommandDocument(JCContext context,
    DSEValueTimeStamp timeStamp, byte[] data)
	{
		try
		{
			// Process the command.
			byte[] response = processor.processCommand(data,timeStamp);

			// Write the response.
      JCOctetstringValue value = new JCOctetstringValue();
      value.attributeName = "DirXML-Response";
      value.operation = 2;
			value.setOctets(response);
			JCValue[] valArray = new JCValue[]{value};

			// The response is written before the command is removed. Both failures are only
			// logged, so a command left in place is read again by the next processCommands().
			try { JClient.modifyEntry(context, valArray); }
			catch (JCException jce) { StatusLog.logError(Errors.E_COMMAND_ADD_RESPONSE, jce); }

			// Remove the command from  the server.
      value = new JCOctetstringValue();
      value.attributeName = "DirXML-Command";
      value.operation = 3;
			// The command value to remove is given by its exact bytes as received.
			value.setOctets(data);
			valArray[0] = value;

      try { JClient.modifyEntry(context, valArray); }
      catch (JCException jce) { StatusLog.logError(Errors.E_COMMAND_REMOVE_COMMAND, jce); }
		}
		catch (Throwable t)
	  {
    	StatusLog.logError(Errors.E_COMMAND_PROCESSING_DOC, t);
	  }
	}

	/** Handle modifications to the DriverSet.DirXML-Command attribute. */
	private static class CommandEventHandler
 		implements ValueEventHandler
 	{
 		/**
 		 * Construct a CommandEventHandler object.
 		 */
    CommandEventHandler()
		{
		}

    /**
     * Always returns 0, including for events it skips.
     */
    public int handleEvent(int type, DSEValueInfo value, int result)
		{
			// Only handle events on the local driver set entry.
			if (value.getEntryID() != driverSetID)
				return 0;

			// Only octet string values carry a command document.
			if (value.getSyntax() != 9)
				return 0;

			// Purge any old responses while we are here.
      removeOldResponses();

			JCContext tmpContext = null;

      try
			{
        tmpContext = context.duplicate();
        // Equals driverSetID, per the check above.
        tmpContext.setEntryID(value.getEntryID());

				processCommandDocument(tmpContext, value.getTimeStamp(),
						((DSEValueOctetString)(Object)value.getValue()).getBytes());
			}
			catch (Throwable t)
			{
				StatusLog.logError(Errors.E_COMMAND_PROCESSING_DOC, t);
			}
			finally
			{
        if (tmpContext != null)
          tmpContext.free();
			}

			return 0;
		}
	}
}
