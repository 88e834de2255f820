package com.novell.nds.dirxml.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A piece of configuration that can be written as XML, tracks whether it was changed
 * and can localize its display strings.
 */
public interface ConfigElement {

	public boolean hasBeenModified();

	public void resetModified();

	public Element toXML(Node parent);

	public void localize(LocalizedMessageSource messageSource);
}
