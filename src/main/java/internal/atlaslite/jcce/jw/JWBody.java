package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.net.MediaType;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * A set of named values, each read and written through typed accessors, that converts to and from
 * JSON.
 */
public interface JWBody
    extends HasToJson, HasFromJson, HasBuildString {

  /**
   * Removes the named value. This counts as a change for getChangeNumber.
   */
  public void clearValue(String name);


  /**
   * This method returns the value associated with the provided
   * {@code attributeName} as a {@link JWValue} of the given type.
   *
   * @param attributeName the name of the attribute to retrieve.
   *
   * @param type the class of the value type {@code V}.
   *
   * @param <V> the value type.
   *
   * @return the attribute value of type {@code V}.
   *
   */
  public <V> JWValue<V> getJWValue(
      final String attributeName, final Class<? extends V> type);


  public void setJWValue(String name, JWValue<?> value);


  public String getStringValue(String name);


  public void setStringValue(String name, String value);


  /**
   * A primitive result cannot be null, so the caller supplies the value it wants when none
   * applies.
   */
  public boolean getBooleanValue(String name, boolean defaultValue);


  public void setBooleanValue(String name, boolean value);


  /**
   * As with booleans, defaultValue stands in because a long cannot be null.
   */
  public long getLongValue(String name, long defaultValue);


  public void setLongValue(String name, long value);


  public JWKey getJWKeyValue(String name);


  public void setJWKeyValue(String name, JWKey jwk);


  public byte[] getByteArrayValue(String name);


  public void setByteArrayValue(String name, byte[] value);


  public MediaType getMediaTypeValue(String name);


  public void setMediaTypeValue(String name, MediaType mediaType);


  public String getRawMediaTypeValue(String name);


  public void setRawMediaTypeValue(String name, String value);


  public Collection<? extends String> getArrayOfStringsValue(String name);


  public void setArrayOfStringsValue
      (String name, Collection<? extends String> values);

  /**
   * Appends one string to the named array value instead of replacing the whole collection.
   */
  public void addToArrayOfStringsValue
      (String name, String value);

  public Collection<? extends X509Certificate> getArrayOfCertificatesValue
      (String name);

  public void setArrayOfCertificatesValue
      (String name, Collection<? extends X509Certificate> certificates);

  /**
   * valueClass must implement both HasToJson and HasFromJson, as the bound on V requires.
   */
  public <V extends HasToJson & HasFromJson> V getCustomValue
      (String name, Class<? extends V> valueClass);


  public <V extends HasToJson & HasFromJson> void setCustomValue
      (String name, V value);


  /**
   * The value is exposed as a JSON tree node rather than a typed object.
   */
  public JSONNode getGenericValue(String name);


  public void setGenericValue(String name, JSONNode value);


  public String getValueAsString(String name);


  /**
   * This method validates that the content of this JWT body is
   * syntactically and semantically correct and valid.
   *
   * @throws JWValidationException if this JWT body is not syntactically
   * or semantically valid.
   *
   */
  public void validate() throws JWValidationException;


  /**
   * This method returns the current, monotonically, increasing number of
   * times that the content of this instance has changed as a result of
   * calls to {@link #clearValue(String)}, {@link #setJWValue(String,
   * JWValue)}, {@link #setStringValue(String, String)}, {@link
   * #setBooleanValue(String, boolean)}, {@link #setLongValue(String,
   * long)}, {@link #setJWKeyValue(String, JWKey)},
   * {@link #setByteArrayValue(String, byte[])},
   * {@link #setMediaTypeValue(String, MediaType)},
   * {@link #setRawMediaTypeValue(String, String)},
   * {@link #setArrayOfCertificatesValue(String, Collection)},
   * {@link #setArrayOfStringsValue(String, Collection)},
   * {@link #addToArrayOfStringsValue(String, String)},
   * {@link #setCustomValue(String, HasToJson)}, or
   * {@link #setGenericValue(String, JSONNode)}.  Note that this does not
   * include changes made outside of these methods, including through some
   * of the {@link #getJWValue(String, Class)} properties.
   *
   * @return The current, monotonically, increasing number of times that
   * the content of this instance has changed.
   *
   */
  public int getChangeNumber();


  /**
   * This method returns the read-only collection of the names for the
   * values of this JWT body.
   *
   * @return The read-only collection of the names for the values of this
   * JWT body.
   *
   */
  public Collection<? extends String> getValueNames();


  /**
   * This method checks if there is a value with the specified name.
   *
   * @param name The name of the value whose existence is to be
   * checked.
   *
   * @return {@code true} if there is a value with the specified
   * {@code name} and {@code false} otherwise.
   *
   */
  public default boolean hasValue(String name) {
    // Presence is decided only by getValueNames.
    return getValueNames().contains(name);
  }

}
