package internal.atlaslite.jcce.logging.driver.shared.impl;

/**
 * Send counts at one moment.
 */
public interface StatusSnapshot {
  int getAttemptedSends();

  int getSuccessfulSends();

  int getFailedSendExceptions();
}
