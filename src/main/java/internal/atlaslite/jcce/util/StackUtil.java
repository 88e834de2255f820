package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * The <code>StackUtil</code> utility class is designed to provide information
 * about the stack or stack trace making use of reflection and other support.
 */
public class StackUtil
{
  /**
   * EXCEPTION_MSG_SEPARATOR is used as the default separator between exception
   * messages when extracted by extractMessages() or toStringThrowable().
   */
  public static final String EXCEPTION_MSG_SEPARATOR =
    "\n" + StringUtil.getSpaces(1) + "=>";

  /**
   * UNLIMITED_LEVELS indicates no limit when passed to getStackTrace.
   */
  public static final int UNLIMITED_LEVELS = Integer.MAX_VALUE;

  /**
   * Fields are class, file, method and line. MessageFormat renders the Integer line with the
   * default locale's number format, so line 1234 may read "1,234", and a missing file name reads
   * "null".
   */
  private static final String TRACE_LINE_TEMPLATE = "{0}: {1}: {2}: {3}";

  // Internal constant(s).

  private static final String[] EMPTY_RESULT = new String[0];

  /**
   * Constructs structured information about the caller based on the caller's
   * class name.
   *
   * @param className The name of the caller's class.
   *
   * @return An instance of <code>CallerInfo</code> describing with the caller.
   */
  public static CallerInfo getCallerInformation(String className)
  {
    // Checked here because Collections.singleton accepts null and would otherwise produce a
    // one-element set containing null.
    if (className == null)
    {
      throw new NullPointerException("Implementing class must not be null");
    } // end if
    return getCallerInformation(Collections.singleton(className));
  }

  /**
   * Constructs structured information about the Throwable based on the stack
   * trace.
   *
   * @return An instance of <code>CallerInfo</code> describing with the caller.
   */
  public static CallerInfo getThrowerInformation()
  {
    // The stack is captured here, so the result names a thrower only while an exception
    // constructor is running on this thread.
    return new ThrowerInfo(Thread.currentThread().getStackTrace());
  }
  
  /**
   * Constructs structured information about the caller based on a set of
   * classes which may contain the caller's entry point.
   *
   * @param implEntryPoints A set of classes which may implement this method
   *                        and contain the caller.
   *
   * @return An instance of <code>CallerInfo</code> describing with the caller.
   */
  public static CallerInfo getCallerInformation(
    Collection <? extends String> implEntryPoints)
  {
    if (implEntryPoints == null)
    {
      throw new NullPointerException(
        "Set of Implementing classes must not be null");
    } // end if
    // An empty set would match no frame, so every result would be unknown.
    if (implEntryPoints.isEmpty())
    {
      throw new IllegalArgumentException(
        "Set of Implementing classes must not be empty");
    } // end if
    // The stack is captured now, and its analysis is deferred until a getter is called.
    return new StaticCallerInfo(
      Thread.currentThread().getStackTrace(), implEntryPoints);
  }

  /**
   * Extracts the complete stack trace from a Throwable, including all
   * levels of nested exceptions.
   *
   * @param ex The Throwable containing the exception and reference to any
   *           nested problems.
   *
   * @return The complete stack trace of the exception; returned as an array
   *         of individual lines for easier logging. The trace starts with the
   *         frames of the exception which was actually thrown and then prints
   *         the relevant causes. 
   */
  public static String [] getStackTrace(Throwable ex)
  {
    return getStackTrace(ex, Integer.MAX_VALUE);
  }

