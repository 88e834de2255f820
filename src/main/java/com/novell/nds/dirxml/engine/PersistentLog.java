/*
 * Records engine events in two places: a status log value on a directory object (the driver set,
 * subscriber or publisher entry) and a native audit log service reached through JNI. Each logEvent
 * overload feeds the twelve-argument logEvent, which applies the global switch and the current
 * channel's LogSettings, writes the object log through logInternal and writeStatus, and then
 * passes the event to logToServices. logUserEvent, logXDASUserEvent and logGenericEvent skip those
 * filters and go straight to the audit side. All state is static: initialize and cleanup are
 * reference counted, and the context, driver set id and audit flag set by the first initialize
 * serve every later write.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dstrace.DDSTrace;
import com.novell.xml.xpath.XPathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import novell.jclient.JCCIlistValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimeValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class writes engine events to the object status logs and to the
 * audit log service.
 * 
 */
public abstract class PersistentLog {
  /**
   * Count of initialize calls not yet matched by cleanup; setup runs only on the 0 to 1 step and
   * teardown only on the 1 to 0 step.
   */
  private static int initCount=0;
  /**
   * Entry id of the driver set object; -1 until initialize succeeds. It is also the fallback entry
   * when no channel entry id can be found.
   */
  private static long driverSetID=-1;
  private static long driverClassID=-1;
  /**
   * Shared base context. Writers duplicate it before setting an entry id, so this one keeps its
   * own target and is freed only by cleanup.
   */
  private static JCContext context=null;
  /**
   * Result of the native probe at first initialize; when false, logToServices and logGenericEvent
   * write nothing.
   */
  private static boolean ontarioAvailable=false;
  private static EngineTrace tracer;
  /**
   * Global switch, checked only by the twelve-argument logEvent.
   */
  private static boolean loggingOn=true;
  
  protected static final String NO_ERROR_DESCRIPTION="elm_nodesc";
  protected static final String NO_OBJECT_NAME="elm_noobjn";
  protected static final String CONFIG_CHANGE="elm_cfgchg";
  
  protected static LocalizedMessageSource messageSource;
  
  public static void setLoggingOn(boolean state) {
    loggingOn=state;
  }
  
  static {
    messageSource=new LocalizedMessageSource("com.novell.nds.dirxml.engine.PersistentLog");
  }
  
  /**
   * If setup fails, cleanup brings the count back to 0 before the error is rethrown, so a later
   * call tries the setup again. A JCException is rethrown as a DSErr with the same error code.
   */
  static void initialize() throws DSErr {
    if (++initCount==1) {
      try {
        context=MiscDS.createLocalContext();
        driverSetID=MiscDS.getDriverSetID(context);
        driverClassID=DDSServ.getLocalClassID("DirXML-Driver");
        
        ontarioAvailable=isOntarioAvailable();
      } catch (DSErr dse) {
        StatusLog.logError(Errors.E_ERROR_LOG_INIT, dse);
        cleanup();
        throw dse;
      } catch (JCException jce) {
        StatusLog.logError(Errors.E_ERROR_LOG_INIT, jce);
        cleanup();
        throw new DSErr(jce.getErrorCode());
      }
      // The tracer is set only after every setup step has succeeded.
      tracer=EngineTrace.staticTracer;
    }
  }
  
  static void cleanup() {
    if (--initCount==0) {
      try {
        if (context!=null) 
          context.free();
      } catch (Throwable t) {
        StatusLog.logError(Errors.E_ERROR_LOG_CLEANUP, t);
      }
      context=null;
      driverSetID=-1;
      driverClassID=-1;
      tracer=null;
    }
    // Extra cleanup calls would drive the count below zero; clamping it keeps the next initialize
    // at the 0 to 1 step.
    if (initCount<0) initCount=0;
  }
  
  public static void logEvent(
    int ontarioID, int logLevel, Element element) {
    
    String msg=null;
    if (element!=null) {
      // Element overloads flatten the element to text and send it as data with mimetype 3.
      msg=Events.getElementContent(null, element, true);
    }
    PersistentLog.logEvent(
      ontarioID, logLevel,
      null, 0, 
      null, null, null,
      null, 0, 0,
      3, msg);
    return;
  }
  
