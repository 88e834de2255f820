package com.novell.nds.dirxml.engine;

import com.sun.java.util.collections.Arrays;
import com.sun.java.util.collections.Comparator;

import java.io.PrintStream;

import novell.jclient.JCCIlistValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimeValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
* Contains methods involved with dealing with the DirXML errorlog
*/
public abstract class ErrorLog
{
    // Driver log levels
    public static final int LOG_ERRORS = 0, LOG_ERRORS_WARNINGS = 1, 
            LOG_TIME_ONLY = 2, LOG_TURNED_OFF = 3;
    
    /**
    * Compares two timestamps.
    * @param ts1 first timestamp
    * @param ts2 second timestamp
    * @return 1 if ts1 is after ts2, otherwise -1
    */
    public static int compareTimeStamps(JCTimestamp ts1, JCTimestamp ts2)
    {
        int ret;
        
        // Equal seconds fall back to the event counter. For example, the same second with events 3
        // and 5 gives -1. Equal timestamps also give -1, so this never returns 0.
        if (ts1.seconds == ts2.seconds || ts1.seconds.equals(ts2.seconds))
        {
            if (ts1.event > ts2.event)
                ret = 1;
            else
                ret = -1;
        }
        else
        {
            if (ts1.seconds.after(ts2.seconds))
                ret = 1;
            else
                ret = -1;
        }
        
        return ret;
    }

    /**
    * Log a driver object specific error about a driver.  The function will use the  ThreadVars "channel" to find out which object to log the error to.
    *
    * @param severity The severity of the error.
    * @param description A description of the error.
    */
    public static void log(String severity, String description)
    {
        // The channel comes from the current thread's variables. A null channel logs to the
        // subscriber object.
        log((String)ThreadVars.get("channel"), severity, description);
    }

    /**
    * Log a driver object specific error about a driver.
    *
    * @param channel Subscriber - error on subscriber channel.
    *                Publisher - error on publisher channel.
    *                "Anything else" - log error on object above driver.
    * @param severity The severity of the error.
    * @param description A description of the error.
    */
    public static void log(String channel, String severity, String description)
    {
        JCContext context = null;
            
        String destObjDN;
        String tempStr = null;
        String entryDN = null;
        JCValue lastTimeValue[];
        JCValue logEntrys[];

		String vrDriverDN = (String)ThreadGroupVars.get("vrDriverDN");
        String attrOnObject = new String("DirXML-StatusLog");
        PrintStream out = System.out;
		StringBuffer buf = new StringBuffer();

		buf.append("%12C");

        ConfigAbstraction config = 
            (ConfigAbstraction)ThreadGroupVars.get("registry");
        
        // Without a registry or a driver DN nothing is logged, not even to the console.
        if (config == null || vrDriverDN == null || vrDriverDN.length() == 0)
            return;

        // log level
        int logInfo = config.getDriverLogInfo(0);
        
        // if driver log info set to not write to log then return
        if (logInfo == LOG_TURNED_OFF)
            return;

        // if -trace option for errors only log errors
        if (logInfo == LOG_ERRORS && severity.equals("warning"))
            return;

        if ((description == null) || (description.length() == 0))
            description = new String("No Error Description Provided");
        
        // null or "subscriber" selects the subscriber DN, and "publisher" selects the publisher
        // DN. Any other value, including "driver", selects the driver set DN.
        if ((channel != null) && (!channel.equals("subscriber")))
        {
            if (channel.equals("publisher"))
                destObjDN = new String(config.getPublisherDN());
            else
                destObjDN = new String(config.getDriverSetDN());
        }
        else
        {
            destObjDN = new String(config.getSubscriberDN());
        }
        
        // Only the "driver" channel records the driver DN. Every other channel records the
        // thread's current object.
        if ("driver".equals(channel))
            entryDN = config.getDriverDN();
        else // create a status entry in the object
            entryDN = (String)ThreadVars.get("currentObject");
        
        if ((entryDN == null) || (entryDN.length() == 0))
            entryDN = new String("No Object Name Provided");
        
        // If the log object cannot be resolved, the message is printed to System.out with the
        // "%12C" prefix and nothing is written to the directory.
        try
        {
            context = config.getContext().duplicate();
            context.nameToID(1, destObjDN);
        }
        catch (Throwable eNDS)
        {
            buf.append("\nUnable to resolve to log object - ");
            buf.append(eNDS.toString());
            out.println(buf.toString());
            if (context != null)
                context.free();
            return;
        }
        
        try
        {
            JCTimeValue timeVal;
            long millisTime = System.currentTimeMillis();
            
            // Update DirXML-LastLogTime on Object (every time)
            timeVal = new JCTimeValue();
            timeVal.setTime(millisTime / 1000);
            timeVal.attributeName = new String("DirXML-LastLogTime");
            timeVal.operation = 5;
            lastTimeValue = new JCValue[1];
            lastTimeValue[0] = timeVal;
            
            JClient.modifyEntry(context, lastTimeValue);
            
            // update DirXML-StatusLog
            if (logInfo != LOG_TIME_ONLY)
            {
                int logLimitInfo;
                
                JCReadFilter re =
                    new JCReadFilter(false, new JCTimestamp(),
                                    new String[] {attrOnObject});
                // Starts empty, so a missing value or attribute (-602, -603) counts as zero
                // existing entries.
                JCValue[] statusLogs = new JCValue[0];
                
                try
                {
                    statusLogs = JClient.readEntry(context, 1L,
                                                   re);
                }
                catch (JCException e)
                {
                    // -602 no such value, -603 no such attribute
                    if ((e.getErrorCode() != -602) && (e.getErrorCode() != -603))
                    {
                        buf.append(
                            "\nFailed to read DirXML-Log attribute from " +
                                          destObjDN);
                        buf.append(e.toString());
                        out.println(buf.toString());
                        throw e;
                    }
                }
                
                // log limit
                logLimitInfo = config.getDriverLogInfo(1);
                    
                // If log limit reached then delete oldest logValue
                if ((statusLogs != null) && (statusLogs.length > logLimitInfo))
                {
                    // remove old values
                    removeOldValues(context, statusLogs, logLimitInfo);
                }

                // add new logValue
                JCCIlistValue newValue = new JCCIlistValue();
                
                newValue.attributeName = attrOnObject;
                // Each entry is the time in seconds, followed by severity, description and entry
                // DN, each ending in CRLF.
                tempStr = new Long(millisTime / 1000).toString();
                newValue.addString(tempStr);
                tempStr = new StringBuffer("\r\n").append(severity).append("\r\n")
                          .toString();
                newValue.addString(tempStr);
                tempStr = new StringBuffer(String.valueOf(description)).append("\r\n")
                          .toString();
                newValue.addString(tempStr);
                tempStr = new StringBuffer(String.valueOf(entryDN)).append("\r\n")
                          .toString();
                newValue.addString(tempStr);
              
                newValue.operation = 5;
                
                logEntrys = new JCValue[1];
                logEntrys[0] = newValue;
                
                JClient.modifyEntry(context, logEntrys);
            }
        }
        catch (JCException e)
        {
          // duplicate value errors are not reported
          if (e.getErrorCode() != -614)
          {
            buf.append("\nFailed to log error - ");
            buf.append(e.toString());
            out.println(buf.toString());
          }
        }
        catch (Throwable e)
        {
          // Failures inside this block are printed, not rethrown.
          buf.append("\nException - ");
          buf.append(e.toString());
          out.println(buf.toString());
        }
        finally
        {
          if (context != null)
            context.free();
        }
    }

