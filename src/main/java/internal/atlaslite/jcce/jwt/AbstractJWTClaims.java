/*
 * Gives typed access to a JWT claims set whose values live in the inherited body, keyed by claim
 * name and looked up through each JWTClaimDefinition. Every typed getter maps an absent claim to a
 * fixed value: null, Long.MIN_VALUE, Integer.MIN_VALUE, -1, an empty list, or a caller default.
 * Most matching setters remove the claim when handed that same value, so a getter and its setter
 * round-trip. The standard accessors for issuer, subject, audience, times and JWT ID are thin
 * calls into these helpers with the matching definition constant.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * An abstract implementation of {@link JWTClaims}.
 *
 * @param <T> The claims type.
 * @param <F> The claims factory type.
 */
public abstract class AbstractJWTClaims<T extends JWTClaims, F extends JWTClaimsFactory<T>>
    extends AbstractJWBody<JWTClaims, F> implements JWTClaims {

  /**
   * Protected constructor.
   *
   * @param factory The factory that created this instance.
   */
  protected AbstractJWTClaims(F factory) {
    super(factory);
  }

  @Override
  public void validate() throws JWValidationException {
    // No additional validation at this time.
  }

  @Override
  public Collection<? extends JWTClaim<?>> getRegisteredClaims() {
    // Only entries whose value factory is a JWTClaimDefinition are returned. Values with any other
    // factory, or with none, are skipped, so the result can hold fewer entries than the stored
    // values.
    if (getValues().isEmpty()) {
      return Collections.emptyList();
    }
    Collection<JWTClaim<?>> response = new ArrayList<JWTClaim<?>>(getValues().size());
    for (Map.Entry<String, JWValue<?>> entry : getValues().entrySet()) {
      JWValueFactory<?> vf = getFactory().getValueFactory(entry.getKey());
      if (vf instanceof JWTClaimDefinition) {
        response.add(new JWTClaim<Object>((JWTClaimDefinition<?>) vf, entry.getValue()));
      }
    }
    return response;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <V> JWTClaim<V> getClaim(JWTClaimDefinition<? extends V> definition) {
    if (definition != null) {
      // The lookup uses the definition's value class as well as its name. A null definition or a
      // missing value gives null rather than an exception.
      JWValue<?> jwv = getJWValue(definition.getClaimName(), definition.getValueClass());
      if (jwv != null) {
        return new JWTClaim<V>((JWTClaimDefinition<V>) definition, (JWValue<V>) jwv);
      }
    }
    return null;
  }

  @Override
  public void setClaim(JWTClaim<?> claim) {
    if (claim != null) {
      // A null claim is ignored. Otherwise its value is stored under the definition's claim name,
      // which is the same key that getClaim and removeClaim use.
      setJWValue(claim.getDefinition().getClaimName(), claim.getJWValue());
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <V> JWTClaim<V> removeClaim(JWTClaimDefinition<? extends V> definition) {
    JWTClaim<V> prevValue = null;
    if (definition != null) {
      // The previous claim is read before the value is cleared, so the caller gets it back. It is
      // null when the claim was absent or the definition is null.
      prevValue = (JWTClaim<V>) getClaim(definition);
      clearValue(definition.getClaimName());
    }
    return prevValue;
  }

  protected String getStringClaim(JWTClaimDefinition<? extends String> definition) {
    JWTClaim<? extends String> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue();
    }
    return null;
  }

  protected void setStringClaim(JWTClaimDefinition<String> definition, String v) {
    if (StringUtil.isDefined(v)) {
      setClaim(new JWTClaim<String>(definition, v));
    }
    else {
      removeClaim(definition);
    }
  }

  protected long getLongClaim(JWTClaimDefinition<? extends Long> definition) {
    Number number = getNumberClaim(definition);
    if (number != null) {
      return number.longValue();
    }
    // Long.MIN_VALUE marks an absent claim, and setLongClaim treats the same value as a request to
    // remove, so that one long value can never be stored through this pair.
    return Long.MIN_VALUE;
  }

  protected void setLongClaim(JWTClaimDefinition<Long> definition, long v) {
    if (v != Long.MIN_VALUE) {
      setClaim(new JWTClaim<Long>(definition, Long.valueOf(v)));
    }
    else {
      removeClaim(definition);
    }
  }

  protected int getIntClaim(JWTClaimDefinition<? extends Long> definition) {
    Number number = getNumberClaim(definition);
    if (number != null) {
      // The claim is held as a Long, and intValue keeps only the low 32 bits: a stored 4294967297
      // reads back as 1.
      return number.intValue();
    }
    return Integer.MIN_VALUE;
  }

  protected void setIntClaim(JWTClaimDefinition<Long> definition, int v) {
    if (v != Integer.MIN_VALUE) {
      // The int is widened to a Long before it is stored, so the int and long accessors read the
      // same value. Integer.MIN_VALUE removes the claim instead.
      setClaim(new JWTClaim<Long>(definition, Long.valueOf(Integer.valueOf(v).longValue())));
    }
    else {
      removeClaim(definition);
    }
  }

  protected Number getNumberClaim(JWTClaimDefinition<? extends Number> definition) {
    JWTClaim<? extends Number> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue();
    }
    return null;
  }

  protected void setNumberClaim(JWTClaimDefinition<Number> definition, Number v) {
    if (v != null) {
      setClaim(new JWTClaim<Number>(definition, v));
    }
    else {
      removeClaim(definition);
    }
  }

  protected boolean getBooleanClaim(JWTClaimDefinition<? extends Boolean> definition, boolean defaultValue) {
    JWTClaim<? extends Boolean> claim = getClaim(definition);
    // An absent claim yields the caller's default, not false. setBooleanClaim below always stores
    // a value, so once set, the claim can only be dropped through removeClaim.
    if (claim != null) {
      return claim.getValue().booleanValue();
    }
    return defaultValue;
  }

  protected void setBooleanClaim(JWTClaimDefinition<Boolean> definition, boolean v) {
    setClaim(new JWTClaim<Boolean>(definition, Boolean.valueOf(v)));
  }

  protected Collection<? extends String> getArrayOfStringsClaim(JWTClaimDefinition<? extends Collection<? extends String>> definition) {
    JWTClaim<? extends Collection<? extends String>> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue();
    }
    // An absent claim gives an empty list rather than null, and the setter removes the claim when
    // given an empty collection, so callers cannot tell an empty audience from a missing one.
    return Collections.emptyList();
  }

  protected void setArrayOfStringsClaim(JWTClaimDefinition<Collection<? extends String>> definition, Collection<? extends String> v) {
    if (!CollectionUtil.isEmpty(v)) {
      setClaim(new JWTClaim<Collection<? extends String>>(definition, v));
    }
    else {
      removeClaim(definition);
    }
  }

  protected Date getJWTDateClaim(JWTClaimDefinition<? extends Long> definition) {
    JWTClaim<? extends Long> claim = getClaim(definition);
    if (claim != null) {
      // The stored number is passed to Date as milliseconds since the epoch, which matches
      // setJWTDateClaim storing getTime(): a Date of 1000 ms is stored as 1000 and read back
      // equal.
      return new Date(claim.getValue().longValue());
    }
    return null;
  }

  protected void setJWTDateClaim(JWTClaimDefinition<Long> definition, Date v) {
    // A null Date becomes -1, which setJWTTimeClaim treats as removal. A non-null Date whose
    // getTime() is exactly -1 also removes the claim.
    setJWTTimeClaim(definition, (v != null ? v.getTime() : -1));
  }

  protected long getJWTTimeClaim(JWTClaimDefinition<? extends Long> definition) {
    JWTClaim<? extends Long> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue().longValue();
    }
    // -1 is the absent marker shared with setJWTTimeClaim, so getExpiration and the other long
    // time accessors return -1 when the claim is missing.
    return -1;
  }

  public void setJWTTimeClaim(JWTClaimDefinition<Long> definition, long v) {
    if (v != -1) {
      setClaim(new JWTClaim<Long>(definition, Long.valueOf(v)));
    }
    else {
      removeClaim(definition);
    }
  }

  protected byte[] getByteArrayClaim(JWTClaimDefinition<byte[]> definition) {
    JWTClaim<byte[]> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue();
    }
    return null;
  }

  protected void setByteArrayClaim(JWTClaimDefinition<byte[]> definition, byte[] v) {
    // An empty array removes the claim rather than being stored.
    if (!ArrayUtil.isEmpty(v)) {
      setClaim(new JWTClaim<byte[]>(definition, v));
    }
    else {
      removeClaim(definition);
    }
  }

  protected JWKey getJWKeyClaim(JWTClaimDefinition<JWKey> definition) {
    JWTClaim<JWKey> claim = getClaim(definition);
    if (claim != null) {
      return claim.getValue();
    }
    return null;
  }

  protected void setJWKeyClaim(JWTClaimDefinition<JWKey> definition, JWKey v) {
    if (v != null) {
      setClaim(new JWTClaim<JWKey>(definition, v));
    }
    else {
      removeClaim(definition);
    }
  }

  @Override
  public String getIssuer() {
    return getStringClaim(JWTClaimDefinition.ISSUER);
  }

  @Override
  public void setIssuer(String v) {
    setStringClaim(JWTClaimDefinition.ISSUER, v);
  }

  @Override
  public String getSubject() {
    return getStringClaim(JWTClaimDefinition.SUBJECT);
  }

  @Override
  public void setSubject(String v) {
    setStringClaim(JWTClaimDefinition.SUBJECT, v);
  }

  @Override
  public Collection<? extends String> getAudience() {
    return getArrayOfStringsClaim(JWTClaimDefinition.AUDIENCE);
  }

  @Override
  public void setAudience(Collection<? extends String> audience) {
    setArrayOfStringsClaim(JWTClaimDefinition.AUDIENCE, audience);
  }

  @Override
  public Date getExpirationDate() {
    return getJWTDateClaim(JWTClaimDefinition.EXPIRATION_TIME);
  }

  @Override
  public long getExpiration() {
    return getJWTTimeClaim(JWTClaimDefinition.EXPIRATION_TIME);
  }

  @Override
  public void setExpiration(Date exp) {
    setJWTDateClaim(JWTClaimDefinition.EXPIRATION_TIME, exp);
  }

  @Override
  public void setExpiration(long exp) {
    setJWTTimeClaim(JWTClaimDefinition.EXPIRATION_TIME, exp);
  }

  @Override
  public Date getNotBeforeDate() {
    return getJWTDateClaim(JWTClaimDefinition.NOT_BEFORE);
  }

  @Override
  public long getNotBefore() {
    return getJWTTimeClaim(JWTClaimDefinition.NOT_BEFORE);
  }

  @Override
  public void setNotBefore(Date nbf) {
    setJWTDateClaim(JWTClaimDefinition.NOT_BEFORE, nbf);
  }

  @Override
  public void setNotBefore(long nbf) {
    setJWTTimeClaim(JWTClaimDefinition.NOT_BEFORE, nbf);
  }

  @Override
  public Date getIssuedAtDate() {
    return getJWTDateClaim(JWTClaimDefinition.ISSUED_AT);
  }

  @Override
  public long getIssuedAt() {
    return getJWTTimeClaim(JWTClaimDefinition.ISSUED_AT);
  }

  @Override
  public void setIssuedAt(Date iat) {
    setJWTDateClaim(JWTClaimDefinition.ISSUED_AT, iat);
  }

  @Override
  public void setIssuedAt(long iat) {
    setJWTTimeClaim(JWTClaimDefinition.ISSUED_AT, iat);
  }

  @Override
  public String getJWTId() {
    return getStringClaim(JWTClaimDefinition.JWT_ID);
  }

  @Override
  public void setJWTId(String jti) {
    setStringClaim(JWTClaimDefinition.JWT_ID, jti);
  }

}
