/*
 * Parses a search filter template and XNF expressions, checking placeholder substitution with
 * escaping, conversion to a matching expression, and rejection of malformed input.
 */
package internal.atlaslite.jcce.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import internal.atlaslite.jcce.expressions.matching.xnf.XnfFactory;
import internal.atlaslite.jcce.expressions.searchfilter.SearchFilter;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.xnf.XNFExpression;

import java.text.ParseException;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionParsersTest {
  @Test
  void searchFilter() {
    SearchFilter f = new SearchFilter("(&(objectClass=person)(cn=@{name}))");
    // The lambda supplies values for each placeholder name. The star in j*doe is escaped as \2a so
    // that it matches literally.
    assertEquals("(&(objectClass=person)(cn=j\\2adoe))", f.toString(n -> "name".equals(n) ? List.of("j*doe") : List.of()));
    assertThrows(IllegalArgumentException.class, () -> new SearchFilter("(cn=@{name)"));
  }

  @Test
  void xnf() throws Exception {
    XNFExpression e = XNFExpression.parseExpression("cn==\"jdoe\" AND (sn==\"Doe\" OR mail)");
    assertNotNull(e);
    MatchingExpression m = XnfFactory.getInstance().fromXnf(e);
    assertEquals(0, e.getLeafExpressions().get(0).getAtomicOperator());
    // The expression expands to two AND groups, cn with sn and cn with mail; HashSets make the
    // comparison independent of order.
    assertEquals(java.util.Set.of(java.util.Set.of("cn", "sn"), java.util.Set.of("cn", "mail")),
        m.getSourceAttributeNames().stream().map(java.util.HashSet::new).collect(java.util.stream.Collectors.toSet()));
    assertThrows(ParseException.class, () -> XNFExpression.parseExpression("cn=\"jdoe"));
    // The unbalanced input must fail with ParseException within 10 seconds rather than hang.
    assertThrows(ParseException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> XNFExpression.parseExpression(") cn (")));
  }
}
