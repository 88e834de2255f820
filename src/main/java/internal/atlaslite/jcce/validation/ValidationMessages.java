package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * SubClass of a collection implementing a fluent interface to allow appending of
 * validation messages. A validation message is an object describing an object 
 * property, a type or 'action', and a level (information, warning, error).<br>
 * Supports appending of any {@link HasValidation validation} object or other data
 * with a context (e.g. myobject/mychild).  If a message does not have context it
 * is assumed to be the object being validated. 
 * 
 */
public class ValidationMessages 
  extends ArrayList<ValidationMessage>
  implements AutoCloseable, HasToResponseTypes
{
  private static final long serialVersionUID = 10L;

  /**
   * Context used when no validator has been pushed.
   */
  private static final Context NO_CONTEXT =
    new Context(new HasValidation() {
      @Override
      public void validate(ValidationMessages messages)
      {
      }
      
      @Override
      public String getValidationName()
      {
        return "";
      }

      @Override
      public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
      {
        return items;
      }
    }, null);
  
  /**
   * Used only while messages are being added; equals and hashCode ignore it.
   */
  private final Stack<Context> m_contextStack = new Stack<Context>();

  private static final String ELEMENT_VALIDATIONMESSAGES = "ValidationMessages";
  
  /**
   * Creates an empty collection to which messages may be appended.
   */
  public  ValidationMessages() { }

  /**
   * @param initialCapacity
   * @see java.util.ArrayList#ArrayList(int)
   */
  public ValidationMessages(int initialCapacity)
  {
    super(initialCapacity);
  }

  /**
   * @param collection
   * @see java.util.ArrayList#ArrayList(java.util.Collection)
   */
  public ValidationMessages(Collection<? extends ValidationMessage> collection)
  {
    super(collection);
  }

  /**
   * Fluent interface method as part of AutoCloseable - closes the current 
   * context. Basically a simple forward to popContext
   */
  @Override
  public void close()
  {
    // Allows try (ValidationMessages m = messages.pushContext(v)) { ... }, where leaving the block
    // undoes exactly one push.
    popContext();
  }
  
  protected Stack<Context> getStack()
  {
    return m_contextStack;
  }

  /**
   * Pushes a validation object onto the stack. A stack is important because
   * the Validator will be called in different sequences, etc, depending on 
   * whether validating children and if so whether lists, etc, and the sequence
   * of validation calls may be arbitrarily complex. To simplify, we simply
   * maintain a stack of context, pushing and popping on context push/pop, and 
   * it is trivial to append to them the set of error, warning, or information
   * messages.<br/>
   * If the previous context (top of stack) is the same as the current, then 
   * the depth of the previous is incremented and assumed to have been added
   * along with the popContext that would pair with this.
   * 
   * @param validator The validator to add.
   */
  public ValidationMessages pushContext(HasValidation validator)
  {
    // The first validator has no parent, so its context names are just its own validation name.
    if (getStack().isEmpty()) {
      getStack().push(new Context(validator, null));
      return this;
    }
    
    // if the push ... pop is on the same object then it doesn't need to be added
    Context context = getStack().peek();
    // Identity, not equals(). Only a repeat push of the validator already on top increases the
    // depth, which avoids names like calendar/calendar. A sequence A, B, A still pushes a new
    // frame.
    if (context.getValidator() != validator) {
      getStack().push(new Context(validator, context));
    }
    else {
      // these are all the same context and need to have a single pop
      context.incDepth();
    }
    return this;
  }
  
  /**
   * Pops a validator from the stack. This method simply decrements the depth of the object
   * at the top of the stack - if it is 0 it is really popped.
   */
  public void popContext()
  {
    // Popping with nothing pushed does nothing, so an extra close() is harmless.
    if (getStack().isEmpty()) {
      return;
    }
    // A frame is removed only when every push of it has been matched. Push A, push A, pop leaves A
    // on top with depth 1; the next pop removes it.
    if (getStack().peek().decDepth() == 0) {
      getStack().pop();
    }
  }

  /**
   * Returns the current context.
   * 
   * @return the current context or an empty context if none exists.
   */
  protected Context getCurrentContext()
  {
    return (!getStack().isEmpty()) ? getStack().peek() : NO_CONTEXT;
  }

  /**
   * Finds the java.util.logging Level equivalent of the validation message
   * collection. If any error messages exist this is a SEVERE entry, otherwise
   * if warning message(s) exist then it is a WARNING, and failing this it is 
   * simply INFO and OK.
   * 
   * @return a java.util.logging.Level corresponding to the most severe or 
   *         invalid messages found in the validation result.
   * @see    java.util.logging.Level
   */
  public Level getJavaUtilLoggingLevel()
  {
    // ERROR outranks WARNING, which outranks everything else; an empty collection maps to INFO.
    return(anyErrors()) ? Level.SEVERE :
          (anyWarnings()) ? Level.WARNING : Level.INFO;
  }
  
  /**
   * Appends the specified string to the error level collection
   * using the object currently on top of the stack.
   * 
   * @param message  The message to be appended (must not be null).
   */
  public void addError(String message)
  {
    // Every message added under the same frame shares that frame's cached name collection.
    add(ValidationMessage.error(getCurrentContext().getContextNames(), message));
  }

  /**
   * Appends the specified string to the warning level collection
   * using the object currently on top of the stack.
   * 
   * @param message The warning message to be appended. (must not be null)
   */
  public void addWarning(String message)
  {
    add(ValidationMessage.warning(getCurrentContext().getContextNames(), message));
  }

  /**
   * Appends an informational message to the validation messages. 
   * 
   * @param message The message to append. (must not be null)
   * @see   #addError(String)
   * @see   #addWarning(String)
   * @see   ValidationMessage#getLevel()
   */
  public void addInformation(String message)
  {
    add(ValidationMessage.information(getCurrentContext().getContextNames(), message));
  }

  /**
   * Appends a message to the validation messages.
   * 
   * @param level The level of the message.
   * @param message The message to append.
   * @see #addError(String)
   * @see #addWarning(String)
   */
  public void add(ValidationMessage.Level level, String message)
  {
    add(new ValidationMessage(getCurrentContext().getContextNames(), level, message));
  }

  /**
   * Appends a message built from an exception to the validation messages.
   * 
   * @param level The level of the message.
   * @param cause An exception causing the validation message.
   * @see #addError(String)
   * @see #addWarning(String)
   */
  public void add(ValidationMessage.Level level, Throwable cause)
  {
    add(new ValidationMessageWithCause(getCurrentContext().getContextNames(), level, String.valueOf(cause), cause));
  }

  /**
   * Appends a message with its causing exception to the validation messages.
   * 
   * @param level The level of the message.
   * @param message The message to append.
   * @param cause An exception causing the validation message.
   * @see #addError(String)
   * @see #addWarning(String)
   */
  public void add(ValidationMessage.Level level, String message, Throwable cause)
  {
    add(new ValidationMessageWithCause(getCurrentContext().getContextNames(), level, message, cause));
  }

  /**
   * Returns an iterable over the error messages.
   * 
   * @return the error messages.
   */
  public Iterable<? extends ValidationMessage> errors()
  {
    // A lazy, filtered view of the live list. Each iteration rescans all messages in insertion
    // order.
    return new MsgLevelIterable(ValidationMessage.Level.ERROR);
  }

  /**
   * Returns an iterable over the warning messages.
   * 
   * @return the warning messages.
   */
  public Iterable<? extends ValidationMessage> warnings()
  {
    return new MsgLevelIterable(ValidationMessage.Level.WARNING);
  }

  /**
   * Returns an iterable over the informational messages.
   * 
   * @return the informational messages.
   */
  public Iterable<? extends ValidationMessage> informational()
  {
    return new MsgLevelIterable(ValidationMessage.Level.INFORMATION);
  }

  /**
   * Returns true if any messages exist in the validation messages. This
   * will look for any error level messages. 
   * 
   * @return true if any error level messages exist.
   */
  public boolean anyErrors()
  {
    return any(ValidationMessage.Level.ERROR);
  }
  
  /**
   * Returns true if any warning level messages exist in the validation messages. 
   * 
   * @return true if any warning level messages exist. 
   */
  public boolean anyWarnings()
  {
    return any(ValidationMessage.Level.WARNING);
  }

  /**
   * Returns true if any informational messages exist in the validation messages.
   * 
   * @return true if any informational messages exist.
   */
  public boolean anyInformational()
  {
    return any(ValidationMessage.Level.INFORMATION);
  }

  /**
   * Returns true if there are any messages for the specified level.
   * 
   * @param level The level to check for.
   * @return true if any messages match, otherwise false.
   */
  private boolean any(ValidationMessage.Level level)
  {
    for (ValidationMessage message : getMessages()) {
      if (message.getLevel() == level) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the collection of messages. For simplicity the list is already
   * unmodifiable. For the same goal, the returned collection is not sorted.
   * 
   * @return  An unmodifiable collection of unsorted messages.
   */
  public Collection<? extends ValidationMessage> getMessages()
  {
    // An unmodifiable view of this list, not a copy, so messages added later show through it.
    return Collections.unmodifiableCollection(this);
  }
  
  /**
   * Returns a new collection of the messages sorted by level: errors first,
   * then warnings, then informational messages.
   * 
   * @return  A collection of sorted messages.
   */
  public Collection<? extends ValidationMessage> getSortedMessages()
  {
    // Three filtered passes keep insertion order within each level. Every message has one of the
    // three levels, so all of them are copied and size() is exact.
    Collection<ValidationMessage> col = new ArrayList<ValidationMessage>(size());
    for (ValidationMessage message : errors()) {
      col.add(message);
    }
    for (ValidationMessage message : warnings()) {
      col.add(message);
    }
    for (ValidationMessage message : informational()) {
      col.add(message);
    }
    return col;
  }

  /**
   * Adds a set of validation messages to this collection. It is assumed the
   * set has come from nested level(s) and may be added 'as-is' - no context 
   * needs to be added. Said another way, the context is already set with the
   * higher-level context (e.g. calendar/customer).
   * 
   * @param messages The messages to add.
   */
  public void merge(ValidationMessages messages)
  {
    // Messages are appended with their existing context; neither this stack nor the other one is
    // consulted or changed.
    this.addAll(messages.getMessages());
  }

  /**
   * Copies the list of validation messages into a string collection.
   *
   * @return the messages as strings, sorted by level.
   */
  public Collection<? extends String> toStrings()
  {
    Collection<String> messages = new ArrayList<String>(size());
    for (ValidationMessage message : getSortedMessages()) {
      messages.add(message.toString());
    }
    return messages;
  }

  /**
   * Converts the list of messages to a string.
   *
   * @return a string representing the list of messages (numbered)
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(512);
    // An empty collection yields "" with no header.
    if (!getMessages().isEmpty()) {
      buffer.append("Validation messages (").append(size()).append("):\n");
      int i = 1;
      boolean first = true;
      for (String message : toStrings()) {
        // A newline is inserted between entries only when the previous message did not already end
        // with one.
        if ((!first) && (buffer.length() > 0) && (buffer.charAt(buffer.length() - 1) != '\n')) {
          buffer.append('\n');
        }
        // Numbering starts at 1 and follows the sorted order: errors, then warnings, then
        // information.
        buffer.append(StringUtil.getIndent(1)).append(i++).append(") ");
        StringUtil.appendWithIndent(buffer, message, 2);
        first = false;
      }
    }
    return buffer.toString();
  }

  /**
   * Returns true if o is equal to this collection in that
   * collection equality AND objects's equality. The collection
   * equality does not Depend on sequence.
   * 
   * @param o
   * @return  true if this = o.
   */
  @Override
  public boolean equals(Object o)
  {
    // super.equals already requires a List with equal elements in the same order. So the same
    // messages in a different order are not equal, and a plain List is rejected by the instanceof
    // check below.
    if (!super.equals(o)) {
      return false;
    }
    if (o instanceof ValidationMessages) {
      ValidationMessages other = (ValidationMessages)o;
      return CollectionUtil.equalsIgnoreOrder(getMessages(), other.getMessages());
    }
    return false;
  }
  
  /**
   * Returns the hashcode of the collection combined with the
   * hash code of each of the messages.
   *
   * @return the hashcode.
   */
  @Override
  public int hashCode()
  {
    // super.hashCode already folds in every element in order. The loop folds them in again, so the
    // result still depends on order and matches equals.
    int hashCode = super.hashCode();
    for (ValidationMessage message : getMessages()) {
      hashCode = HashCodeUtil.hash(hashCode, message);
    }
    return hashCode;
  }

  /**
   * Writes the messages, sorted by level, as a named JSON array.
   * 
   * @param handler The JSON handler to write to.
   * @throws IOException if writing fails.
   */
  @Override
  public void toJson(JSONHandler handler) throws IOException
  {
    // Writes a name before the array, so it must be called inside an open JSON object, unlike
    // ValidationMessage.toJson, which writes a bare object.
    handler.name(ELEMENT_VALIDATIONMESSAGES);
    handler.startArray();
    for (ValidationMessage message : getSortedMessages()) {
      message.toJson(handler);
    }
    handler.endArray();
  }

  /**
   * Converts the messages to text.
   * 
   * @return the validation messages in text format
   */
  @Override
  public String toText()
  {
    return toString();
  }

  /**
   * Writes the messages, sorted by level, as an XML element.
   * 
   * @param out The XML writer.
   * @throws XMLStreamException if writing fails.
   */
  @Override
  public void toXml(XMLStreamWriter out) throws XMLStreamException
  {
    XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_VALIDATIONMESSAGES);
    for (ValidationMessage message : getSortedMessages()) {
      message.toXml(out);
    }
    XMLUtil.endElementNS(out);
  }
  

  private class MsgLevelIterable implements Iterable<ValidationMessage> {
    private final ValidationMessage.Level level;
    MsgLevelIterable(ValidationMessage.Level level) { this.level = level; }

    @Override
    public Iterator<ValidationMessage> iterator() 
    {
      // A live iterator over this ArrayList. Adding messages while iterating makes the next
      // allIt.next() throw ConcurrentModificationException.
      final Iterator<ValidationMessage> allIt = ValidationMessages.this.iterator();
      return new Iterator<ValidationMessage>() {
        private ValidationMessage m_next = null;

        @Override
        public boolean hasNext()
        {
          // Moves ahead to the next message of the wanted level and buffers it, so repeated
          // hasNext() calls do not skip anything.
          while(m_next == null && allIt.hasNext()) {
            m_next = allIt.next();
            if (m_next.getLevel() != level) {
              m_next = null;
            }
          }
          return (m_next != null);
        }

        @Override
        public ValidationMessage next()
        {
          // next() returns only what hasNext() buffered. Callers must call hasNext() first, as
          // for-each does; otherwise NoSuchElementException is thrown even when matches remain.
          if (m_next != null) {
            ValidationMessage next = m_next;
            m_next = null;
            return next;
          }
          throw new NoSuchElementException();
        }

        @Override
        public void remove()
        {
          // These level views are read-only.
          throw new UnsupportedOperationException();
        }
        
      };
    }
  }


  /**
   * One stack frame. It links to its parent so the full path of validation names can be rebuilt.
   */
  private static class Context
  {
    private final HasValidation   m_validator;
    private final Context         m_parentContext;
    private Collection<String>    m_contextNames;
    /**
     * Starts at 1 for the push that created the frame; each repeat push of the same validator adds
     * one.
     */
    private int                   m_depth = 1;
    
    Context(HasValidation validator, Context parent)
    {
      m_validator = validator;
      m_parentContext = parent;
    }

    public void incDepth()
    {
      ++m_depth;
    }

    /**
     * @return the depth after decrementing.
     */
    public int decDepth()
    {
      --m_depth;
      return m_depth;
    }

    /**
     * Returns the validator associated to this context.
     * 
     * @return the validator.
     */
    public HasValidation getValidator()
    {
      return m_validator;
    }

    /**
     * Builds a collection of context names for the stack above and directly 
     * trailing the specified context.
     * 
     * @return A non-null collection of context names.
     */
    public Collection<String> getContextNames()
    {
      // Computed once per frame and cached. A validator whose name changes after the first message
      // keeps the old name in this frame.
      if (m_contextNames == null) {
        if (getParentContext() == null) {
          // A root frame gets a single-element list.
          m_contextNames = Collections.singletonList(getValidator().getValidationName());
        }
        else {
          List<String> names = new ArrayList<String>();
          // Walks up to the root, inserting at the front, so the root comes first: calendar then
          // customer gives [calendar, customer].
          for(Context current = this; current != null; current = current.getParentContext()) {
            names.add(0, current.getValidator().getValidationName());
          }
          m_contextNames = names;     
        }
      }
      return m_contextNames;
    }

    /**
     * Returns the parent for this context.
     * 
     * @return the parent for this context. May be null.
     */
    public Context getParentContext()
    {
      return m_parentContext;
    }

    /**
     * Converts this context to a string (name1/name2/...)
     * 
     * @return the context names separated by '/'
     */
    @Override
    public String toString()
    {
      // Uses the same '/'-joined format as ValidationMessage.buildContext.
      StringBuilder buffer = new StringBuilder();
      boolean first = true;
      for(String name : getContextNames()) {
        if (!first) {
          buffer.append('/');
        }
        buffer.append(name);
        first = false;
      }
      return buffer.toString();
    }
  }
}
