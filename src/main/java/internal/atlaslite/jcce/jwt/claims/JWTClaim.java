/*
 * Pairs a claim definition with its JSON web value, so callers can read the typed value or the
 * wrapped form.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;

/**
 * A claim: its definition and value.
 */
public class JWTClaim<V> {
  private final JWTClaimDefinition<? extends V> m_definition;
  private final JWValue<? extends V> m_value;

  public JWTClaim(JWTClaimDefinition<? extends V> definition, JWValue<? extends V> value) {
    m_definition = definition;
    m_value = value;
  }

  @SuppressWarnings("unchecked")
  public JWTClaim(JWTClaimDefinition<? extends V> definition, V value) {
    // The unchecked cast relies on every JWTClaimDefinition also being a JWValueFactory. The plain
    // value is wrapped by the definition's own factory, so a time claim gets a NumericDate.
    this(definition, ((JWValueFactory<V>) definition).newValue(value));
  }

  public JWTClaimDefinition<? extends V> getDefinition() {
    return m_definition;
  }

  public JWValue<? extends V> getJWValue() {
    return m_value;
  }

  public V getValue() {
    return m_value.getValue();
  }
}
