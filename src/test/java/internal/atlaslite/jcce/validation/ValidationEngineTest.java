/*
 * Parses small XML strings into DOM elements and runs validation on them, checking whether the
 * resulting ValidationMessages hold errors. validate() builds ConfigNamedValues through the
 * factory for Namespace.NULL, because the test elements carry no namespace. The list entry test
 * validates a ConfigListEntry directly.
 */
package internal.atlaslite.jcce.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.xml.w3c.ConfigListEntry;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class ValidationEngineTest {
  static Element element(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Without namespace awareness DOM nodes have no local name set.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  static ValidationMessages validate(String xml) throws Exception {
    Element e = element(xml);
    ConfigNamedValues values = ConfigNamedValues.getFactory(Namespace.NULL).newInstance(e);
    ValidationMessages messages = new ValidationMessages();
    values.validate(messages);
    return messages;
  }

  @Test
  void validDocumentPasses() throws Exception {
    ValidationMessages m = validate("<NamedValues type=\"t\"><NamedValue name=\"a\" value=\"1\" secret=\"true\"/></NamedValues>");
    // Passing the messages' text makes a failing assertion show what was reported.
    assertFalse(m.anyErrors(), m.toString());
  }

  @Test
  void invalidDocumentIsRejected() throws Exception {
    // "maybe" is not a boolean, so the secret attribute must produce an error.
    ValidationMessages m = validate("<NamedValues type=\"t\"><NamedValue name=\"a\" value=\"1\" secret=\"maybe\"/></NamedValues>");
    assertTrue(m.anyErrors(), m.toString());
    // Exactly one message mentions secret, so the bad value is reported once.
    assertEquals(1, m.getMessages().stream().filter(x -> x.toString().contains("secret")).count(), m.toString());
  }

  @Test
  void listEntryWithTextInTheAttributePasses() throws Exception {
    // The empty anonymous subclass adds no behaviour. The entry states location="attribute" and
    // holds its text in the text attribute, with no element content.
    ConfigListEntry entry = new ConfigListEntry(element("<Entry location=\"attribute\" text=\"Sales team\"/>")) { };
    ValidationMessages m = new ValidationMessages();
    entry.validate(m);
    assertFalse(m.anyErrors(), m.toString());
  }
}
