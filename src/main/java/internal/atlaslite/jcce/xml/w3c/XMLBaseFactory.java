/*
 * Declares factories tied to a namespace, local name and qualified name that test DOM elements
 * with matches and build one object, or a collection, from them.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Builds configuration objects from the elements it recognises.
 */
public interface XMLBaseFactory<T extends XMLBase> {
  Namespace getNamespace();

  String getLocalName();

  QName getQName();

  T newInstance(Element element);

  T newInstance(Collection<? extends Element> elements);

  Collection<T> newCollection(Collection<? extends Element> elements);

  boolean matches(Element element);
}
