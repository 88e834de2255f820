/*
 * Validates a URL after substituting ${name} references from a fixed map; the value passes only
 * when the result parses as an absolute URI with no references left.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * Checks that a value is an absolute URL after its ${name} references are resolved.
 */
public abstract class UrlWithReferencesValidator implements UrlValidator {
  /**
   * Never null: the constructor replaces a null or empty map with an empty one.
   */
  private final Map<? extends String, ? extends String> m_references;

  protected UrlWithReferencesValidator(Map<? extends String, ? extends String> references) {
    m_references = CollectionUtil.isEmpty(references) ? Collections.emptyMap() : references;
  }

  @Override
  public ValidationResultValue validate(String value, ValidationItem itemUsingValue) {
    // Input that StringUtil.isDefined rejects counts as missing rather than invalid.
    if (!StringUtil.isDefined(value)) return new ValidationResultValueDoesNotExist(itemUsingValue);
    // The resolver takes Properties, so the map is copied into a fresh set on every call.
    Properties p = new Properties();
    p.putAll(m_references);
    String resolved = VariableReferenceResolver.resolveReferences(value, p);
    try {
      URI uri = new URI(resolved);
      // A reference still present after resolving, such as an unknown ${port}, makes the value
      // invalid even if it parses as a URI.
      if (uri.isAbsolute() && !VariableReferenceResolver.anyReferences(resolved)) {
        // Results carry the original value, not the resolved text.
        return new ValidationResultValueExistsAndValid(itemUsingValue, new ValidationValueString(value));
      }
    } catch (URISyntaxException e) {
      // not a URL
    }
    return new ValidationResultValueExistsButInvalid(itemUsingValue, new ValidationValueString(value));
  }

  @Override
  public int hashCode() { return HashCodeUtil.hash(17, m_references); }

  @Override
  public boolean equals(Object o) {
    return o instanceof UrlWithReferencesValidator && CollectionUtil.equals(m_references, ((UrlWithReferencesValidator) o).m_references);
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    StringUtil.toStringSimpleClass(sb, this, indent);
    if (!m_references.isEmpty()) StringUtil.toString(sb, "References", m_references, indent + 1);
    return sb;
  }
}
