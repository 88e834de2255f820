/*
 * Parses an XML response body into a namespace-aware DOM document and advertises only text/xml for
 * Accept. The stream is decoded with the charset given by the caller before parsing. Parser setup
 * errors and syntax errors are rethrown as IOException, so callers handle a single failure type.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML response into a DOM document.
 */
public abstract class DocumentResponseReader implements ResponseReader<Document> {
  protected DocumentResponseReader() {
  }

  @Override
  public Collection<? extends MediaType> getSupportedMediaTypes() {
    return Collections.singleton(MediaType.TEXT_XML);
  }

  @Override
  public Document constructResponse(InputStream in, Charset charset) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // A body containing a DOCTYPE declaration is refused, so no DTD or external entity is
      // processed. A parser that lacks this feature throws ParserConfigurationException here,
      // which also ends as IOException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // A character stream is passed, so the charset from the response header decides the
      // decoding, not the encoding named in the XML declaration.
      return factory.newDocumentBuilder().parse(new InputSource(new InputStreamReader(in, charset)));
    } catch (ParserConfigurationException | SAXException ex) {
      throw new IOException("Invalid XML response: " + ex.getMessage(), ex);
    }
  }
}
