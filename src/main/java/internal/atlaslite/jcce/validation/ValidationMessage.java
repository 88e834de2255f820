package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A validation message (e.g. 'announcement.endTime may not be greater than startTime').
 * 
 * @see   ValidationMessages
 */
public class ValidationMessage
  implements HasBuildString, HasToResponseTypes
{
  /**
   * The caller's collection is kept by reference, not copied, so later changes to it show up in
   * getContext() and in the joined context used by equals, hashCode and the output methods.
   */
  private final Collection<? extends String> m_context;
  private final String m_strMessage;
  private final Level m_level;

  // logging levels may be mapped from levels here
  public static enum Level {
    /**
     * These display strings, not the constant names, are what toString, toJson and toXml emit, so
     * renaming one changes the serialized Severity value.
     */
    ERROR("Error"),
    WARNING("Warning"),
    INFORMATION("Information");
    
    private final String msg;
    Level(String msg) {
      this.msg = msg;
    }

    @Override
    public String toString()
    {
      return msg;
    }
  }


  /**
   * Used to grab a java.util.logging.Level appropriate for representing
   * this validation message at its own level.
   * 
   * @return a java.util.logging.Level appropriate for representing
   *         this validation message.
   */
  public java.util.logging.Level getJavaUtilLoggingLevel()
  {
    // Any level other than ERROR or WARNING falls to INFO; since the level is never null, this
    // covers only INFORMATION today.
    switch(getLevel()) {
    case ERROR:
      return java.util.logging.Level.SEVERE;

    case WARNING:
      return java.util.logging.Level.WARNING;

    default:
      return java.util.logging.Level.INFO;
    }
  }

  /**
   * Convenience method to get a new error message.
   * 
   * @param contextStack The collection of context names (e.g. myobject, title)
   * @param message The message
   * @return A new ValidationMessage with {@link Level#ERROR} level 
   */
  public static ValidationMessage error(Collection<? extends String> contextStack, String message)
  {
    return new ValidationMessage(contextStack, Level.ERROR, message);
  }

  /**
   * Convenience method to get a new warning message.
   * 
   * @param contextStack The collection of context names (e.g. myobject, title)
   * @param message The warning message
   * @return A new ValidationMessage with {@link Level#WARNING} level 
   */
  public static ValidationMessage warning(Collection<? extends String> contextStack, String message)
  {
    return new ValidationMessage(contextStack, Level.WARNING, message);
  }

  /**
   * Convenience method to get a new informational message.
   * 
   * @param contextStack The collection of context names (e.g. myobject, title)
   * @param message The informational message
   * @return A new ValidationMessage with {@link Level#INFORMATION} level 
   */
  public static ValidationMessage information(Collection<? extends String> contextStack, String message)
  {
    return new ValidationMessage(contextStack, Level.INFORMATION, message);
  }

  /**
   * Creates a validation message.
   * 
   * @param contextStack The collection of context names (e.g. myobject, title)
   * @param message The message (must not be null)
   * @param level The message level (if null, defaults to {@link Level#INFORMATION})
   * @throws IllegalArgumentException if the message is null or the contextStack is null or empty
   */
  public ValidationMessage(Collection<? extends String> contextStack, String message, Level level)
  {
    // A context that is null or empty is rejected; every message needs at least one context name,
    // even an empty string.
    if ((contextStack == null) || contextStack.isEmpty()) {
      throw new IllegalArgumentException("Context may not be null");
    }
    
    if (message == null) {
      throw new IllegalArgumentException("Message may not be null");
    }

    m_context = contextStack;
    m_strMessage = message;
    // A null level becomes INFORMATION, so getLevel() never returns null; the switch in
    // getJavaUtilLoggingLevel and the == checks in isError/isWarning/isInformation depend on this.
    m_level = (level != null) ? level : Level.INFORMATION;
  }

  /**
   * Simple forward of {@link #ValidationMessage(Collection, String, Level)}.
   * 
   * @param contextStack The collection of context names (e.g. myobject, title)
   * @param level The message level (if null, defaults to {@link Level#INFORMATION})
   * @param message The message (must not be null)
   * @throws IllegalArgumentException if the message is null or the contextStack is null or empty
   */
  public ValidationMessage(Collection<? extends String> contextStack, Level level, String message)
  {
    // Takes level before message, the order the static factories use. It forwards so the null
    // checks and the level default live in one constructor only.
    this(contextStack, message, level);
  }

  /**
   * Returns the collection of context elements (e.g. myObject, title).
   * 
   * @return The collection of context elements (e.g. myObject, title).
   */
  public Collection<? extends String> getContext()
  {
    return m_context;
  }

  /**
   * Returns the Message.
   * 
   * @return the message.
   */
  public String getMessage()
  {
    return m_strMessage;
  }

  /**
   * Returns the message Level.
   * 
   * @return the message level.
   */
  public Level getLevel()
  {
    return m_level;
  }

  /**
   * Returns the cause of this message. Always returns null. 
   * 
   * @return The cause of this message. ALWAYS null.
   * @see   ValidationMessageWithCause#getCause()
   */
  public Throwable getCause()
  {
    return null;
  }

  public boolean isError()
  {
    return getLevel() == Level.ERROR;
  }

  public boolean isWarning()
  {
    return getLevel() == Level.WARNING;
  }

  public boolean isInformation()
  {
    return getLevel() == Level.INFORMATION;
  }

  /**
   * Joins names with '/', e.g. [calendar, customer] gives "calendar/customer". A '/' is added only
   * once the buffer is non-empty, so [ "", title ] gives "title", not "/title".
   */
  private String buildContext() {
    StringBuilder buffer = new StringBuilder();
    for(String context : getContext()) {
      if (0 != buffer.length()) {
        buffer.append('/');
      }
      buffer.append(context);
    }
    return buffer.toString();
  }
  
  /**
   * Returns true if the level, the context and the message are equal.
   * 
   * @param o The object to compare
   * @return true if equal.
   */
  @Override
  public boolean equals(Object o)
  {
    // Context is compared as the joined string, so [a, b/c] and [a/b, c] count as equal. Because
    // of instanceof, a subclass instance can equal a plain ValidationMessage with the same level,
    // context and message.
    if (o instanceof ValidationMessage) {
      final ValidationMessage other = (ValidationMessage)o;
      return
        (getLevel() == other.getLevel()) &&
        (buildContext().equals(other.buildContext())) &&
        StringUtil.areReferencesEqual(getMessage(), other.getMessage());
    }
    return false;
  }

  /**
   * Returns the hash code combined from the level, the context and the message.
   * 
   * @return the hash code
   */
  @Override
  public int hashCode()
  {
    // Built from the same three inputs as equals, including the joined context string, so equal
    // messages hash alike.
    return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(17, getLevel()), 
                      buildContext()), getMessage());
  }

  /**
   * Provides a simple to-string representation of the message level, 
   * context, and message.
   * 
   * @return &lt;level&gt;: &lt;context&gt; followed by the indented message on the next line
   */
  @Override
  final
  public String toString()
  {
    // Final so that toText and every subclass render the same text; 256 is only the initial
    // capacity.
    return buildString(new StringBuilder(256), 0).toString();
  }

  
  /* (non-Javadoc)
   * @see internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang.StringBuilder, int)
   */
  @Override
  public StringBuilder buildString(StringBuilder buffer, int indent)
  {
    // Produces, for example, "Error: calendar/customer", then a newline, then the message one
    // indent level deeper.
    buffer.append(StringUtil.getIndent(indent)).append(getLevel()).append(": ");
    buffer.append(buildContext());
    buffer.append('\n').append(StringUtil.getIndent(indent+1));
    StringUtil.appendWithIndent(buffer, getMessage(), indent+1);
    return buffer;
  }

  
  /**
   * These names serve as both JSON keys and XML attribute names, so the two formats stay aligned.
   */
  private static final String ELEMENT_VALIDATIONMESSAGE = "ValidationMessage", 
                              ATTR_SEVERITY = "Severity", 
                              ATTR_MESSAGE = "Message",
                              ATTR_CONTEXT = "Context";

  /**
   * Writes the message as a JSON object.
   * 
   * @param handler The JSON handler to write to.
   * @throws IOException if writing fails.
   */
  @Override
  public void toJson(JSONHandler handler) throws IOException
  {
    handler.startObject();
    JSONUtils.value(handler, ATTR_SEVERITY, getLevel().toString());
    JSONUtils.value(handler, ATTR_MESSAGE, getMessage());
    JSONUtils.value(handler, ATTR_CONTEXT, buildContext());
    handler.endObject();
  }
  
  /**
   * Converts the message to text.
   * 
   * @return the validation message in text format
   */
  @Override
  public String toText() {
    return toString();
  }

  /**
   * Writes the message as an XML element.
   * 
   * @param out The XML writer.
   * @throws XMLStreamException if writing fails.
   */
  @Override
  public void toXml(XMLStreamWriter out) throws XMLStreamException
  {
    // One empty element per message; severity, message and context are all attributes.
    XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_VALIDATIONMESSAGE);
    XMLUtil.setAttributeNS(out, Namespace.NULL, ATTR_SEVERITY, getLevel().toString());
    XMLUtil.setAttributeNS(out, Namespace.NULL, ATTR_MESSAGE, getMessage());
    XMLUtil.setAttributeNS(out, Namespace.NULL, ATTR_CONTEXT, buildContext());
    XMLUtil.endElementNS(out);
  }
}
