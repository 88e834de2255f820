package internal.atlaslite.jcce.delivery;

/**
 * Reports the status of each send to registered recorders.
 */
public interface HasStatusReporting<S> {
  /** Receives status reports. */
  interface HasStatusRecording<S> {
    void receiveReport(S status, Throwable exception);
  }

  RecorderRegistration registerRecorder(HasStatusRecording<S> recorder);
}
