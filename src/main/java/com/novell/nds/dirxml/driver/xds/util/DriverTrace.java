package com.novell.nds.dirxml.driver.xds.util;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;

/**
 * Wraps a Trace. It caches the trace level, keeps its own indent count, and offers a reusable
 * buffer for building one message from several pieces.
 */
public class DriverTrace
{
   // ==============================================================================================
   // STATIC FIELDS
   // ==============================================================================================

   /** A value used to signify that tracing should not occur (i.e. totally suppressed). */
   public static final int LEVEL_NONE = Integer.MAX_VALUE;

   // ==============================================================================================
   // INSTANCE FIELDS
   // ==============================================================================================

   /** The trace implementation. */
   private int                implLevel;
   private Trace              impl;

   /** A StringBuffer that can be used to build a trace message. */
   private int                bufferLevel;
   private StringBuffer       buffer;
   private int                indent;

   // ==============================================================================================
   // CONSTRUCTOR
   // ==============================================================================================
   public DriverTrace()
   {
      setImpl(new Trace(null));
      init();
   }

   public DriverTrace(Trace impl)
   {
      if (impl == null)
      {
         throw new IllegalArgumentException("Null trace object.");
      }
      setImpl(impl);
      init();
   }

   // ==============================================================================================
   // METHODS
   // ==============================================================================================

   private void init()
   {
      buffer = new StringBuffer(512);
      indent = 0;
   }

   /** Returns this class' underlying Novell tracing implementation. */
   public Trace getImpl()
   {
      return impl;
   }

   /** Sets the implementation field. */
   private void setImpl(Trace impl)
   {
      this.impl = impl;
      // The level is read once, here. willTrace compares against this cached copy, not a fresh
      // getTraceLevel() call.
      this.implLevel = this.impl.getTraceLevel();
   }

   /** Resets the trace indent to 0. */
   public void resetIndent()
   {
      // indent(0) zeroes the local count and pushes 0; only afterwards is the underlying indent
      // reset.
      indent(0);
      impl.resetIndent();
   }

   /** Sets the trace indent to be used. */
   public void indent(int indent)
   {
      this.indent = indent;
      impl.pushIndent(indent);
   }

   /** Increases the trace indent by 1. */
   public void indent()
   {
      // Pre-increment, so the value pushed is the new depth. Pair each call with outdent(), which
      // decrements and pops.
      impl.pushIndent(++indent);
   }

   /**
    * Decreases the trace indent by 1.
    */
   public void outdent()
   {
      --indent;
      impl.popIndent();
   }

   /** Determines if the level provided will result in some form of output. */
   public boolean willTrace(int level)
   {
      // Lower numbers are more important: a message is traced when its level is at or below the
      // configured level.
      return level <= implLevel;
   }

   /** Outputs the specified message at the specified trace level. */
   public void trace(String message, int level)
   {
      if (willTrace(level))
      {
         impl.trace(message, level);
      }
   }

   /** Outputs the specified message. */
   public void trace(String message)
   {
      // No level check; this always reaches the underlying trace.
      impl.trace(message);
   }

   /**
    * Uses <tt>com.novell.nds.dirxml.driver.Trace</tt> to output a Throwable.
    * 
    * @param throwable the throwable to output
    * @param level the trace level
    */
   public void trace(Throwable throwable, int level)
   {
      if (throwable != null && willTrace(level))
      {
         impl.trace(throwable.toString(), level);
         // getCause() exists only from Java 1.4, hence the guard. Only the immediate cause is
         // traced, not the full chain.
         if (Java.isJRE(1, 4))
         {
            Throwable cause = throwable.getCause();
            if (cause != null)
            {
               impl.trace(cause.toString(), level);
            }
         }
      }
   }

   /** Outputs an XML document with indenting enabled. */
   public void trace(XmlDocument doc, int level)
   {
      if (willTrace(level))
      {
         // This changes the indent setting on the caller's document, and only when the level
         // passes.
         doc.setIndent(true);
         impl.trace(doc, level);
      }
   }

   /**
    * Formats an interval and traces it.
    * 
    * @param interval the interval in milleseconds
    * @param level the trace level
    */
   public void sleepInterval(long interval, int level)
   {
      if (interval > 0 && willTrace(level))
      {
         // One-element array used as an out parameter. Each TimeUtil call below reads the
         // remaining milliseconds from it and writes back what is left.
         long[] millisecond = new long[1];
         long day = TimeUtil.toDaysFromMillis(interval, millisecond);
         // Clearing first drops any text already buffered. setBufferLevel also overwrites any
         // level a caller set for the buffer.
         clear();
         setBufferLevel(level);
         buffer.append("Sleeping for ");
         // Beyond 30 days a fixed phrase replaces the breakdown.
         if (day > 30)
         {
            buffer.append("a really, really long time.");
         }
         else
         {
            long hour = TimeUtil.toHoursFromMillis(millisecond[0], millisecond);
            long minute = TimeUtil.toMinutesFromMillis(millisecond[0], millisecond);
            long second = TimeUtil.toSecondsFromMillis(millisecond[0], millisecond);

            // Zero-valued units are left out, but the milliseconds part is always written, even
            // when it is 0.
            if (day != 0)
               buffer.append(day + " day(s), ");

            if (hour != 0)
               buffer.append(hour + " hour(s), ");

            if (minute != 0)
               buffer.append(minute + " minute(s), ");

            if (second != 0)
               buffer.append(second + " second(s), ");

            buffer.append(millisecond[0] + " millisecond(s).");
         }
         flush();
      }
   }

   /** Sets the string buffer trace level. */
   public void setBufferLevel(int bufferLevel)
   {
      this.bufferLevel = bufferLevel;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(String message)
   {
      buffer.append(message);
      return this;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(Object message)
   {
      buffer.append(message);
      return this;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(double message)
   {
      buffer.append(message);
      return this;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(long message)
   {
      buffer.append(message);
      return this;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(int message)
   {
      buffer.append(message);
      return this;
   }

   /** Appends the specified message object to the output buffer. */
   public DriverTrace buffer(boolean message)
   {
      buffer.append(message);
      return this;
   }

   /**
    * Writes the contents of the buffer to the trace and clears the buffer.
    * 
    * @return Returns the same output doing to the Trace.
    */
   public String flush()
   {
      String trace = buffer.toString();
      // An empty buffer is not traced but still returns "". The buffer level is not checked
      // against willTrace here.
      if (buffer.length() > 0)
         impl.trace(trace, bufferLevel);
      clear();
      return trace;
   }

   /**
    * Returns the string buffer.
    */
   public StringBuffer getBuffer()
   {
      return buffer;
   }

   /** Clears the contents of the buffer. */
   public void clear()
   {
      Java.clear(buffer);
   }
}
