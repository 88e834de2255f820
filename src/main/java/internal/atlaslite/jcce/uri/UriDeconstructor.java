package internal.atlaslite.jcce.uri;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The parts of a parsed URI (decoded).
 */
public interface UriDeconstructor {
  String getScheme();

  String getUserInfo();

  String getHost();

  /** The port, or -1 when none is given. */
  int getPort();

  List<String> getPathComponents();

  Map<String, Collection<String>> getQueryItems();

  String getFragment();
}
