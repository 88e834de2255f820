package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * Writes itself as JSON events.
 */
public interface HasToJson {
  void toJson(JSONHandler handler) throws IOException;
}
