package internal.atlaslite.jcce.json;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Renders itself as JSON, XML or text for a response.
 */
public interface HasToResponseTypes extends HasToJson {
  void toXml(XMLStreamWriter writer) throws XMLStreamException;

  String toText();
}
