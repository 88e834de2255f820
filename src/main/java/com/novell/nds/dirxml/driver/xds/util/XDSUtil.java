package com.novell.nds.dirxml.driver.xds.util;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.xds.WriteableDocument;
import com.novell.nds.dirxml.driver.xds.XDSException;
import com.novell.nds.dirxml.driver.xds.XDSStatusElement;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers for the XDS classes and the shims that use them.
 */
public class XDSUtil
{
   private XDSUtil()
   {
   }

   /** True if the string is not null and not only white space. */
   public static boolean isValue(String string)
   {
      return string != null && string.trim().length() != 0;
   }

   public static boolean noValue(String string)
   {
      return !isValue(string);
   }

   /**
    * Throws IllegalArgumentException if the argument at this position (1 = first) of
    * the calling method is null.
    */
   public static void checkArg(String name, Object value, int position)
   {
      if (value == null)
      {
         throw new IllegalArgumentException("Argument " + position + " ('" + name + "') is null.");
      }
   }

   /** Seconds to milliseconds. */
   public static long toMillis(int seconds)
   {
      return seconds * 1000L;
   }

   /**
    * Whether a status for this exception should carry its stack trace: not for the
    * expected XDS exceptions, and for a DriverException as it asks.
    */
   public static boolean appendStackTrace(Exception e)
   {
      if (e instanceof DriverException)
      {
         return ((DriverException) e).getPrintStackTrace();
      }
      return !(e instanceof XDSException);
   }

   /**
    * Appends &lt;exception class-name="..."&gt; with the &lt;message&gt;, optionally the
    * &lt;stack-trace&gt;, and the cause as a nested exception element.
    */
   public static void appendThrowable(Element parent, Throwable throwable, boolean stackTrace)
   {
      Document doc = parent.getOwnerDocument();
      Element exception = doc.createElementNS(null, "exception");
      exception.setAttributeNS(null, "class-name", throwable.getClass().getName());
      parent.appendChild(exception);
      if (throwable.getMessage() != null)
      {
         appendText(exception, "message", throwable.getMessage());
      }
      if (stackTrace)
      {
         StringWriter trace = new StringWriter();
         throwable.printStackTrace(new PrintWriter(trace));
         appendText(exception, "stack-trace", trace.toString());
      }
      else if (throwable.getCause() != null && throwable.getCause() != throwable)
      {
         appendThrowable(exception, throwable.getCause(), false);
      }
   }

   private static void appendText(Element parent, String name, String text)
   {
      Element child = parent.getOwnerDocument().createElementNS(null, name);
      child.appendChild(parent.getOwnerDocument().createTextNode(text));
      parent.appendChild(child);
   }

   /** Appends a status with these attributes and, if given, the description. */
   public static XDSStatusElement appendStatus(WriteableDocument doc, StatusAttributes attrs,
                                               String description)
   {
      XDSStatusElement status = doc.appendStatusElement();
      status.setLevel(attrs.getLevel());
      status.setType(attrs.getType());
      status.setEventID(attrs.getEventID());
      if (isValue(description))
      {
         status.appendDescription(description);
      }
      return status;
   }

   /**
    * Appends a status for an exception: the description (the exception's message if
    * none is given), the exception and, if given, the document that caused it (as
    * text in a &lt;document&gt; element).
    */
   public static XDSStatusElement appendStatus(WriteableDocument doc, StatusAttributes attrs,
                                               String description, Throwable throwable,
                                               boolean stackTrace, XmlDocument cause)
   {
      if (noValue(description) && throwable != null)
      {
         description = (throwable.getMessage() != null) ? throwable.getMessage() : throwable.toString();
      }
      XDSStatusElement status = appendStatus(doc, attrs, description);
      if (throwable != null)
      {
         appendThrowable(status.domElement(), throwable, stackTrace);
      }
      String text = (cause == null) ? null : cause.getDocumentString();
      if (text != null)
      {
         appendText(status.domElement(), "document", text);
      }
      return status;
   }
}
