package internal.atlaslite.jcce.ldap.jndi;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes its configuration as XML.
 */
public interface IJNDIXML {
  void toXml(XMLStreamWriter writer) throws XMLStreamException;
}