  public static void logEvent(
    int ontarioID, int logLevel, String msg) {
    // The message goes in text3 with mimetype 0 and no data.
    String empty=null;
    
    PersistentLog.logEvent(
      ontarioID, logLevel,
      null, 0,
      empty, empty, empty,
      msg, 0, 0,
      0, null);
    return;
  }
  
  public static void logEvent(
    int ontarioID, int logLevel,
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3,
    String data) {
    PersistentLog.logEvent(
      ontarioID, logLevel,
      target, targetType,
      subTarget, text1, text2,
      text3, param1, param3,
      1, data);
    return;
  }
  
  public static void logEvent(
    int ontarioID, int logLevel,
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3) {
    PersistentLog.logEvent(
      ontarioID, logLevel,
      target, targetType,
      subTarget, text1, text2,
      text3, param1, param3,
      0, null);
    return;
  }
  
  public static void logEvent(
    int ontarioID, int logLevel,
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3,
    Element element) {
    String tmp=null;
    if (element!=null) {
      tmp=Events.getElementContent(null, element, true);
    }
    PersistentLog.logEvent(
      ontarioID, logLevel,
      target, targetType,
      subTarget, text1, text2,
      text3, param1, param3,
      3, tmp);
    return;
  }

  public static void logEvent(
    int ontarioID, int logLevel,
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3,
    long mimetype, String data) {
    int channelID=0;
    LogSettings tmpLevel;
    
    // Checks run in order: global switch, channel level, then the channel's event filter. An event
    // rejected by any of them reaches neither the object log nor the audit service.
    if (loggingOn==false) return;
    
    channelID=PersistentLog.getChannelID();
    tmpLevel=PersistentLog.getChannelSettings(channelID);
    // level 3 turns logging off
    if (tmpLevel.getLevel()==3)
      return;
    if (tmpLevel.filter(ontarioID)==false)
      return;
    
    if(tmpLevel.useObjectLog()) {
      // Only three groups of event ids also go to the object status log, each taking its message
      // and object name from different arguments. Events 1 to 6 use data under target and are
      // forced past the level check when text1 is "app-connection". Events 38 and 39 use text2
      // under text1. Events 34 and 35 always go to the driver set (channel 0), forced.
      if (ontarioID >= 1 && ontarioID <= 6) {
        boolean forceLog = false;
        if (text1!=null && text1.equals("app-connection"))
          forceLog=true;
        PersistentLog.logInternal(channelID, logLevel, data, target, forceLog);
      } else if (ontarioID == 38 || ontarioID == 39) {
        PersistentLog.logInternal(channelID, logLevel, text2, text1, false);
      } else if (ontarioID == 34 || ontarioID == 35) {
        PersistentLog.logInternal(0, logLevel, text3, target, true);
      } 
    }
    // Runs for every event that passes the filters, whether or not it went to the object log.
    PersistentLog.logToServices(
      ontarioID, channelID, logLevel,
      target, targetType, subTarget, text1, text2,
      text3, param1, param3,
      mimetype, data);
    return;
  }
  
  /**
   * Each element of list must be an Events.LogEvent; null entries are skipped. The caller's result
   * goes into param1 of every event, and an event level of -1 takes the caller's logLevel.
   */
  public static void logEvents(ArrayList list, int logLevel, int result) {
    String objectName=null, savedObjectName=null;
    long targetType=0, savedType=0;
    String msg=null;

    if (list==null)
      return;
    
    for (int i=0; i<list.size(); i++) {
      Element element=null;
      Events.LogEvent event=(Events.LogEvent)list.get(i);
      long mimetype=0;
      msg=null;

      if (event==null) continue;
      int eventLevel=event.getLevel();
      if (eventLevel==-1) eventLevel=logLevel;
      if (i==0) {
        // If the first entry is null, the loop continues before this runs, so the saved target
        // stays null for the events after it.
        objectName=savedObjectName=event.getTarget();
        targetType=savedType=event.getTargetType();
      } else {
        objectName=event.getTarget();
        targetType=event.getTargetType();
        // events without a target inherit the first event's target
        if (objectName==null) {
          // For example, with events A (target "X") and B (no target), B is logged against "X"
          // with A's target type.
          objectName=savedObjectName;
          targetType=savedType;
        }
      }
      
      
      // String data is sent with mimetype 1, Element data is flattened with mimetype 3, and any
      // other data type is sent with mimetype 0 and no message.
      if (event.getData() instanceof String) {
        msg=(String)event.getData();
        mimetype=1;
      } else if (event.getData() instanceof Element) {
        element=(Element)event.getData();
        if (element!=null) {
          msg=Events.getElementContent(null, element, true);
          mimetype=3;
        }
      }
      PersistentLog.logEvent(
        event.getEventID(), eventLevel,
        objectName, targetType,
        event.getSubTarget(), event.getText1(), event.getText2(),
        event.getText3(), result, 0,
        mimetype, msg);
    }
    return;
  }
  
