package internal.atlaslite.jcce.jose;

/**
 * Understands some critical ("crit") header parameters of received objects.
 */
public interface HasCriticalParameterHandler {
  boolean isCriticalParameterUnderstood(String name, JOSEHeader header);
}
