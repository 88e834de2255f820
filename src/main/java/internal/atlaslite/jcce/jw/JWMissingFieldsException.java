/*
 * Builds a validation exception whose message lists one or more missing field names. The
 * single-name constructors wrap the name in a one-element set and delegate, so every constructor
 * ends in getMessage, which picks a default singular or plural prefix when the caller gives no
 * message.
 */
package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;

public class JWMissingFieldsException extends JWValidationException {

  public JWMissingFieldsException(final String missingFieldName) {
    this(Collections.singleton(missingFieldName));
  }


  public JWMissingFieldsException
      (final String missingFieldName, final String message) {
    this(Collections.singleton(missingFieldName), message);
  }


  public JWMissingFieldsException
      (final Collection<? extends String> missingFieldNames) {
    super(getMessage(missingFieldNames, null));
  }


  public JWMissingFieldsException(
      final Collection<? extends String> missingFieldNames,
      final String message) {
    super(getMessage(missingFieldNames, message));
  }


  /**
   * A defined caller message is kept and only prefixes the names; otherwise the wording follows
   * the count, e.g. one name gives "required field is missing" and two give "required fields are
   * missing", always followed by ": " and the joined names.
   */
  private static String getMessage
      (final Collection<? extends String> missingFieldNames,
       String message) {
    if (! StringUtil.isDefined(message)) {
      if (missingFieldNames.size() == 1) {
        message = "The following required field is missing";
      } else {
        message = "The following required fields are missing";
      }
    }
    return message + ": " + StringUtil.toSingleString(missingFieldNames);
  }
}
