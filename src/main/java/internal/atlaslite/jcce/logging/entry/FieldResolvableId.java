package internal.atlaslite.jcce.logging.entry;

/**
 * A field or group named by the id a configuration uses for it.
 */
public interface FieldResolvableId {
  String getResolvableId();
}
