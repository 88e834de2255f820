/*
 * Base for array-valued members. It keeps the elements in a list and writes them as a JSON array
 * through the element hook that subclasses supply. While parsing it accepts one flat array;
 * subclasses handle the element events and add each element through addElement. The parse level
 * rises on the opening bracket and falls on the closing one.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An array of elements of one type.
 */
public abstract class JWArrayValue<E> extends JWValue<Collection<? extends E>> {
  private final Class<E> m_elementClass;
  private int m_parseLevel;

  protected JWArrayValue(Collection<? extends E> values, Class<E> elementClass) {
    // The caller's collection is copied into a new list before it is stored; null stays null.
    super((values == null) ? null : new ArrayList<E>(values));
    m_elementClass = elementClass;
  }

  @Override
  public Class<? extends Collection<? extends E>> getValueClass() {
    return CollectionUtil.getCollectionClass(m_elementClass);
  }

  /** 1 while inside the array being parsed. */
  protected int getParseLevel() {
    return m_parseLevel;
  }

  @SuppressWarnings("unchecked")
  protected void addElement(E element) {
    if (getValue() == null) {
      // The list is created on the first element, so a subclass can add elements without a
      // startArray. A single string read as an array of one relies on this.
      setValue(new ArrayList<E>());
    }
    ((List<E>) getValue()).add(element);
  }

  protected abstract void elementToJson(JSONHandler handler, E element) throws IOException;

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.startArray();
    if (getValue() != null) {
      for (E next : getValue()) {
        elementToJson(handler, next);
      }
    }
    handler.endArray();
  }

  @Override
  public JSONHandler startArray() throws IOException {
    if (m_parseLevel > 0) {
      // Only one array level is accepted: an opening bracket while already inside is passed to
      // refuse.
      return refuse("nested array");
    }
    m_parseLevel++;
    // Starting the array replaces any earlier list, so each parsed array starts empty, and []
    // gives an empty list, not null.
    setValue(new ArrayList<E>());
    return this;
  }

  @Override
  public JSONHandler endArray() throws IOException {
    m_parseLevel--;
    return this;
  }

  @Override
  public String getValueAsString() {
    // The list's own toString form, such as [a, b], not JSON text.
    return (getValue() == null) ? null : getValue().toString();
  }
}
