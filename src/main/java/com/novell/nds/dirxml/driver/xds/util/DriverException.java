package com.novell.nds.dirxml.driver.xds.util;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.xds.StatusLevel;
import com.novell.nds.dirxml.driver.xds.StatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Exception that carries what is needed to render a status: level, category bit flags, status
 * type, causing throwables, message, optional XML document and event ID.
 */
public class DriverException extends Exception
{
   // ==============================================================================================
   // STATIC VARIABLES FIELDS
   // ==============================================================================================
   /** Error condition. */
   public static final int CAT_ERROR            = 0x00000000;

   /** Authentication-related error condition. */
   public static final int CAT_AUTH             = 0x00000001;

   /** Connectivity error condition. */
   public static final int CAT_CONNECT         = 0x00000002;

   /** Retry. */
   public static final int CAT_RETRY            = 0x00000004;

   /** Fatal. */
   public static final int CAT_FATAL            = 0x00000008;

   /** The default status level. */
   private static final StatusLevel DEFAULT_LEVEL    = StatusLevel.ERROR;

   /** The default status type. */
   private static final StatusType  DEFAULT_TYPE     = StatusType.DRIVER_GENERAL;

   // ==============================================================================================
   // INSTANCE FIELDS
   // ==============================================================================================
   /** The exception level. */
   private StatusLevel level;

   /** The exception category. */
   private int category;

   /** The exception status type. */
   private StatusType type;

   /** An ordered list of exception java.lang.Throwables. */
   private List throwables;

   /** Exception should contain a full stack trace. */
   private boolean printStackTrace;

   /** An optional message override to display when this exception occurred. */
   private String message;

   /** The optional XML to be appended to any status that may be generated. */
   private XmlDocument doc;

   /** The Status EventID. */
   private String id;

   /** When true, the event.operationData document is dumped in a status message. */
   private boolean appendDocument;

   // ==============================================================================================
   // CONSTRUCTORS
   // ==============================================================================================
   /** Constructs a default DriverException object. */
   public DriverException(String message)
   {
      // The message is set before init() because init() leaves it alone. The level is set after
      // init() because init() does not set it.
      this.message = message;
      init();
      setLevel(DEFAULT_LEVEL);
   }

   // ==============================================================================================
   // METHODS
   // ==============================================================================================
   /** Initialize the object's fields. */
   private void init()
   {
      category = CAT_ERROR;
      type = DEFAULT_TYPE;
      // The shared immutable empty list is a sentinel. The add methods compare against it by
      // identity and swap in a mutable list on the first add. Until then getThrowables returns
      // this list, which rejects modification.
      throwables = Collections.EMPTY_LIST;
      printStackTrace = false;
      id = null;
      doc = null;
      appendDocument = true;
   }

   /**
    * Generates a new message by prepending message to the front of the existing message. Do nothing
    * if message is not a valid value.
    */
   public void appendPreMessage(String message)
   {
      if (XDSUtil.isValue(message))
      {
         if (this.message == null)
         {
            this.message = message;
         }
         else
         {
            // The capacity covers both texts plus the two-space separator. For example, "Bad attr"
            // followed by an existing "Add failed" gives "Bad attr  Add failed", 20 chars.
            StringBuffer sb = new StringBuffer(message.length() + this.message.length() + 2);
            sb.append(message);
            sb.append("  ");
            sb.append(this.message);
            this.message = sb.toString();
         }
      }
   }

   /**
    * Generates a new message by appending message to the end of the existing message. Do nothing if
    * message is not a valid value.
    */
   public void appendPostMessage(String message)
   {
      if (XDSUtil.isValue(message))
      {
         if (this.message == null)
         {
            this.message = message;
         }
         else
         {
            // Same layout as appendPreMessage, with the new text placed after the existing one.
            StringBuffer sb = new StringBuffer(message.length() + this.message.length() + 2);
            sb.append(this.message);
            sb.append("  ");
            sb.append(message);
            this.message = sb.toString();
         }
      }
   }

   /** Adds an ordered list of exception java.lang.Throwables to this exception. */
   public void addThrowables(List throwables)
   {
      // On the first add the list is an ArrayList sized to the incoming list. A null argument
      // throws NullPointerException on size().
      if (this.throwables == Collections.EMPTY_LIST)
      {
         this.throwables = new ArrayList(throwables.size());
      }
      this.throwables.addAll(throwables);
   }

