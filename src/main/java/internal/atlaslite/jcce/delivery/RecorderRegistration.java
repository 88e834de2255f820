package internal.atlaslite.jcce.delivery;

/**
 * Ends the registration of a status recorder.
 */
public interface RecorderRegistration {
  void deregister();
}
