/*
 * Writes per-thread, indented and prefixed trace lines to the DS trace channel and to a
 * size-limited, rolling trace file. Each public trace overload checks the instance level and the
 * calling thread's suppression state. It then builds the text, from a message source or by
 * serializing a DOM document, and hands it to traceAlways. traceAlways adds the thread prefix and
 * indent, sends the line to DDSTrace, timestamps it and prints it to the shared PrintWriter under
 * the instance lock. Indent, color, prefix and suppression live in ThreadLocals, so threads
 * sharing one tracer keep separate state. A static tracer is reference-counted by initialize and
 * cleanup, and getDefaultTracer falls back to it.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.MessageSource;
import com.novell.nds.dstrace.DDSTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Document;

/**
 *	Provides thread-unique debug tracing for DirXML Engine.
 *<P>
 *	Other modules within the Engine can get a reference to an Engine
 *	instance of this class through ThreadVars or ThreadGroupVars using
 *	the key "default-tracer".
 *<P>
 *	An engine instance of this class is created during engine initialization
 *	and trace is written to the configured global trace file.
 *<P>
 *	If tracing has not been initialized by the Engine and is used by other
 *	modules, a static engine instance of EngineTrace is created.  That
 *	instance writes only to stderr, with DS trace disabled and level 0.
 */

public class EngineTrace implements TraceInterface {

    /**
     * Thresholds compared against traceLevel: plain messages need a level of at least 1 and
     * document dumps at least 2.
     */
    public static final int DEFAULT_TRACE_LEVEL = 1;
    public static final int DEFAULT_XML_TRACE_LEVEL = 2;
    public static final int DEFAULT_RULE_TRACE_LEVEL = 3;


    /**
     * Chooses the short name and thread ID in the constructor; -1 and 0 are handled specially
     * there.
     */
    protected long entryID;
    protected int traceLevel = 0;
    /**
     * Holds each thread's Prefix; a thread that never sets one reads null here and traceAlways
     * uses defaultPrefix instead.
     */
    protected ThreadLocal prefix = new ThreadLocal();
    protected String traceFilename = null;
    protected PrintWriter traceFile = null;
    /**
     * The same stream that traceFile wraps; its byte count decides when rollFiles runs.
     */
    protected SizeOutputStream traceStream = null;
    protected long maxTraceFileSize = 0L;
    /**
     * maxFileSize is one tenth of the configured limit and is the roll threshold for the live
     * file, with 0 meaning no rolling; with the live file plus nine numbered copies, the total
     * stays near the limit.
     */
    protected long maxFileSize = 0L;
    /**
     * Two parts of the rolled file names, placed before and after the copy number, built by
     * setTraceFile.
     */
    protected String[] filenameFmt = null;

    /**
     * Per-thread indent in TAB units, with a stack of earlier values so popIndent can restore
     * them.
     */
    protected ThreadLocal indentCount = new ThreadLocalInt(0);
    protected ThreadLocal indentStack = new ThreadLocalStack();

    /**
     * Per-thread color passed to DDSTrace, starting at 3 for every thread.
     */
    protected ThreadLocal color = new ThreadLocalInt(3);
    protected ThreadLocal colorStack = new ThreadLocalStack();

    /**
     * suppressLevel is the nesting depth of suppress calls; suppressedCount records whether any
     * trace call was skipped while suppressed.
     */
    protected ThreadLocal suppressLevel = new ThreadLocalInt(0);
    protected ThreadLocal suppressedCount = new ThreadLocalInt(0);

    protected Prefix defaultPrefix;
    protected String shortName;
    /**
     * Bumped by setShortName so each cached Prefix knows to rebuild its string.
     */
    protected int shortNameRevision = 0;
    protected boolean disableDSTrace = false;
    protected boolean disableTimestamp = false;

    /**
     * Used only when the localized time format cannot be loaded in the static block.
     */
    protected static final String DEFAULT_TIME_FORMAT = "[MM/dd/yy HH:mm:ss.SS]: ";

