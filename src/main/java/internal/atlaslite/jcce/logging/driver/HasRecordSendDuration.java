package internal.atlaslite.jcce.logging.driver;

/**
 * Records how long a send took.
 */
public interface HasRecordSendDuration {
  void recordSendDuration(long millis);
}