  /**
   * Extracts the complete stack trace from a Throwable, including all
   * levels of nested exceptions.
   *
   * @param ex The Throwable containing the exception and reference to any
   *           nested problems.
   * @param maxLines The maximum number of lines to include in the returned
   *                 array (zero returns an empty array). Note that if the
   *                 number of lines is less than zero then the limit is
   *                 set to zero.
   *
   * @return The complete stack trace of the exception; returned as an array
   *         of individual lines for easier logging. The trace starts with the
   *         frames of the exception which was actually thrown and then prints
   *         the relevant causes. 
   */
  public static String [] getStackTrace(Throwable ex, int maxLines)
  {
    String [] result;

    if (null == ex || maxLines <= 0)
    {
      // The shared zero-length array can go to every caller because it has no elements to alter.
      result = EMPTY_RESULT;
    } // end if
    else
    {
      int limit = Math.max(0, maxLines);
      int count = 0;
      Collection <String> list = new ArrayList <String> ();
      boolean first = true;

      // The first throwable gets frames only, with no header line. Every later cause gets a
      // "Caused by:" line and a header before its frames. Each cause prints all of its own frames,
      // without trimming frames shared with the enclosing one.
      for (Throwable cause : new CauseIterable (ex))
      {
        // Checked before the header, so an exhausted limit never leaves a "Caused by:" line
        // without frames.
        if (count >= limit)
        {
          break;
        } // end if
        if (!first)
        {
          list.add("Caused by:");
          // CoreException headers are built from the class name and getMessage() rather than from
          // toString().
          if (cause instanceof CoreException)
          {
            list.add(
              cause.getClass().getName() + ": " +
              ((CoreException)cause).getMessage());
          } // end if
          else
          {
            list.add(cause.toString());
          } // end else
        } // end if

        for (StackTraceElement frame : cause.getStackTrace())
        {
          Object[] args = new Object[]
          {
            frame.getClassName(),
            frame.getFileName(),
            frame.getMethodName(),
            frame.getLineNumber(),
          };
          list.add(MessageFormat.format(TRACE_LINE_TEMPLATE, args));
          // Only frame lines count toward the limit; "Caused by:" and header lines do not, so the
          // array can hold more than maxLines entries. Example: maxLines 3, an exception with 2
          // frames and a cause with 5 give 2 frames, "Caused by:", the cause header and 1 frame,
          // which is 5 lines.
          if (++count >= limit)
          {
            break;
          } // end if
        } // end for

        first = false;
      } // end for

      result = list.toArray(new String [list.size()]);
    } // end else

    return result;
  }

  /**
   * Formats the top-most frame of the stack trace of a Throwable.
   *
   * @param ex The Throwable whose stack trace is inspected.
   *
   * @return The formatted top frame of the stack trace; an empty string if
   *         the Throwable is null or has no stack trace.
   */
  public static String getTopOfStack(Throwable ex)
  {
    String result = "";

    if (null != ex)
    {
      StackTraceElement[] stack = ex.getStackTrace();
      // Only the first element is formatted, since the loop exits after one pass. An empty stack
      // leaves the empty string.
      for (StackTraceElement frame : stack)
      {
        Object[] args = new Object[]
        {
          frame.getClassName(),
          frame.getFileName(),
          frame.getMethodName(),
          frame.getLineNumber(),
        };
        result = MessageFormat.format(TRACE_LINE_TEMPLATE, args);
        break;
      } // end for
    } // end if

    return result;
  }

  /**
   * Iterates over the chain of causes of a single (root) exception.
   * The main use for this method is to extract exception messages from
   * the standard {@link Throwable Exception} hierarchy.
   */ 
  public static class CauseIterable
    implements Iterable <Throwable>
  {
    private final Throwable m_start;

    public CauseIterable(Throwable cause)
    {
      m_start = cause;
    }

    // ------------------------------------------------------------------------
    // Override(s) from Iterable Interface
    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Iterator <Throwable> iterator()
    {
      Iterator <Throwable> result;

      // A CoreException start hands iteration entirely to its getCauses() list. Otherwise the
      // getCause() chain is followed until a CoreException appears in it. From then on that
      // exception's getCauses() list supplies the remaining elements, and getCause() is no longer
      // followed.
      if (m_start instanceof CoreException)
      {
        result = ((CoreException)m_start).getCauses().iterator();
      } // end if
      else
      {
        result = new Iterator <Throwable> ()
        {
          private Throwable m_current = m_start;
          @SuppressWarnings("synthetic-access")
          private Iterator <Throwable> m_core;

          /**
           * {@inheritDoc}
           */
          public boolean hasNext()
          {
            // True while a getCause() link remains or the switched-to list still has elements. A
            // null start gives an empty iteration.
            return m_current != null || (m_core != null && m_core.hasNext());
          }

          /**
           * {@inheritDoc}
           */
          public Throwable next()
          {
            if (!hasNext())
            {
              throw new NoSuchElementException();
            } // end if

            Throwable result;
            if (m_core != null)
            {
              result = m_core.next();
            } // end if
            else if (m_current instanceof CoreException)
            {
              // The CoreException found in the chain is not returned itself. Its getCauses() list
              // replaces the rest of the chain.
              m_core = ((CoreException)m_current).getCauses().iterator();
              m_current = null;
              result = m_core.next();
            } // end else if
            else
            {
              result = m_current;
              m_current = m_current.getCause();
            } // end else

            return result;
          }
        };
      } // end else

      return result;
    }
  }

