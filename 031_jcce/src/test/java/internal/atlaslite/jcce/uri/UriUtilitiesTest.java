package internal.atlaslite.jcce.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class UriUtilitiesTest {
  @Test
  void percentCoding() {
    String encoded = PercentCodex.PCHAR_CODEX.encode("a b/ä%");
    assertEquals("a%20b/%C3%A4%25", encoded);
    assertEquals("a b/ä%", PercentCodex.decode(encoded));
  }

  @Test
  void referencesResolve() {
    Properties p = new Properties();
    p.setProperty("host", "127.0.0.1");
    p.setProperty("dir", "logs");
    GenericURIWithReferences uri = new GenericURIWithReferences(p);
    uri.setScheme("https").setHost("${host}").setPort(8443).appendPathComponent("${dir}");
    assertTrue(uri.hasReferences());
    GenericURI resolved = new GenericURI(uri.toString());
    assertEquals("127.0.0.1", resolved.getHost());
    assertEquals("logs", resolved.getPathComponents().get(0));
  }
}
