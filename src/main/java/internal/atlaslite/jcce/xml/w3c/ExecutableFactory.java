package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Builds executable configuration objects from the elements it supports.
 */
public interface ExecutableFactory<T> {
  Collection<? extends QName> getSupportedElements();

  T construct(Element element);
}
