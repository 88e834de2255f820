package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a base implementation of the {@link JWBodyFactory}
 * interface that provides support for {@link #getValueFactory(String)}
 * and
 * {@link #registerValueFactory(String, JWValueFactory)} for derived
 * classes.
 *
 * @param <T> The type of JWT body supported by this factory.
 *
 */
public abstract class AbstractJWBodyFactory<T extends JWBody>
    implements JWBodyFactory<T> {

  /**
   * Shared by every instance and configured once. Duplicate member names in a body are rejected
   * while parsing, not silently overwritten.
   */
  private static final JSONParserFactory PARSER_FACTORY;
  static {
    PARSER_FACTORY = JSONParserFactory.newInstance();
    PARSER_FACTORY.setProperty(
        "mode.reject-duplicate-names",
        Boolean.TRUE.toString());
  }


  /**
   * Never null: the constructor substitutes an empty map. This map is never written to here.
   */
  private final Map<? extends String, ? extends JWValueFactory<?>>
      m_defaultFactories;

  private final boolean m_immutable;

  /**
   * Stays null until the first registration that changes the active set. Until then lookups read
   * the defaults directly.
   */
  private volatile Map<String, JWValueFactory<?>> m_registeredFactories = null;

  /**
   * Created together with m_registeredFactories in newFactoryMap. It is null exactly when that map
   * is null.
   */
  private ReadWriteLock m_lock = null;

  private boolean m_validate = true;

  private int m_jsonIndent = -1;


  /**
   * This method merges two, potentially null, value factory maps into
   * a single representative map.
   *
   * @param a The first map.  Can be null.
   *
   * @param b The second map.  Can be null.
   *
   * @return If both {@code a} and {@code b} are null or empty, then an
   * empty immutable map is returned; if only {@code a} is null or empty,
   * then {@code b} is returned; and if only {@code b} is null or empty,
   * then {@code a} is returned.
   * Otherwise a new {@link HashMap} instance is created, containing the
   * values from both {@code a} and {@code b}, and returned.
   *
   */
  protected static Map<? extends String, ? extends JWValueFactory<?>> merge
      (Map<? extends String, ? extends JWValueFactory<?>> a, Map<?
       extends String, ? extends JWValueFactory<?>> b) {
    Map<? extends String, ? extends JWValueFactory<?>> ret;

    // An empty side is skipped, and the other map is returned as is rather than merged into a new
    // one.
    if (CollectionUtil.isEmpty(b)) {
      if (CollectionUtil.isEmpty(a)) {
        ret = Collections.emptyMap();
      } else {
        ret = a;
      }
    } else if (CollectionUtil.isEmpty(a)) {
      ret = b;
    } else {
      final int capacity
          = CollectionUtil.getHashInitialCapacity(a.size() + b.size());
      // Sized for the combined entry count. Because b is added after a, b's factory wins when both
      // maps hold the same name.
      final Map<String, JWValueFactory<?>> dest = new HashMap<>(capacity);
      dest.putAll(a);
      dest.putAll(b);
      ret = dest;
    }

    return ret;
  }


  /**
   * This constructor initializes this instance with the specified map
   * of default JWT value factories and sets whether or not the instance
   * is immutable.
   *
   * @param defaultFactories The map of default JWT value factories; can
   * be null.  If this value is null, then an empty immutable map is used
   * in its place.
   *
   * @param immutable {@code true} to construct an immutable factory and
   * {@code false} otherwise.
   *
   */
  protected AbstractJWBodyFactory
      (Map<? extends String, ? extends JWValueFactory<?>>
           defaultFactories, boolean immutable) {
    super();
    // A null argument becomes an empty map, so later code never has to test for null.
    m_defaultFactories
        = (defaultFactories != null) ? defaultFactories : Collections.emptyMap();
    m_immutable = immutable;
    return;
  }


  /**
   * This method returns the default map of JWT value factories for this
   * instance.
   *
   * @return The default map of JWT value factories.
   *
   */
  protected Map<? extends String, ? extends JWValueFactory<?>>
      getDefaultFactories() {
    return m_defaultFactories;
  }


  /**
   * This method returns the currently active map of JWT value factories
   * for this instance.  If none have explicitly been registered for
   * this instance, then the default map of JWT value factories is
   * returned.
   *
   * @return The currently active map of JWT value factories.
   *
   */
  protected Map<? extends String, ? extends JWValueFactory<?>> getFactoriesMap
      () {
    final Map<? extends String, ? extends JWValueFactory<?>> ret;
    // Once anything has been registered, the registered map fully replaces the defaults, because
    // it starts as a copy of them.
    if (m_registeredFactories == null) {
      ret = getDefaultFactories();
    } else {
      ret = m_registeredFactories;
    }
    return ret;
  }


  /**
   * This method checks if this factory instance is mutable and throws
   * an exception if it is not.
   *
   * @throws UnsupportedOperationException if this factory instance is
   * immutable.
   *
   */
  protected void checkMutable() {
    // Every setter calls this first, so an immutable factory throws before any state changes.
    if (isImmutable()) {
      throw new UnsupportedOperationException
          ("Factory instance is immutable");
    }
    return;
  }


  /**
   * This method returns a common JSON parser factory used by the
   * instances of this factory class.
   *
   * @return The common JSON parser factory.  This value is never null.
   *
   */
  protected JSONParserFactory getParserFactory() {
    return PARSER_FACTORY;
  }


  /**
   * This method allocates the registered JWT value factory map, filled
   * with the default factories, together with its lock, if not yet done.
   *
   */
  private synchronized void newFactoryMap() {
    // Checked again under the lock so that two racing first registrations allocate only one map.
    if (m_registeredFactories == null) {
      final Map<String, JWValueFactory<?>> map = new HashMap<>();
      // The defaults are copied, so a later registration or removal never touches the default map.
      map.putAll(getDefaultFactories());
      m_lock = new ReadWriteLock();
      m_registeredFactories = map;
    }
    return;
  }


  /**
   * @see JWBodyFactory#isImmutable()
   */
  @Override
  public boolean isImmutable() {
    return m_immutable;
  }


  /**
   * @see JWBodyFactory#isValidate()
   */
  @Override
  public boolean isValidate() {
    return m_validate;
  }


  /**
   * @see JWBodyFactory#setValidate(boolean)
   */
  @Override
  public void setValidate(boolean validate) {
    checkMutable();

    m_validate = validate;
    return;
  }


  /**
   * @see JWBodyFactory#setJsonIndent(int)
   */
  @Override
  public void setJsonIndent(int indent) {
    checkMutable();
    // Any negative indent is stored as -1. For example, both -5 and -1 give -1.
    m_jsonIndent = (indent >= 0) ? indent : -1;
    return;
  }


  /**
   * @see JWBodyFactory#getJsonIndent()
   */
  @Override
  public int getJsonIndent() {
    return m_jsonIndent;
  }


  /**
   * @see JWBodyFactory#getValueFactory(String)
   */
  @Override
  public JWValueFactory<?> getValueFactory(String valueName) {
    final JWValueFactory<?> ret;
    // Before any registration there is no lock, and the defaults map is read directly.
    if (m_registeredFactories == null) {
      ret = getDefaultFactories().get(valueName);
    } else {
      try (ReadWriteLock.LockState state = m_lock.lockForRead()) {
        ret = m_registeredFactories.get(valueName);
      }
    }

    return ret;
  }


  /**
   * @see JWBodyFactory#registerValueFactory(String, JWValueFactory)
   */
  @Override
  public void registerValueFactory
      (String valueName, JWValueFactory<?> valueFactory) {
    checkMutable();

    // Names that StringUtil.isDefined rejects are ignored. A null factory means "remove this
    // name".
    if (StringUtil.isDefined(valueName)) {
      if (valueFactory != null) {
        if (m_registeredFactories == null) {
          newFactoryMap();
        }

        try (ReadWriteLock.LockState state = m_lock.lockForWrite()) {
          m_registeredFactories.put(valueName, valueFactory);
        }
      } else if (m_registeredFactories != null) {
        try (ReadWriteLock.LockState state = m_lock.lockForWrite()) {
          m_registeredFactories.remove(valueName);
        }
      } else if (getDefaultFactories().containsKey(valueName)) {
        newFactoryMap();
        registerValueFactory(valueName, valueFactory);
      }
    }

    return;
  }


  /**
   * @see JWBodyFactory#newInstance(Reader)
   */
  @Override
  public T newInstance(Reader jsonReader)
      throws JWValidationException, JSONParseException {
    final JWBody body = newInstance();
    final JSONParser parser = getParserFactory().newParser(jsonReader);
    parser.setHandler(body.getHandler());
    // Validation errors raised inside the body's handler arrive as the cause of a
    // JSONParseException. They are rethrown unwrapped, so callers see JWValidationException.
    try {
      parser.parse();
    } catch (JSONParseException ex) {
      /*
       * If we detected a JWT body validation error, then we throw that instead
       * of the JSON parse exception that it was encapsulated in.
       */
      if (ex.getCause() instanceof JWValidationException) {
        throw (JWValidationException) ex.getCause();
      } else {
        throw ex;
      }
    }

    // Parsing alone only fills the body. Required-field and value checks run here, and only when
    // validation is enabled.
    if (isValidate()) {
      body.validate();
    }

    // This unchecked cast holds as long as newInstance() creates a T.
    return (T) body;
  }

}
