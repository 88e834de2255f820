/*
 * Exception for XML read or write failures, built either from a loggable message and a cause or
 * from a cause alone.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * Failure reading or writing XML.
 */
public class XmlException extends CoreException {
  private static final long serialVersionUID = 1L;

  public XmlException(LoggableMessage msg, Throwable cause) { super(msg, cause); }

  public XmlException(Throwable cause) { super(cause); }
}
