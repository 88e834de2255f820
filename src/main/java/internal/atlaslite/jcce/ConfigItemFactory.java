package internal.atlaslite.jcce;

import internal.atlaslite.jcce.xml.w3c.QName;

import org.w3c.dom.Element;

/**
 * Builds one kind of configuration item from the element it is named by.
 */
public interface ConfigItemFactory<T> {
  QName getQName();

  T newInstance(Element element);
}
