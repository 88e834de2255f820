package internal.atlaslite.jcce.xml.w3c;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes itself into a DOM node.
 */
public interface CanAppend {
  Element append(Node node);
}