  /**
   * Extract the messages from a single (root) exception.
   * The main use for this method is to extract exception messages from
   * the standard {@link Throwable Exception} hierarchy.
   *
   * @param cause The root exception to process.
   *
   * @return The <em>captured</em> list of exception messages.
   */ 
  public static String extractMessages(Throwable cause)
  {
    return extractMessages(cause, EXCEPTION_MSG_SEPARATOR);
  }

  /**
   * Extract the messages from a single (root) exception.
   * The main use for this method is to extract exception messages from
   * the standard {@link Throwable Exception} hierarchy.
   *
   * @param cause The root exception to process.
   * @param maxCount The maximum number of messages to capture.
   *
   * @return The <em>captured</em> list of exception messages.
   */ 
  public static String extractMessages(Throwable cause, int maxCount)
  {
    // Clamped so this overload always yields at least the first message.
    return extractMessages(cause, EXCEPTION_MSG_SEPARATOR, Math.max(1, maxCount));
  }

  /**
   * Extract the messages from a single (root) exception.
   * The main use for this method is to extract exception messages from
   * the standard {@link Throwable Exception} hierarchy.
   *
   * @param cause The root exception to process.
   * @param separator The separator used ot separate each exception message.
   *
   * @return The <em>captured</em> list of exception messages.
   */ 
  public static String extractMessages(Throwable cause, String separator)
  {
    // Five messages by default when only a separator is given.
    return extractMessages(cause, separator, 5);
  }

  /**
   * Extract the messages from a single (root) exception.
   * The main use for this method is to extract exception messages from
   * the standard {@link Throwable Exception} hierarchy.
   *
   * @param cause The root exception to process.
   * @param separator The separator used ot separate each exception message.
   * @param maxCount The maximum number of messages to capture.
   *
   * @return The <em>captured</em> list of exception messages.
   */ 
  public static String extractMessages(
    Throwable cause, String separator, int maxCount)
  {
    if (cause == null)
    {
      return "";
    } //  end if
    if (!StringUtil.isDefined(separator))
    {
      separator = EXCEPTION_MSG_SEPARATOR;
    } // end if

    StringBuilder result = new StringBuilder();
    boolean first = true;

    for (Throwable item : new CauseIterable(cause))
    {
      // Post-decrement: maxCount 2 admits two items. Zero or negative yields an empty string for a
      // non-null cause.
      if (maxCount-- <= 0)
      {
        break;
      } // end if
      if (!first)
      {
        result.append(separator);
      } // end if

      // The class name always appears; ": message" is added only when the message is defined.
      // Example: "java.io.IOException: disk full", the separator, then
      // "java.lang.IllegalStateException".
      result.append(item.getClass().getName());

      String msg = item.getMessage();

      if (StringUtil.isDefined(msg))
      {
        result.append(": ").append(msg);
      } // end if

      first = false;
    } // end for

    return result.toString();
  }

