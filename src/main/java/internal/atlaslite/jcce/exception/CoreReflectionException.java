/*
 * Signals a reflection failure, built from a loggable message, a cause, or both. Each constructor
 * passes its arguments straight to CoreException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * CoreReflectionException failure.
 */
public class CoreReflectionException extends CoreException {
  private static final long serialVersionUID = 1L;

  public CoreReflectionException(LoggableMessage msg) { super(msg); }

  public CoreReflectionException(LoggableMessage msg, Throwable cause) { super(msg, cause); }

  public CoreReflectionException(Throwable cause) { super(cause); }
}