  /**
   * Unlike logEvent, this ignores loggingOn and the channel's LogSettings, and it never writes the
   * object status log.
   */
  public static void logUserEvent(
    int ontarioID, int logLevel,
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3,
    long mimetype, String data) {
    int channelID=0;
    
    channelID=PersistentLog.getChannelID();
    PersistentLog.logToServices(
      ontarioID, channelID, logLevel,
      target, targetType, subTarget, 
      text1, text2, text3,
      param1, param3, mimetype, data);
    return;
  }
  
  /**
   * Logs a policy's XDAS user event as user event 1000: the event name, id and correlation id
   * go in text1 to text3, the target account is the target, and every field set is written to
   * the data as a name=value line.
   */
  public static void logXDASUserEvent(
    com.novell.nds.dirxml.engine.rules.util.XDASEvent event) {
    StringBuffer data=new StringBuffer();
    // Only public fields whose current value is a String are written. Non-string and null fields
    // are left out, and a field that cannot be read is skipped without error.
    java.lang.reflect.Field[] fields=event.getClass().getFields();
    for (int i=0; i<fields.length; i++) {
      try {
        Object value=fields[i].get(event);
        if (value instanceof String)
          data.append(fields[i].getName()).append('=').append(value).append('\n');
      } catch (IllegalAccessException iae) {
      }
    }
    // ActionOutcome is used as the log level when it parses as an integer; otherwise the level
    // stays 7.
    int logLevel=7;
    try {
      logLevel=Integer.parseInt(event.ActionOutcome);
    } catch (NumberFormatException nfe) {
    }
    PersistentLog.logToServices(
      1000, PersistentLog.getChannelID(), logLevel,
      event.TargetAccountName, 0, null,
      event.ActionEventName, event.ActionEventId, event.ActionEventCorrelationId,
      0, 0, 1, data.toString());
  }

  public static boolean isAuditAvailable() {
    // Stays false until the first initialize has run the native probe.
    return ontarioAvailable;
  }
  
  public static void logGenericEvent(
    String componentName,
    long eventID, 
    long logLevel, 
    String originator,
    long originatorType,
    String target,
    long targetType,
    String subTarget,
    String text1,
    String text2,
    String text3,
    long value1,
    long value2,
    long value3,
    long groupID,
    long mimetype,
    final byte[] blob) {
    // Goes straight to the native writer with the caller's values, applying no channel settings or
    // originator lookup.
    if (isAuditAvailable())
      writeToLogService(
        componentName, eventID, 
        logLevel, originator, originatorType, target, 
        targetType, subTarget, text1, text2, text3, 
        value1, value2, value3, groupID, 
        mimetype, blob);
  }
  