  /**
   * Determines if the code is currently in the call-stack, based on the
   * supplied filter.
   *
   * @param packageName The class's package name to search; this name
   *                    <em>may</em> end with a period and an asterisk
   *                    ('*').
   * @param className The class's name to search or null by specifying null
   *                  any class in the supplied package will match.
   * @param method The name of the method to search for (optional).
   *
   * @return True then the supplied details are found in the public call-stack
   *         and false otherwise.
   */
  public static boolean isInCallStack(
    String packageName, String className, String method)
  {
    // The captured stack normally includes this method's own frame, so a query naming this class
    // and method matches.
    StackTraceElement [] stack = Thread.currentThread().getStackTrace();
    // packageName must not be null. A trailing ".*" turns the match into a string prefix test, so
    // "com.a.*" matches "com.a", its subpackages and any package whose name starts with "com.a",
    // such as "com.ab".
    boolean pkgIsPattern = packageName.endsWith(".*");

    if (pkgIsPattern)
    {
      packageName =
        packageName.substring(0, packageName.lastIndexOf(".*"));
    } // end if

    boolean found = false;

    if (null != stack)
    {
      for (StackTraceElement element : stack)
      {
        String pkgName = null;
        String clsName = null;

        String fullName = element.getClassName();
        int dotPos = fullName.lastIndexOf(".");

        // Classes in the default package have an empty package name.
        if (-1 == dotPos)
        {
          pkgName = "";
          clsName = fullName;
        } // end if
        else
        {
          pkgName = fullName.substring(0, dotPos);
          clsName = fullName.substring(dotPos + 1);
        } // end else

        boolean pkgsMatch = (pkgIsPattern ?
                             pkgName.startsWith(packageName) :
                             pkgName.equals(packageName));

        if (pkgsMatch && ((null == className) || clsName.equals(className)))
        {
          String methodFound = element.getMethodName();

          // A null method argument matches any method of a matching class.
          if ((null == method) ||
              (null == methodFound) || methodFound.equals(method))
          {
            found = true;
            break;
          } // end if
        } // end if
      } // end for
    } // end if

    return found;
  }

  /**
   * The <code>CallerInfo</code> provides detailed information about the caller
   * of a specific method including the caller's class and the calling method.
   * Normally this data is extracted directly from the stack trace of the
   * invoking thread.
   *
   */
  public static abstract class CallerInfo implements HasBuildString
  {
    private final String m_threadName;

    /**
     * Constructor creates an instance and captures the current thread's name.
     *
     */
    protected CallerInfo()
    {
      // The thread name is taken when the object is built. In the subclasses, frame analysis
      // happens later on first access, possibly on another thread.
      m_threadName = Thread.currentThread().getName();
    }

    /**
     * Constructor creates an instance copying the thread name from the
     * supplied instance.
     *
     * @param info The information instance from which details are copied;
     *             not null.
     */
    protected CallerInfo(CallerInfo info)
    {
      m_threadName = info.getThreadName();
    }

    /**
     * Obtains the name of the thread during which this caller information
     * was captured.
     *
     * @return The thread's name; may be null if not valid.
     */
    public String getThreadName()
    {
      return m_threadName;
    }

    /**
     * Determines if this instance contains valid details of the caller's
     * information.
     *
     * @return True if the caller class, caller method and line number have
     *         been properly determined; false otherwise.
     */
    public abstract boolean isValid();

    /**
     * Obtains the name of the class that was responsible for the call.
     * This is only valid if the <code>isValid()</code> method returns true.
     *
     * @return The name of the calling class.
     */
    public abstract String getClassName();

    /**
     * Obtains the package name of the class that was responsible for the call.
     *
     * @return The package name of the calling class.
     */
    public abstract String getPackageName();

    /**
     * Obtains the name of the method that was responsible for the call.  This
     * is the method that was found on the stack below the entry point method.
     * This is only valid if the <code>isValid()</code> method returns true.
     *
     * @return The name of the calling method; will be null if not valid.
     */
    public abstract String getMethodName();

    /**
     * Obtains the line number within the caller's class from which the call
     * was invoked.  This is only valid if the <code>isValid()</code> method
     * returns true.
     *
     * @return The line number of the call within the caller's class.
     */
    public abstract int getLineNumber();

    // ------------------------------------------------------------------------
    // Override(s) from Object Class
    // ------------------------------------------------------------------------

    /**
     * Determines if this instance is equal to the supplied instance.
     *
     * @param obj The instance to compare.
     *
     * @return True if the supplied instance is equal to this instance,
     *         otherwise false.
     */
    @Override
    public boolean equals(Object obj)
    {
      boolean result;

      if (this == obj)
      {
        result = true;
      } // end if
      else if (obj instanceof CallerInfo)
      {
        CallerInfo info = (CallerInfo)obj;
        // Instances of any two CallerInfo subclasses are equal when thread, class, method and line
        // agree; the package name is not compared. hashCode uses the same four values, so equal
        // instances hash alike.
        result =
        (
          StringUtil.areReferencesEqual
          (
            getThreadName(), info.getThreadName()
          ) &&
          StringUtil.areReferencesEqual
          (
            getClassName(), info.getClassName()
          ) &&
          StringUtil.areReferencesEqual
          (
            getMethodName(), info.getMethodName()
          ) &&
          (getLineNumber() == info.getLineNumber())
        );
      } // end else if
      else
      {
        result = false;
      } // end else

      return result;
    }

