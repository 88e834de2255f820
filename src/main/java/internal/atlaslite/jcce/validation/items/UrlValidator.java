package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

/**
 * Checks that a value is a URL.
 */
public interface UrlValidator extends HasBuildString {
  ValidationResultValue validate(String value, ValidationItem itemUsingValue);
}
