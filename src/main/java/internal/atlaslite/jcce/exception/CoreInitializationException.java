/*
 * Signals an initialization failure, built from a loggable message, a cause, or both. Each
 * constructor passes its arguments straight to CoreException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * CoreInitializationException failure.
 */
public class CoreInitializationException extends CoreException {
  private static final long serialVersionUID = 1L;

  public CoreInitializationException(LoggableMessage msg) { super(msg); }

  public CoreInitializationException(LoggableMessage msg, Throwable cause) { super(msg, cause); }

  public CoreInitializationException(Throwable cause) { super(cause); }
}