  protected static void logInternal(
    int channel, int logLevel, String msg, String objectName, boolean forceLog) {

    LogSettings theLogLevel;
    long entryID=-1;
    
    // Unforced events at levels 0 and 1 never reach the object log.
    if (forceLog==false && 
      (logLevel==0 ||
      logLevel==1)) return;
    
    theLogLevel=PersistentLog.getChannelSettings(channel);
    
    // Channel 0 writes to the driver set. Channels 1 and 2 write to the subscriber and publisher
    // entries from the thread group's registry. Any other channel, or a missing registry, falls
    // back to the driver set id.
    if (channel==0) {
      entryID=driverSetID;
    } else {
      ConfigAbstraction registry=(ConfigAbstraction)
        ThreadGroupVars.get("registry");
      if (registry!=null) {
        if (channel==1)
          entryID=registry.getSubscriberID();
        else if (channel==2)
          entryID=registry.getPublisherID();
      }
    }
    if (entryID==-1) entryID=driverSetID;

    // level 2 only records the last log time
    if (theLogLevel.getLevel()==2) {
      // At level 2 only DirXML-LastLogTime is updated; no status text is stored.
      PersistentLog.writeLogTime(entryID);
      return;
    }
    
    // Empty or missing text is replaced with localized placeholder messages, so each status value
    // has a message and an object name.
    if (msg==null||msg.length()==0)
      msg=messageSource.getMessage(NO_ERROR_DESCRIPTION, null);
    if (objectName==null||objectName.length()==0)
      objectName=messageSource.getMessage(NO_OBJECT_NAME, null);

    PersistentLog.writeStatus(entryID, logLevel, msg, objectName, theLogLevel);
  }
  