    /**
     * Keys looked up in messageSource, not text shown directly.
     */
    protected static final String TRACE_PREFIX = "et_pre";
    protected static final String TRACE_SUB_ID = "et_sid";
    protected static final String TRACE_PUB_ID = "et_pid";
    protected static final String TRACE_UNKNOWN_ID = "et_uknwn";
    protected static final String TRACE_ENG_ID = "et_eid";
    protected static final String TRACE_ENG = "et_eng";
    protected static final String TRACE_TIMEFORMAT = "et_timeformat";
    protected static final String TRACE_NULL_DOCUMENT = "et_nulldoc";
    protected static final String TRACE_ROLL_MSG = "et_rollmsg";
    protected static final String TRACE_SUPPRESSED_MSG = "et_suppressed";

    protected static final String TAB = "  ";

    /**
     * Upper bound, 512 KiB, on the buffer cp allocates.
     */
    protected static final int MAX_COPY_BUFFER_SIZE = 524288;

    protected static LocalizedMessageSource messageSource;

    /**
     * Guards defaultElementMap writes in setDefaultSensitiveElements.
     */
    protected static Object gate = new Object();  // method synchronization object
    protected static String timeFormatString;
    /**
     * Shared by all threads and instances; timeStampMessage locks it because SimpleDateFormat
     * keeps mutable state while formatting.
     */
    protected static SimpleDateFormat timeFormat;
    protected static Map defaultElementMap = null;

    /**
     * Counts initialize calls not yet matched by cleanup; only the 0-to-1 step builds
     * staticTracer.
     */
    protected static int initCount = 0;

    /**
     * Keeps this default text if the static block fails before replacing it.
     */
    protected static String traceSuppressedMsg = "-- trace suppressed";
    public static EngineTrace staticTracer = null;

    static {
      // Any failure while loading the source or the format falls back to DEFAULT_TIME_FORMAT, so
      // timeFormat is always set.
      try {
	messageSource = new LocalizedMessageSource(
	  "com.novell.nds.dirxml.engine.EngineTrace");
	timeFormatString = messageSource.getMessageString(TRACE_TIMEFORMAT);
	timeFormat = new SimpleDateFormat(timeFormatString);
	traceSuppressedMsg = messageSource.getMessageString(TRACE_SUPPRESSED_MSG);
      } catch (Throwable t) {
	timeFormatString = DEFAULT_TIME_FORMAT;
	timeFormat = new SimpleDateFormat(timeFormatString);
      }
    }


    public EngineTrace (long entryID) {
	this(entryID, null);
    }


    public EngineTrace (long entryID, String shortName) {
	String tID;

	this.entryID = entryID;

	// -1 gives the localized unknown name and an empty ID, 0 gives the engine name and ID, and any
	// other value uses shortName or the number, e.g. 42 with a null name gives "42".
	switch ((int) entryID) {
	  case -1: this.shortName = messageSource.getMessageString(TRACE_UNKNOWN_ID);
	    tID = "";
	    break;
	  case 0: this.shortName = messageSource.getMessageString(TRACE_ENG);
	    tID = messageSource.getMessageString(TRACE_ENG_ID);
	    break;
	  default: this.shortName = shortName == null? Long.toString(entryID): shortName;
	    tID = "";
	    break;
	}
	// prefix.set reaches only the constructing thread; other threads fall back to this
	// defaultPrefix.
	defaultPrefix = new Prefix(tID);
	prefix.set(defaultPrefix);
    }


    /**
     *	Creates static Engine instance of EngineTrace class, using
     *	ConfigAbstraction to get current system settings.
     *	A class initialization count is also maintained.
     */
    static void
      initialize () {

	// Later calls only raise the count, so the settings are read once, by the first caller.
	if (++initCount == 1) {
	  staticTracer = new EngineTrace(0L);
	  staticTracer.setLevel(ConfigAbstraction.getGlobalTraceLevel());
	  staticTracer.setTraceFile(ConfigAbstraction.getGlobalTraceFilename());
	  staticTracer.setMaxTraceFileSize(ConfigAbstraction.getGlobalTraceSizeLimit());
	  ConfigAbstraction.initializeXSLTrace();
	}

    }


    /**
     *	Closes the static trace file after flushing it, when the last
     *	initialization is released.
     */
    static void
      cleanup () {

	// The tracer is closed only when the last matching cleanup brings the count to zero.
	if (--initCount == 0) {
	  ConfigAbstraction.cleanupXSLTrace();
	  if (staticTracer != null) staticTracer.close();
	  staticTracer = null;
	}

	// Clamping keeps an extra cleanup from leaving the count at -1, where the next initialize
	// would reach 0 instead of 1 and skip creating the tracer.
	if (initCount < 0) initCount = 0;

    }


