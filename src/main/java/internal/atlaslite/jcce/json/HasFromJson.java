package internal.atlaslite.jcce.json;

/**
 * Fills itself from JSON events sent to its handler.
 */
public interface HasFromJson {
  JSONHandler getHandler();
}