    /**
     * Obtains the hash code value for this instance.
     *
     * @return The hash code value.
     */
    @Override
    public int hashCode()
    {
      int result = 0;
      result = HashCodeUtil.hash(result, getThreadName());
      result = HashCodeUtil.hash(result, getClassName());
      result = HashCodeUtil.hash(result, getMethodName());
      result = HashCodeUtil.hash(result, getLineNumber());
      return result;
    }

    /**
     * {@inheritDoc}
     */
    public StringBuilder buildString(StringBuilder sb, int indentCount)
    {
      sb.append(StringUtil.getSpaces(indentCount));

      // Output example: "com.a.App.run() [42]", preceded by indentCount spaces. Undefined parts
      // and a non-positive line are left out.
      if (!isValid())
      {
        sb.append("Invalid");
      } // end if
      else
      {
        if (StringUtil.isDefined(getClassName()))
        {
          sb.append(getClassName()).append('.');
        } // end if
        if (StringUtil.isDefined(getMethodName()))
        {
          sb.append(getMethodName()).append("()");
        } // end if
        if (getLineNumber() > 0)
        {
          sb.append(" [").append(getLineNumber()).append(']');
        } // end if
      } // end else

      return sb;
    }

    /**
     * Final, so subclasses change the text only through buildString().
     */
    @Override
    public final String toString()
    {
      return buildString(new StringBuilder(256), 0).toString();
    }
  }

  /**
   * The <code>StaticCallerInfo</code> provides detailed information about the
   * caller's class, method and line location based on values suppled at
   * construction time.
   * <p/>
   * Note:  Attempting to access the data fields within instances of this
   * class may result in an expensive initialization request.
   *
   */
  private static class StaticCallerInfo extends CallerInfo
  {
    private static class Data
    {
      private String m_className;
      private String m_methodName;
      private int m_lineNumber;
    }

    private final StackTraceElement [] m_elements;
    private final Collection <? extends String> m_implementingClasses;
    private final Data m_suppliedData;
    /**
     * The field initialiser runs before the constructor body. allocate() is only invoked on first
     * access through the getters, by which time the constructor has set m_elements,
     * m_implementingClasses and m_suppliedData.
     */
    private LazyAllocator <Data> m_callerInfo =
      new LazyAllocator <Data> (
        new LazyAllocator.HasAllocate <Data> ()
        {
            public Data allocate()
            {
              Data result = null;

              // Instances built from a single stack element already carry their data and skip the
              // scan.
              if (m_suppliedData != null)
              {
                result = m_suppliedData;
              } // end if
              else
              {
                result = null;
                // Scans from the last element, the outermost frame, toward the top. The outermost
                // frame of any entry-point class wins, even when those classes recurse or call
                // each other, and the caller is the next frame further out. Example: frames
                // [Thread.getStackTrace, StackUtil.getCallerInformation, Log.info, Log.info,
                // App.run] with entry point Log give index 3, so App.run is reported.
                int entryPoint = getElements().length - 1;

                for (;
                     entryPoint >= 0 &&
                     !getImplementingClasses().contains(
                       getElements()[entryPoint].getClassName());
                     entryPoint--)
                {
                }

                if (entryPoint >= 0)
                {
                  // An entry-point class in the outermost frame has no caller beyond it. It falls
                  // through to the "Unknown" result with line 0, which isValid() reports as
                  // invalid.
                  if (entryPoint + 1 < getElements().length)
                  {
                    result = new Data();
                    result.m_className =
                      getElements()[entryPoint + 1].getClassName();
                    result.m_methodName =
                      getElements()[entryPoint + 1].getMethodName();
                    result.m_lineNumber =
                      getElements()[entryPoint + 1].getLineNumber();
                  } // end if
                } // end if

                if (null == result)
                {
                  result = new Data();
                  result.m_className = "Unknown";
                  result.m_methodName = "Unknown";
                  result.m_lineNumber = 0;
                } // end if
              } // end else

              return result;
            }
        });