    /**
    * Remove the oldest values so that about half of maxLen values remain.
    * @param context The JCContext to use for talking to the server
    * @param values An array of old values
    * @param maxLen Value which is used to determine how many old values to remove
    * @throws JCException if a jcclient exception occurs
    */
    public static void removeOldValues(JCContext context, JCValue[] values, 
                                        int maxLen) throws JCException
    {
        // Sorts the caller's array in place, oldest first, since compareTimeStamps returns 1 when
        // the first timestamp is later.
        Arrays.sort(values, new JCTimeStampComparator());

        try
        {
            // Deletes enough to leave maxLen - maxLen / 2 values. For example, 20 values with
            // maxLen 10 deletes 15 and leaves 5. 10 values with maxLen 7 deletes 6 and leaves 4.
            int numToDel = values.length - maxLen + maxLen / 2;

            if (numToDel <= 0)
                return;

            JCValue[] deleteArray = new JCValue[numToDel];

            for (int i = 0; numToDel > 0; i++, numToDel--)
            {
                // Every value is cast to JCCIlistValue, and its operation is changed on the
                // caller's object itself.
                JCCIlistValue temp = (JCCIlistValue) values[i];

                temp.operation = 3;
                deleteArray[i] = temp;
            }

            JClient.modifyEntry(context, deleteArray);
        }
        catch (JCException e)
        {
            throw e;
        }
    }

    /**
    * Orders JCValue objects by their timestamps.
    */
    public static class JCTimeStampComparator implements Comparator
    {
        /**
         * Delegates to compareTimeStamps, so two values never compare as equal.
         */
        public int compare(Object obj1, Object obj2)
        {
            JCValue r1 = (JCValue)obj1;
            JCValue r2 = (JCValue)obj2;

            return ErrorLog.compareTimeStamps(r1.timestamp, r2.timestamp);
        }

        /**
         * Only the same comparator instance is equal.
         */
        public boolean equals(Object obj)
        {
            if (obj != this)
                return false;
            return true;
        }
    }
}