   /** Adds a throwable to this exception. */
   public void addThrowble(Throwable throwable)
   {
      // If the first add is a single throwable, the list is a LinkedList instead. Either way,
      // later adds go to whichever list was created first.
      if (throwables == Collections.EMPTY_LIST)
      {
         throwables = new LinkedList();
      }
      throwables.add(throwable);
   }

   /** Specifies that the stack trace should be included in the status element. */
   public void setPrintStackTrace(boolean printStackTrace)
   {
      this.printStackTrace = printStackTrace;
   }

   /** Specifies that the command document should be included in the status element. */
   public void setAppendDocument(boolean appendDocument)
   {
      this.appendDocument = appendDocument;
   }

   /** Returns true if the command document should be included in the status element. */
   public boolean getAppendDocument()
   {
      return appendDocument;
   }

   /** Returns <tt>true</tt> if stack traces should be included in the <tt>status</tt> element. */
   public boolean getPrintStackTrace()
   {
      return printStackTrace;
   }

   /** Returns an ordered list of exception java.lang.Throwables. */
   public List getThrowables()
   {
      return throwables;
   }

   /** Sets the exception level. */
   public void setLevel(StatusLevel level)
   {
      this.level = level;
   }

   /**
    * Gets the exception level.
    * 
    * @return the exception level.
    */
   public StatusLevel getLevel()
   {
      return level;
   }

   /**
    * Sets the exception status type.
    * 
    * @param type the exception status type
    */
   public void setType(StatusType type)
   {
      this.type = type;
   }

   /**
    * Gets the exception status type.
    * 
    * @return the exception status type
    */
   public StatusType getType()
   {
      return type;
   }

   /**
    * Replaces any existing categories with the provided category.
    * 
    * @param category the category to set
    */
   public void setCategory(int category)
   {
      // Resetting to CAT_ERROR before OR-ing makes this a plain replacement. setCategory(CAT_AUTH
      // | CAT_RETRY) stores 5, and setCategory(0) clears every flag.
      this.category = CAT_ERROR;
      this.category |= category;
   }

   /**
    * Determines if this exception should be considered fatal.
    * 
    * @return true if this exception should be considered unrecoverable.
    */
   public boolean isFatal()
   {
      // Either route makes an exception fatal: a FATAL level or the CAT_FATAL flag.
      return level == StatusLevel.FATAL || (category & CAT_FATAL) != 0;
   }

   /**
    * Determines if this exception is authentication-related.
    * 
    * @return true if this exception is related to authentication.
    */
   public boolean isAuthenticationRelated()
   {
      return (category & CAT_AUTH) != 0;
   }

   /**
    * Determines if this exception is connectivity-related.
    * 
    * @return true if this exception is related to connectivity.
    */
   public boolean isConnectivityRelated()
   {
      return (category & CAT_CONNECT) != 0;
   }

   /**
    * Determines if this exception is fatal or has any category set.
    * 
    * @return true if this exception is fatal or has any category set.
    */
   public boolean isSpecialCondition()
   {
      // Any flag counts here, retry included, as does a FATAL level even with no category.
      return category != CAT_ERROR || level == StatusLevel.FATAL;
   }

   /**
    * Determines if this exception should be retried.
    * 
    * @return true if this exception can be retried.
    */
   public boolean isRetry()
   {
      return (category & CAT_RETRY) != 0;
   }

   /**
    * Gets any additional message that should be displayed when this is an exception is rendered as
    * a status message.
    * 
    * @return the additional message
    */
   public String getMessage()
   {
      // Never returns null. A missing message reads as the empty string.
      return message == null ? "" : message;
   }

   /**
    * Sets the XML document to be appended to any status that may be generated.
    * 
    * @param doc the XML document to be appended to the status
    */
   public void setDocument(XmlDocument doc)
   {
      this.doc = doc;
   }

   /**
    * Gets the XML document to be appended to any status that may be generated.
    * 
    * @return the XML document to be appended to the status
    */
   public XmlDocument getDocument()
   {
      return doc;
   }

   /** Sets the status event ID. */
   public void setEventID(String id)
   {
      this.id = id;
   }

   /** Gets the status event ID. */
   public String getEventID()
   {
      return id;
   }
}
