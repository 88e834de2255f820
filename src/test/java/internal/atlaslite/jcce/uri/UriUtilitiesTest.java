/*
 * Checks four URI helpers: percent coding round trips, ${name} references resolve from Properties,
 * a trailing slash survives parsing and printing, and a copied FormQuery keeps repeated keys.
 */
package internal.atlaslite.jcce.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class UriUtilitiesTest {
  @Test
  void percentCoding() {
    String encoded = PercentCodex.PCHAR_CODEX.encode("a b/ä%");
    // The space becomes %20 and "/" becomes %2F, since PCHAR_CODEX encodes it. ä becomes its two
    // UTF-8 bytes C3 A4, and "%" becomes %25.
    assertEquals("a%20b%2F%C3%A4%25", encoded);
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
    // toString substitutes the references, here host and dir, and the text is reparsed as a plain
    // GenericURI.
    GenericURI resolved = new GenericURI(uri.toString());
    assertEquals("127.0.0.1", resolved.getHost());
    assertEquals("logs", resolved.getPathComponents().get(0));
  }

  @Test
  void trailingSlashIsKept() {
    assertEquals("http://127.0.0.1:8080/logs/", new GenericURI("http://127.0.0.1:8080/logs/").toString());
  }

  @Test
  void formQueryCopyKeepsRepeatedItems() {
    FormQuery copy = new FormQuery(new FormQuery("a=1&a=2"));
    assertTrue(copy.itemExists("a"));
    // Both values of "a" survive the copy, in their original order.
    assertEquals(List.of("1", "2"), List.copyOf(copy.getItem("a")));
  }
}