    /**
     * Constructor creates an instance describing an unknown caller.
     *
     */
    private StaticCallerInfo()
    {
      // A line number of "0" keeps this placeholder invalid under isValid().
      this("Unknown", "Unknown", "Unknown", "0");
    }

    /**
     * Constructor creates an instance and extracts all caller data from the
     * current stack based on an entry point stack element.
     *
     * @param elements The array of the current stack trace.
     * @param implEntryPoints A set of classes which may implement this method
     *                        and contain the caller.
     */
    private StaticCallerInfo(
      StackTraceElement [] elements,
      Collection <? extends String> implEntryPoints)
    {
      m_elements = elements;
      m_implementingClasses = implEntryPoints;
      m_suppliedData = null;
    }

    // Hidden constructor.
    private StaticCallerInfo(StackTraceElement element)
    {
      // The single element doubles as the stack, and the entry-point set is empty. allocate()
      // returns m_suppliedData instead of scanning.
      m_elements = new StackTraceElement[] {element};
      m_implementingClasses = Collections.emptyList();
      m_suppliedData = new Data();
      m_suppliedData.m_className = element.getClassName();
      m_suppliedData.m_methodName = element.getMethodName();
      m_suppliedData.m_lineNumber = element.getLineNumber();
    }

    protected StackTraceElement [] getElements()
    {
      return m_elements;
    }

    protected Collection <? extends String> getImplementingClasses()
    {
      return m_implementingClasses;
    }

    /**
     * Constructor creates an instance from the supplied caller details.
     *
     * @param className The name of the calling class.
     * @param fileName  The name of the file.
     * @param methodName The name of the calling method.
     * @param lineNumber The calling line number of the specified class.
     *
     */
    public StaticCallerInfo(
      String className, String fileName, String methodName, String lineNumber)
    {
      this(new StackTraceElement(
        className, fileName, methodName, NumberUtil.parseInt(lineNumber, 0)));
    }

    // ------------------------------------------------------------------------
    // Override(s) from CallerInfo Abstract Base Class
    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
      // Unknown callers carry line 0 and are invalid. Frames with a negative line number, such as
      // native methods, are also invalid even when class and method are known.
      return getLineNumber() > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClassName()
    {
      return m_callerInfo.get().m_className;
    }

    /**
     * {@inheritDoc}
     */
     @Override 
     public String getPackageName()
     {
       String result = null;

       if (getClassName() != null)
       {
         int lastPeriod = getClassName().lastIndexOf('.');
         if (lastPeriod >= 0)
         {
           result = getClassName().substring(0, lastPeriod);
         } // end if
       } // endf if

       return result;
     }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
      return m_callerInfo.get().m_methodName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineNumber()
    {
      return m_callerInfo.get().m_lineNumber;
    }
  }

  /**
   * The <code>ThrowerInfo</code> provides detailed information about the
   * location of a thrown object information based on the stack.
   *
   */
  private static class ThrowerInfo extends CallerInfo
  {
    private final StackTraceElement [] m_elements;
    private LazyAllocator <CallerInfo> m_callerInfo =
      new LazyAllocator <CallerInfo> (
        new LazyAllocator.HasAllocate <CallerInfo> ()
        {
            public CallerInfo allocate()
            {
              boolean foundInit = false;
              StaticCallerInfo result = null;
              // Walks from the top of the captured stack (index 0, the most recent frame) outward.
              // Once a constructor ("<init>") of a Throwable subclass has been seen, the first
              // later frame whose class does not descend from Throwable is taken as the thrower. A
              // thrower is therefore found only when this information was requested while an
              // exception constructor was still on the stack.
              int entryPoint = 0;

              while (result == null && entryPoint < getElements().length)
              {
                StackTraceElement element = getElements()[entryPoint];
                if (StringUtil.isDefined(element.getClassName()) &&
                    StringUtil.isDefined(element.getMethodName()))
                {
                  try
                  {
                    // The walk starts at the superclass, so a frame of Throwable itself does not
                    // count as an exception frame; only frames of its subclasses do.
                    Class <?> throwable =
                      Class.forName(element.getClassName()).getSuperclass();
                    while (throwable != null &&
                           !throwable.equals(Throwable.class))
                    {
                      throwable = throwable.getSuperclass();
                    } // end while
                    if (throwable != null)
                    {
                      if ("<init>".equals(element.getMethodName()))
                      {
                        foundInit = true;
                      } // end if
                    } // end if
                    else if (foundInit)
                    {
                      result = new StaticCallerInfo(getElements()[entryPoint]);
                    } // end else if
                  } // end try
                  catch (Throwable exe)
                  {
                    // A class that cannot be loaded or initialised leaves this frame unmatched,
                    // and the scan moves on to the next one.
                    result = null;
                  } // end catch
                } // end if
                entryPoint++;
              } // end while

              // With no thrower found, the unknown-caller placeholder is returned, so the getters
              // never see a null delegate.
              return result != null ? result : new StaticCallerInfo();
            }
        });

