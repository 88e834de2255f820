/*
 * Signals a communication failure, built from a loggable message, a cause, or both. Each
 * constructor passes its arguments straight to CoreException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * CoreCommunicationException failure.
 */
public class CoreCommunicationException extends CoreException {
  private static final long serialVersionUID = 1L;

  public CoreCommunicationException(LoggableMessage msg) { super(msg); }

  public CoreCommunicationException(LoggableMessage msg, Throwable cause) { super(msg, cause); }

  public CoreCommunicationException(Throwable cause) { super(cause); }
}