    public void
      setThreadPrefix (String threadPrefix) {

        // The Prefix builds and caches its formatted string on first use.
        prefix.set(new Prefix(threadPrefix));
    }


    void
      setSubscriberThread () {

        prefix.set(new Prefix(messageSource.getMessageString(TRACE_SUB_ID)));
    }


    void
      setPublisherThread () {

        prefix.set(new Prefix(messageSource.getMessageString(TRACE_PUB_ID)));
    }


    /**
     *	Returns current indent count (tabs) for the current thread.
     *<P>
     *	@return indent count (tabs) for the current thread
     */
    public int
      getIndent () {

	// Any failure reading the thread value is reported as no indent.
	try {
	  return ((Integer) indentCount.get()).intValue();
	} catch (Throwable t) {
	  return 0;
	}
    }


    /**
     *	Pushes the current indent count for a thread, increments the
     *	current count by tabCount (tabs), and makes the new count
     *	current.
     *<P>
     * 	@param	tabCount	number of tabs to increment the indent by
     */
    public void
      pushIndent (int tabCount) {

	// Pushes and pops both do nothing at level 0 or below, so a matching pair stays balanced only
	// if the level does not cross zero between them.
	if (traceLevel > 0) {
	  try {
	    Stack stack = (Stack) indentStack.get();
	    Integer curCount = (Integer) indentCount.get();

	    stack.push(curCount);			// push current count
	    // Example: with count 2, pushIndent(1) stores 2 on the stack and makes the count 3, so
	    // traceAlways adds three TABs (six spaces).
	    indentCount.set(new Integer(curCount.intValue() + tabCount));
	  } catch (Throwable t) {}
	}
    }


    /**
     *	Pops the stack and sets the indent count for the current
     *	thread (tabs).
     */
    public void
      popIndent () {

	if (traceLevel > 0) {
	  try {
	    // Popping an empty stack throws, which is swallowed, leaving the count unchanged.
	    indentCount.set(((Stack) indentStack.get()).pop());
	  } catch (Throwable t) {}
	}
    }


    public boolean
      checkSuppressed () {

	// Every public trace overload calls this before writing; any suppressed call leaves
	// suppressedCount above zero, which unsuppress tests.
	boolean suppressed = ((Integer) suppressLevel.get()).intValue() > 0;

	if (suppressed) suppressedCount.set(
	  new Integer(((Integer) suppressLevel.get()).intValue() + 1));
	return suppressed;
    }


    public void
      suppress () {

	int curLevel = ((Integer) suppressLevel.get()).intValue();

	// Only the outermost suppress clears the count, so nested pairs share one notice.
	if (curLevel == 0) suppressedCount.set(new Integer(0));
	suppressLevel.set(new Integer(curLevel+1));
    }


    public void
      unsuppress () {

	int curLevel = ((Integer) suppressLevel.get()).intValue();
	int curCount = ((Integer) suppressedCount.get()).intValue();

	suppressLevel.set(new Integer(curLevel-1));
	// Only the call that closes the outermost level writes the notice, and it goes through
	// traceAlways, so neither level nor suppression can hide it.
	if (curLevel == 1 && curCount > 0) traceAlways(traceSuppressedMsg);

    }


    /**
     *	Pushes current color for a thread, and sets the new
     *	color as current.
     *<P>
     *	Color pushes and rollbacks are inhibited if tracing is not enabled. 
     */
    public void
    pushColor (int newColor) {

	if (traceLevel > 0) {
	  pushColorAlways(newColor);
	}
    }


    /**
     *	Pushes current color for a thread, and sets the new
     *	color as current.
     *<P>
     *	Color pushes and rollbacks unconditionally generate color pushes.
     */
    public void
    pushColorAlways (int newColor) {

	// Failures are swallowed, leaving the color unchanged.
	try {
	  Stack stack = (Stack) colorStack.get();

	  stack.push((Integer) color.get());			// push current color
	  color.set(new Integer(newColor));
	} catch (Throwable t) {}
    }


    /**
     *	Pops the stack and sets the color for the current
     *	thread.
     *<P>
     *	Color pops and rollbacks are inhibited if tracing is not enabled. 
     */
    public void
      popColor () {

	if (traceLevel > 0) {
	  popColorAlways();
	}
    }