  protected static long writeLogTime(final long entryID) {
    JCContext tmpContext=null;
    // Seconds since the epoch; this value is returned even when there is no context or the write
    // fails, so writeStatus always has a time to store.
    long logTime=System.currentTimeMillis()/1000;

    try {
      if (context==null) return logTime;
      // A duplicate is used so that setting the entry id does not change the shared context; the
      // finally block frees it.
      tmpContext=context.duplicate();
      tmpContext.setEntryID(entryID);
      
      JCTimeValue lastLogTime=new JCTimeValue();
      lastLogTime.setTime(logTime);
      lastLogTime.attributeName="DirXML-LastLogTime";
      lastLogTime.operation=5;
      
      JCValue[] timeValue={lastLogTime};
      JClient.modifyEntry(tmpContext, timeValue);
    } catch (Throwable t) {
      // Exception details are traced only when the tracer level is above 10; otherwise a shorter
      // message is traced at level 14.
      if (tracer.getLevel() > 10) {
        DDSTrace.trace(217, 12,
          Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG, t));
      } else {
        DDSTrace.trace(217, 14,
          Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG));
      }
      return logTime;
    } finally {
      if (tmpContext!=null) tmpContext.free();
    }
    return logTime;
  }
  
  protected static void writeStatus(
    final long entryID, int logLevel, String msg, String objectName,
    LogSettings theLogLevel) {

    JCContext tmpContext=null;
    // The last log time is written before the level check, so at level 2 the time is still updated
    // even though no status value is added.
    long logTime=PersistentLog.writeLogTime(entryID);
    
    // Do we even need to write a status log?
    if (theLogLevel.getLevel()==2)
      return;
  	
    try {
      try {
        if (context==null) return;
        tmpContext=context.duplicate();
        tmpContext.setEntryID(entryID);
      } catch (Throwable t) {
        String destDN=null;
        // If the entry id cannot be set, the DN is looked up only for the trace message, and the
        // status write is abandoned.
        destDN= MiscDS.getEntryDN(entryID);
        if (tracer.getLevel() > 10) {
          DDSTrace.trace(217, 12,
            Errors.getMessage( Errors.E_ERROR_LOG_RESOLVE_OBJECT,
            destDN, t));
        } else {
          DDSTrace.trace(217, 14,
            Errors.getMessage(Errors.E_ERROR_LOG_RESOLVE_OBJECT, destDN));
        }
        return;
      }
      
      try {
        JCReadFilter readFilter=
          new JCReadFilter(false, new JCTimestamp(), new String[]{"DirXML-StatusLog"});
      
        JCValue[] values=null;
        
        try {
          values=JClient.readEntry(tmpContext, 1, readFilter);
        } catch (JCException jce) {
          // A missing attribute or value means the log is empty, so values stays null and the
          // write goes ahead. Any other read error is traced and rethrown to the outer handler
          // below.
          if (jce.getErrorCode()!=DSErr.ERR_NO_SUCH_VALUE&&jce.getErrorCode()!=DSErr.ERR_NO_SUCH_ATTRIBUTE) {
            String destDN=null;
            destDN= MiscDS.getEntryDN(entryID);
            if (tracer.getLevel() > 10) {
              DDSTrace.trace(217, 12,
                Errors.getMessage(Errors.E_ERROR_LOG_READ_ATTR,
                destDN, jce));
            } else {
              DDSTrace.trace(217, 14,
                Errors.getMessage(Errors.E_ERROR_LOG_READ_ATTR, destDN));
            }
            throw jce;
          }
        }
        // Trimming happens only once the stored count exceeds the limit, which makes removeCount
        // in removeOldValues positive.
        if (values!=null && values.length > theLogLevel.getLimit()) {
          PersistentLog.removeOldValues(tmpContext, values, theLogLevel.getLimit());
        }

        JCCIlistValue error = new JCCIlistValue();
        error.attributeName = "DirXML-StatusLog";
        
        int idmLevel=Events.convertToIDMLevel(logLevel);
        // The value holds four strings: the time in seconds, the localized level name, the message
        // and the object name, each level, message and name string ending in CRLF.
        error.addString(Long.toString(logTime));
        error.addString("\r\n"+NdsDtd.getLocalizedLevelString(idmLevel)+"\r\n");
        error.addString(msg+"\r\n");
        error.addString(objectName+"\r\n");
        error.operation = 5;
      
        JCValue[] errorValue = {error};
        JClient.modifyEntry(tmpContext, errorValue);
      } catch (JCException jce) {
        // error -614 is suppressed without a trace
        if (jce.getErrorCode() != DSErr.ERR_DUPLICATE_VALUE) {
          if (tracer.getLevel() > 10) {
            DDSTrace.trace(217, 12,
              Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG, jce));
          } else {
            DDSTrace.trace(217, 14,
              Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG));
          }
        }
      } catch (Throwable t) {
        // Any other failure is traced, so a logging error never reaches the caller.
        if (tracer.getLevel() > 10) {
          DDSTrace.trace(217, 12,
            Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG, t));
        } else {
          DDSTrace.trace(217, 14,
            Errors.getMessage(Errors.E_ERROR_LOG_FAILED_TO_LOG));
        }
      }
    } finally {
      if (tmpContext!=null) tmpContext.free();
    }
  }
  
  protected static void logToServices(
    int ontarioID, int channelID, int logLevel, 
    String target, long targetType,
    String subTarget, String text1, String text2,
    String text3, long param1, long param3,
    long mimetype, String data) {
    String dn=null;
    // Passed as the originator type for every event.
    long dnID=1;
    
    byte[] dataBytes = null;
    
    if (ontarioAvailable==false)
      return;
    
    ConfigAbstraction registry=(ConfigAbstraction)
      ThreadGroupVars.get("registry");
    if (registry!=null) {
      if (channelID==1)
        dn=registry.getSubscriberDN();
      else if (channelID==2)
        dn=registry.getPublisherDN();
      // If the channel has no DN of its own, the driver DN is used.
      if (dn==null||dn.length()==0) dn=registry.getDriverDN();
      // events 34 and 35, or an originator that is missing or equals the
      // target, are reported with the driver set as originator.
      if (ontarioID==34 || ontarioID==35 ||
        dn==null || dn.equals(target))
        dn=registry.getDriverSetDN();
    }
    // A timestamp the thread has already stored under "logEventTS" is reused, so events logged
    // under it share one time; otherwise a new one is made. Its tick count is sent as value2 and
    // its seconds as groupID.
    LogSettings.LogTimestamp ts=
      (LogSettings.LogTimestamp) ThreadVars.get("logEventTS");
    if (ts==null)
      ts=new LogSettings.LogTimestamp();

    try {
      if (data != null)
        dataBytes = data.getBytes("UTF-8");
        
    } catch (Throwable t) {
      // If UTF-8 encoding fails, the platform default charset is used.
      if (data != null)
        dataBytes=data.getBytes();
    }
    writeToLogService(
      Events.Component(channelID), Events.ontarioEvent(ontarioID), 
      logLevel, dn, dnID, target, targetType, subTarget, 
      text1, text2, text3, param1, 
      ts.getTickCount(), param3, ts.getSeconds(), 
      mimetype, dataBytes);
    return;
  }
  
  protected static void removeOldValues(JCContext tmpContext, 
    JCValue[] values,
    final int limit) throws JCException {
    
    // The sort is ascending by timestamp, so the oldest values come first and are the ones
    // deleted.
    JCTimeStampComparator tsCompare = new JCTimeStampComparator();
    Arrays.sort(values, tsCompare);
    try {
      // remove the oldest entries down to half the limit
      int removeCount = (values.length - limit) + (limit / 2);
      JCValue[] deleteValues;
      if (removeCount <= 0) return;
      deleteValues = new JCValue[removeCount];
      
      // The loop ends when removeCount reaches zero, so it reads exactly removeCount values from
      // the front of the sorted array.
      for (int x=0;;x++) {
        JCCIlistValue error=(JCCIlistValue) values[x];
        error.operation = 3;
        deleteValues[x]=error;
        if (--removeCount==0) break;
      }
      JClient.modifyEntry(tmpContext, deleteValues);
    } catch (JCException jce) {
      // A value that is already gone is ignored; other errors go to writeStatus, which traces
      // them.
      if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_VALUE) throw jce;
    }
  }
  
  protected static String getMessage(Element parent) {
    if (parent == null) return null;
    // The first direct text child wins. Only when there is none is the first descendant
    // "description" element, with no namespace, used instead.
    for (Node child=parent.getFirstChild(); child != null; child=child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE) return XPathUtil.getNodeValue(child);
    }
    Element element = (Element) parent.getElementsByTagNameNS(null, "description").item(0);
    return element == null ? null: XPathUtil.getNodeValue(element);
  }
  
  protected static String getObjectDN(Element parent) {
    // parent must not be null. The first descendant "object-dn" element with no namespace is used,
    // and null is returned when there is none.
    Element element = (Element) parent.getElementsByTagNameNS(null, "object-dn").item(0);
    return element == null ? null: XPathUtil.getNodeValue(element);
  }
  
  protected static int getChannelID() {
    Transformer channel;
    int id=0;
    
    // The channel comes from the current thread's "channel" variable. A thread without one is
    // treated as the driver set (0).
    channel=(Transformer)ThreadVars.get("channel");
    if (channel!=null) {
      id=channel.getChannelID();
    }   
    // id=0 means no channel, i.e. the driver set
    return id;
  }
  
  protected static LogSettings getChannelSettings(int channel) {
    LogSettings ll=null;
    
    if (channel==0) {
        // Channel 0 always uses the driver set settings. Other channels use the registry's
        // settings when the thread group has a registry.
        ll=ConfigAbstraction.getDriverSetLogSettings();
    } else {
      ConfigAbstraction registry=(ConfigAbstraction)
        ThreadGroupVars.get("registry");
      if (registry != null) {
        ll=registry.getLogSettings();
      } else {
        // pick up the log settings from the driver set by default.
        ll=ConfigAbstraction.getDriverSetLogSettings();
      }
    }
    return ll;
  }

  // JNI native methods
  protected static native boolean isOntarioAvailable();
  protected static native void writeToLogService(
    String componentName, long eventID, long logLevel, 
    String originator, long originatorType, String target, 
    long targetType, String subTarget, String text1, String text2, 
    String text3, long value1, long value2, long value3, 
    long groupID, long mimetype, final byte[] blob);

  // JCTimeStampComparator
  static class JCTimeStampComparator implements Comparator {
    public int compare(Object Obj1, Object Obj2) {
      JCValue aV1 = (JCValue) Obj1;
      JCValue aV2 = (JCValue) Obj2;
      JCTimestamp t1 = aV1.timestamp;
      JCTimestamp t2 = aV2.timestamp;
      // Orders values by timestamp seconds, then by the event counter within the same second.
      int ret = t1.seconds.compareTo(t2.seconds);
      if (ret == 0) ret = t1.event-t2.event;
      return ret;
    }

    public boolean equals(Object obj) {
       // Two comparators count as equal only if they are the same object.
       return obj == this;
    }
  }

}