    /**
     * Constructor creates an instance and extracts all information
     * from the current stack based on an entry point stack element.
     *
     * @param elements The array of the current stack trace.
     */
    private ThrowerInfo(StackTraceElement [] elements)
    {
      m_elements = elements;
    }

    protected StackTraceElement [] getElements()
    {
      return m_elements;
    }

    protected CallerInfo getCallerInfo()
    {
      return m_callerInfo.get();
    }

    // ------------------------------------------------------------------------
    // Override(s) from CallerInfo Abstract Base Class
    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
      return getCallerInfo().isValid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClassName()
    {
      return getCallerInfo().getClassName();
    }

    /**
     * {@inheritDoc}
     */
     @Override 
     public String getPackageName()
     {
       return getCallerInfo().getPackageName();
     }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
      return getCallerInfo().getMethodName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineNumber()
    {
      return getCallerInfo().getLineNumber();
    }
  }

  public static HasBuildString toBuildString(final Throwable t, final int depth)
  {
    return t == null ? new HasBuildString() {
        public StringBuilder buildString(StringBuilder sb, int level) {
          // The cast selects append(String), which writes the text "null" for a null reference.
          sb.append((String)null);
          return sb;}
    } : new HasBuildString() {
        public StringBuilder buildString(StringBuilder sb, int level) {
          // depth limits both the message count and the frame lines. The message count is clamped
          // to at least one, so depth 0 still prints the messages but no frames. Both are indented
          // by level + 1 spaces.
          StringUtil.appendWithIndent(sb, extractMessages(t, depth), level + 1);
          sb.append('\n');
          for (String line : StackUtil.getStackTrace(t, depth)) {
            sb.append(StringUtil.getSpaces(level + 1)).append(line).append( '\n'); }
          return sb;}
    };
  }

  /**
   * Formats and returns a representation of a Throwable along with stacktrace
   * information.
   *
   * @param ex The Throwable to be formatted.
   * @param separator The separator placed between messages and lines; if not
   *                  defined, defaults are used.
   * @param maxLines The maximum number of stack trace lines to include. If a
   *                 value of less than one is specified then no stack trace
   *                 lines are included.
   *
   * @return The formatted exception & stack trace.
   */
  public static String toStringThrowable(Throwable ex, String separator, int maxLines) {
    if (ex == null) {
      return "";
    }
    String tabSpace, msgSeparator;

    // With no separator, messages use EXCEPTION_MSG_SEPARATOR and trace lines are joined by
    // newlines. A given separator is used for both.
    if (!StringUtil.isDefined(separator)) {
      tabSpace     = "\n";
      msgSeparator = EXCEPTION_MSG_SEPARATOR;
    } else {
      tabSpace     = separator;
      msgSeparator = separator;
    }
    StringBuilder sb = new StringBuilder(256);
    // The separator after the messages is appended even when a maxLines below one yields no trace
    // lines.
    sb.append(extractMessages(ex, msgSeparator)).append(tabSpace);
    sb.append(StringUtil.toSingleString(getStackTrace(ex, maxLines), tabSpace));

    return sb.toString();
  }