    /**
     *	Pops the stack and sets the color for the current
     *	thread.
     *<P>
     *	Color pops and rollbacks unconditionally generate color rollbacks.
     */
    public void
      popColorAlways () {

	try {
	  // An empty stack throws on pop; this is swallowed and the current color stays.
	  color.set(((Stack) colorStack.get()).pop());
	} catch (Throwable t) {}
    }


    void
      close () {

	PrintWriter file = null;

	// Only the reference is read under the lock; the flush and close run outside it, and traceFile
	// keeps pointing to the closed writer.
	synchronized (this) {
	  file = traceFile;
	}

	if (file != null) {
	  file.flush();
	  file.close();
        }
    }


    public void
      trace (String message) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(message);
    }


    public void
      trace (int level, String message) {

	// Each overload sends its output only if the instance level reaches the threshold and the
	// thread is not suppressed.
	if (traceLevel >= level && !checkSuppressed()) traceAlways(message);
    }


    public void
      trace (int level, XmlDocument document) {

	if (traceLevel >= level && !checkSuppressed()) {

	  // A missing wrapper or a wrapper without a DOM document is traced as the localized
	  // null-document message.
	  if (document == null || document.getDocumentNS() == null) {
	    traceAlways(TRACE_NULL_DOCUMENT, messageSource, null);

	  } else traceAlways(document.getDocumentNS());

	}
    }


    public void
      trace (int level, Document document) {

	if (traceLevel >= level && !checkSuppressed()) traceAlways(document);
    }


    public void
      trace (String msgID, MessageSource source) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(msgID, source, (Object[]) null);
    }


    public void
      trace (int level, String msgID, MessageSource source) {

	if (traceLevel >= level && !checkSuppressed())
	  traceAlways(msgID, source, (Object[]) null);
    }


    public void
      trace (XmlDocument xmlDocument) {

	// Delegates at level 2, which runs the level and suppression check once more.
	if (traceLevel >= DEFAULT_XML_TRACE_LEVEL && !checkSuppressed())
	  trace(DEFAULT_XML_TRACE_LEVEL, xmlDocument);
    }


    public void
      trace (Document document) {

	if (traceLevel >= DEFAULT_XML_TRACE_LEVEL && !checkSuppressed()) {
	  traceAlways(document);
	}
    }


    public void
      trace (String messageID, MessageSource source, Object parm1) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1});
    }


    public void
      trace (int level,String messageID, MessageSource source, Object parm1) {

	if (traceLevel >= level && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1});
    }


    public void
      trace (String messageID, MessageSource source, Object parm1, Object parm2) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1, parm2});
    }


    public void
      trace (int level, String messageID, MessageSource source, Object parm1
	, Object parm2) {

	if (traceLevel >= level && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1, parm2});
    }


    public void
      trace (String messageID, MessageSource source, Object parm1, Object parm2
	, Object parm3) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1, parm2, parm3});
    }


    public void
      trace (int level, String messageID, MessageSource source, Object parm1
	, Object parm2, Object parm3) {

	if (traceLevel >= level && !checkSuppressed())
	  traceAlways(messageID, source, new Object[] {parm1, parm2, parm3});
    }


    public void
      trace (String messageID, MessageSource source, Object[] parms) {

	if (traceLevel >= DEFAULT_TRACE_LEVEL && !checkSuppressed())
	  traceAlways(messageID, source, parms);
    }


    public void
      trace (int level,String messageID, MessageSource source, Object[] parms) {

	if (traceLevel >= level && !checkSuppressed())
	  traceAlways(messageID, source, parms);
    }


    protected void
      traceAlways (String messageID, MessageSource source, Object[] parms) {

	// source must not be null; the message arguments go to getMessage as given, including null.
	traceAlways(source.getMessage(messageID, parms));

    }


    protected void
      traceAlways (String message) {

	Prefix threadPrefix = null;
	try {
	  threadPrefix = (Prefix) prefix.get();
	} catch (Throwable t) {}
	// Covers threads that never set a prefix, and a failed get.
	if (threadPrefix == null) threadPrefix = defaultPrefix;

	int indent = ((Integer) indentCount.get()).intValue();

	// The capacity is an estimate; the buffer grows if the prefix and indent take more room.
	StringBuffer sb
	  = new StringBuffer(threadPrefix.getPrefix(this).length()
	  + message.length() + indent);

        // The second getPrefix call returns the string cached by the first.
        sb.append(threadPrefix.getPrefix(this));
        for(int i = 0; i < indent; i++) sb.append(TAB);
	sb.append(message);
	message = sb.toString();

	try {
	  if (!disableDSTrace)
	    DDSTrace.trace(217, ((Integer) color.get()).intValue(), message);

	  // The timestamp is added only to the copy that goes to the file.
	  if (!disableTimestamp) message = timeStampMessage(message);
	  
	  PrintWriter file = null;

	  // The lock covers the roll check, the reading of the writer reference and the println, so a
	  // roll cannot close the writer between reading and printing.
	  synchronized (this) {
	    // The check uses the character count as a size estimate. Example: threshold 1,000,000,
	    // stream size 999,950 and an 80-character line give 1,000,030, so the files roll first and
	    // the line opens the new file.
	    if (traceStream != null && maxFileSize != 0L
	      && traceStream.getSize() + message.length() > maxFileSize) rollFiles();

	    file = traceFile;

	    if (file != null) file.println(message);
	  }

	} catch (Throwable t) {
	  // Failures while reporting the first error are swallowed, so this path does not throw.
	  try {
	    if (!disableDSTrace)
	      DDSTrace.trace(217, 12
		, "Error generating trace message: "
		+ DDSTrace.getStackTrace(t));

	    PrintWriter file = null;
	    synchronized (this) {
	      file = traceFile;
	    }

	    if (file != null) {
	      message = "Error generating trace message: " + t.toString();
	      if (!disableTimestamp) message = timeStampMessage(message);
	      file.println(message);
	    }
	  } catch (Throwable t1) {}
	}
    }


    protected void
      traceAlways (Document document) {

	// A null document is traced as the localized null-document message, like the XmlDocument path.
	if (document == null) {
	  traceAlways(TRACE_NULL_DOCUMENT, messageSource, null);

	} else {
	  StringWriter stringWriter = new StringWriter();
	  Trace_DOMWriter docWriter = new Trace_DOMWriter(document, stringWriter);

	  docWriter.setIndent(true);
	  docWriter.setIndentString(TAB);
	  // A thread-group map overrides the static default and is handed to the writer as its
	  // sensitive-element map.
	  Map elementMap = (Map) ThreadGroupVars.get("suppression-map");
	  if (elementMap == null) elementMap = defaultElementMap;
	  docWriter.setSensitiveElements(elementMap);

	  try {

	    // Start the document on its own line.
	    stringWriter.write('\n');
	    docWriter.write();

	  } catch (IOException e) {}

	  stringWriter.flush();

	  // The whole serialized document goes out as one message, so it gets a single prefix,
	  // timestamp and indent at its start.
	  traceAlways(stringWriter.toString());
	}
    }


    public int
      getLevel () {

	return traceLevel;
    }


    public void
      setLevel (int newLevel) {

	// Takes effect at once for every thread sharing this tracer; the field is read without
	// locking.
	traceLevel = newLevel;
    }


    public void
      setShortName (String shortName) {

	this.shortName = shortName;
	// Raising the revision makes each thread's Prefix rebuild its string on its next use.
	shortNameRevision++;
    }


    static void
      setDefaultSensitiveElements (Map elements) {

      synchronized (gate) {
        defaultElementMap = elements;
      }
    }


    public synchronized void
      setTraceFile (String filename) {

        // The old writer is closed and both references cleared before the new name is opened, so a
        // failed open leaves no file output.
        if (traceFile != null) {
            try {
                traceFile.flush();
                traceFile.close();
            } catch (Throwable t) {}
                traceFile = null;
                traceStream = null;
        }

        traceFilename = filename;

        if (traceFilename != null) {
            try {
              // "stderr" and "stdout" are special names whose count starts at 0; any other name is
              // a file path.
              if (filename.equals("stderr"))
                traceStream = new SizeOutputStream((OutputStream) System.err, 0L);

              else if (filename.equals("stdout"))
                traceStream = new SizeOutputStream((OutputStream) System.out, 0L);

              else {
                File file = new File(traceFilename);
                // The existing length, 0 if the file is absent, counts toward the roll threshold
                // because new lines are appended.
                long size = file.length();

                traceStream = new SizeOutputStream(new FileOutputStream(file, true), size);
              }

	      // The PrintWriter is created with automatic flushing, so each println reaches the
	      // stream.
	      traceFile = new PrintWriter(traceStream, true);
	      // Recomputed here so the threshold matches the current limit.
	      maxFileSize = maxTraceFileSize / 10L;
	      filenameFmt = new String[2];

        // Scans backwards to the last '.' or File.separatorChar, stopping before index 0.
        // "trace.log" splits into "trace_" and ".log", so rolled files are "trace_1.log" through
        // "trace_9.log". A name with no dot, such as "trace", gives "trace_1".
        char c = 0;
	      int i = traceFilename.length() - 1;
	      for (; i > 0; i--) {
		c = traceFilename.charAt(i);
		if (c == '.' || c == File.separatorChar) break;
	      }

	      // c is '.' only if the scan stopped on a dot. Stopping on a separator or at index 0
	      // takes the else branch, e.g. "logs.d/trace" gives "logs.d/trace_".
	      if (c == '.') {
		filenameFmt[0] = traceFilename.substring(0, i) + "_";
		filenameFmt[1] = traceFilename.substring(i, traceFilename.length());

	      } else {
		filenameFmt[0] = traceFilename + "_";
		filenameFmt[1] = new String();
	      }

            } catch (Throwable t) {
              StatusLog.logError(Errors.E_UNABLE_TO_OPEN_TRACE_FILE
                , filename, t);
                // Both references are cleared so traceAlways skips file output; traceFilename
                // still keeps the name.
                traceStream = null;
                traceFile = null;
            }
        }

    }


    public synchronized void
      setMaxTraceFileSize (long sizeLimit) {

	maxTraceFileSize = sizeLimit;
	// Example: a limit of 10,000,000 gives a threshold of 1,000,000 bytes for the live file.
	maxFileSize = maxTraceFileSize / 10L;
    }


    public void
      setDisableDSTrace (boolean flag) {

	disableDSTrace = flag;
    }


    public boolean
      getDisableDSTrace () {

	return disableDSTrace;
    }


    public void
      setDisableTimestamp (boolean flag) {

	disableTimestamp = flag;
    }


    public boolean
      getDisableTimestamp () {

	return disableTimestamp;
    }


    public static EngineTrace
      getDefaultTracer () {

	// The lookup order is the thread's own tracer, then the thread group's, then the static one.
	EngineTrace tracer = (EngineTrace) ThreadVars.get("default-tracer");

	if (tracer == null) {
	  tracer = (EngineTrace) ThreadGroupVars.get("default-tracer");

	  if (tracer == null) {
	    tracer = staticTracer;

	    if (tracer == null) {
	      // This fallback is level 0 and writes only to stderr; the first initialize call replaces
	      // it with a configured tracer.
	      tracer = staticTracer = new EngineTrace(0L);
	      tracer.setDisableDSTrace(true);
	      tracer.setTraceFile("stderr");
	      tracer.setLevel(0);
	    }
	  }
	}

	return tracer;
    }


    static int
      nativeTrace (String message) {

	// Returns the tracer's level after tracing, or 0 if none was found.
	int level = 0;
	EngineTrace tracer = getDefaultTracer();

	if (tracer != null) {
	  tracer.trace(message);
	  level = tracer.getLevel();
	}
	return level;
    }


    static int
      nativeTraceLevel () {

	EngineTrace tracer = getDefaultTracer();
	return (tracer != null)? tracer.getLevel(): 0;
    }


    protected static String
      timeStampMessage (String message) {

	// The capacity is based on the pattern length, not the formatted length; the buffer grows if
	// needed.
	StringBuffer sb = new StringBuffer(timeFormatString.length() + message.length());

	// Locking the shared formatter keeps concurrent threads from mixing date fields.
	synchronized (timeFormat) {
	  sb.append(timeFormat.format(new Date()));
	}
	sb.append(message);

	return sb.toString();
    }


    protected void
      rollFiles () {

	try {
	  // The roll notice is written to the old file before it is saved as copy 1.
	  traceFile.write('\n');
	  traceFile.write(messageSource.getMessageString(TRACE_ROLL_MSG));
	  traceFile.write('\n');

	  File src = null;

	  // Shifts copies upward from 8 down to 1: _8 replaces _9, which is deleted, and _1 becomes
	  // _2. Afterwards src names the now-free _1 file.
	  for (int i = 8; i > 0; i--) {
	    src = new File(filenameFmt[0] + i + filenameFmt[1]);
	    File dest = new File(filenameFmt[0] + (i + 1) + filenameFmt[1]);
	    dest.delete();
	    src.renameTo(dest);
	  }

	  // Closing flushes buffered lines to disk before the file is copied.
	  try {
	    traceFile.flush();
	    traceFile.close();
	  } catch (Throwable t) {}

	  traceFile = null;
	  traceStream = null;

	  try {
	    // The live file is copied into _1 and then reopened with truncation; the finally block
	    // opens a fresh writer even if the copy fails.
	    cp(new File(traceFilename), src);
	  } finally {
	    traceStream = new SizeOutputStream(
	      new FileOutputStream(traceFilename, false), 0L);
	    traceFile = new PrintWriter(traceStream, true);
	  }

	} catch (Throwable t) {
	  // Roll failures are only reported to DS trace; the writer from the finally block is kept.
	  if (!disableDSTrace)
	    DDSTrace.trace(217, 12
	      , "Error rolling trace files: "
	      + DDSTrace.getStackTrace(t));
	}
    }


    private static void
      cp (File src, File dest) throws IOException {

        // Each stream is closed in its own finally block, so a failed output open still closes the
        // input.
        InputStream is = new FileInputStream(src);
        try {
        OutputStream os = new FileOutputStream(dest, false);
        try {
        long len = src.length();
        // a zero-length buffer would make read() return 0 forever
        byte[] buffer = new byte[(len > 0 && len < EngineTrace.MAX_COPY_BUFFER_SIZE)?
          (int) len: EngineTrace.MAX_COPY_BUFFER_SIZE];
        int bytesRead = 0;

        while ((bytesRead = is.read(buffer)) != -1)
                os.write(buffer, 0, bytesRead);

        } finally {
        os.close();
        }
        } finally {
        is.close();
        }
    }


    /**
     * Caches one formatted prefix per thread and records the short-name revision it was built
     * from.
     */
    protected static class Prefix {

	private String prefix;
	private String threadID;
	private int revision;


	Prefix (String threadID) {

	    this.threadID = threadID;
	    revision = 0;
	}


	String
	  getPrefix (EngineTrace caller) {

	    // Rebuilds on first use or after setShortName has raised the tracer's revision past the
	    // cached one.
	    if (prefix == null || revision < caller.shortNameRevision) {
              prefix = EngineTrace.messageSource.getMessage(TRACE_PREFIX,
                new String[] {caller.shortName, threadID});
	      revision = caller.shortNameRevision;
	    }

	    return prefix;
	}

    }


    /**
     * Counts bytes written to the wrapped stream. FilterOutputStream routes write(byte[]) to the
     * three-argument form and that to write(int) per byte, so depth lets only the outermost call
     * add to size. Example: write of a 10-byte array nests to depth 3, and size grows by 10, once.
     */
    private static class SizeOutputStream extends FilterOutputStream {
      private int depth = 0;
      /**
       * Starts at the size passed in, the existing file length when appending.
       */
      private long size;

      SizeOutputStream (OutputStream os, long size) {
        super(os);
        this.size = size;
      }


      long
	getSize () {
        return size;
      }


      public void write (int b)
        throws IOException {

        depth++;
        try {
          super.write(b);
	  if (depth == 1) size += 1L;

        } finally {
          depth--;
        }
      }


      public void write (byte[] b)
        throws IOException {

        depth++;
        try {
          super.write(b);
          if (depth == 1) size += (long) b.length;

        } finally {
          depth--;
        }
      }


      public void write(byte[] b, int off, int len)
        throws IOException {

        depth++;
        try {
          super.write(b, off, len);
          if (depth == 1) size += (long) len;

        } finally {
          depth--;
        }
      }

    }


    /**
     * Gives each thread its own Integer starting at the value supplied.
     */
    private static class ThreadLocalInt extends ThreadLocal {

      private int defaultValue = 0;


      ThreadLocalInt (int defaultValue) {

        this.defaultValue = defaultValue;
      }


      protected synchronized Object
        initialValue () {

        return new Integer(defaultValue);
      }

    }


    /**
     * Gives each thread its own empty Stack on first use.
     */
    private static class ThreadLocalStack extends ThreadLocal {

      protected synchronized Object
        initialValue () {

        return new Stack();
      }

    }


}

// end class: EngineTrace