  // Formats and returns a representation of a Throwable along with
  // stacktrace information.
  public static String toStringThrowable(
    Level level, Throwable ex, String separator) {
    String  result;
    // Levels above SEVERE, including OFF, give an empty result. Lines by level: FINER, FINEST and
    // ALL print every line; FINE prints 10; CONFIG through SEVERE print 4.
    boolean hasValidLevel = (level != null && level.intValue() <= Level.SEVERE.intValue());

    if (ex == null || !hasValidLevel) {
      result = "";
    } else {
      int maxLines = 4;                                                   // DEFAULT

      if (level.intValue() <= Level.FINER.intValue()) {
        maxLines = Integer.MAX_VALUE;
      } else if (level.intValue() <= Level.FINE.intValue()) {
        maxLines = 10;
      } 
 
      result = toStringThrowable(ex, separator, maxLines);
    }
 
    return result;
  }

  /**
   * Outputs the stack associated with the supplied Throwable object to the
   * appropriate log based on the level.
   *
   * @param prefix A string to be placed before a exception message.
   * @param ex The exception whose stack trace is to be logged.
   * @param log The log to which the stack is to be posted.
   */
  public static void logThrowable(
    String prefix, Throwable ex, CommonLogger log)
  {
    // log must not be null. When FINER is not loggable, ex must be non-null, because the cause
    // iterator of a null exception is empty and the first next() throws NoSuchElementException.
    if (log.isLoggable(Level.SEVERE))
    {
      Throwable cause;
      Level useLevel;
      int maxLines = Integer.MAX_VALUE;

      // FINER loggable: the full chain at FINER with every frame. INFO loggable: only the
      // innermost cause at INFO, with every frame. Otherwise: the innermost cause at SEVERE with
      // one message and one frame line.
      if (log.isLoggable(Level.FINER))
      {
        cause = ex;
        useLevel = Level.FINER;
      } // end if
      else
      {
        // Use the innermost cause.
        Iterator <Throwable> causes = new CauseIterable(ex).iterator();
        // do-while keeps the last element, the innermost cause, and needs at least one element.
        do
        {
          cause = causes.next();
        } while (causes.hasNext());

        if (log.isLoggable(Level.INFO))
        {
          useLevel = Level.INFO;
        } // end if
        else
        {
          useLevel = Level.SEVERE;
          maxLines = 1;
        } // end else
      } // end else

      int indentCount = 1;
      StringBuilder sb = new StringBuilder();
      sb.append(prefix).append(": ");

      // indentCount 1 makes buildString indent body lines by two spaces.
      toBuildString(cause, maxLines).buildString(sb, indentCount);
      log.log(useLevel, sb.toString());
    } // end if
  }

  /**
   * Adds the stack associated with the supplied Throwable object to the
   * appropriate log based on the level.
   *
   * @param sb The StringBuilder to which the stack is to be posted.
   * @param prefix A string to be placed before a exception message.
   * @param ex The exception whose stack trace is to be logged.
   * @param indentCount The number of spaces by logged by which the stack
   *                    is to be indented.
   */
  public static void logThrowable(
    LogMessageBuilder sb,
    String prefix,
    Throwable ex,
    int indentCount)
  {
    // Nothing is added when no StringBuilder is available. The text only goes into the builder and
    // is not logged here. The same FINER and INFO thresholds as the CommonLogger overload decide
    // the chain and the line limit.
    if (sb.isLoggable(Level.SEVERE) && sb.getStringBuilder() != null)
    {
      Throwable cause;
      int maxLines = Integer.MAX_VALUE;

      if (sb.isLoggable(Level.FINER))
      {
        cause = ex;
      } // end if
      else
      {
        // Use the innermost cause.
        Iterator <Throwable> causes = new CauseIterable(ex).iterator();
        do
        {
          cause = causes.next();
        } while (causes.hasNext());

        if (!sb.isLoggable(Level.INFO))
        {
          maxLines = 1;
        } // end if
      } // end else

      sb.append(StringUtil.getSpaces(indentCount)).append(prefix).append(": ");

      // The prefix line is indented by indentCount spaces and the body by indentCount + 2, because
      // buildString adds one to the level.
      toBuildString(cause, maxLines).buildString(sb.getStringBuilder(), indentCount + 1);
    } // end if
  }
  public static CallerInfo newCallerInfo(String className, String fileName,
                                         String methodName, String lineNumber) {
    return new StaticCallerInfo(className, fileName, methodName, lineNumber);
  }

} // end of class StackUtil
