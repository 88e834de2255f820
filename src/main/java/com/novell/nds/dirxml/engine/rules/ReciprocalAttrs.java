package com.novell.nds.dirxml.engine.rules;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A map of reciprocal attributes: pairs of attributes of which a value on one
 * object is mirrored by a value naming it on the other object.
 */
public class ReciprocalAttrs
{
	/** The directory's own reciprocal pairs: {class, attribute, class, attribute}. */
	private static final String[][] DEFAULT_PAIRS = {
		{ "User", "Group Membership", "Group", "Member" },
		{ "User", "Security Equals", "Group", "Equivalent To Me" },
	};

	private final List pairs = new ArrayList();

	/** Replaces the map by the default pairs. */
	public void setDefault()
	{
		pairs.clear();
		for (int i = 0; i < DEFAULT_PAIRS.length; i++)
			pairs.add(DEFAULT_PAIRS[i]);
	}

	/** Returns the map as a reciprocal-attr-map element of the document. */
	public Node toXml(Document doc)
	{
		Element map = doc.createElement("reciprocal-attr-map");
		for (int i = 0; i < pairs.size(); i++) {
			String[] pair = (String[]) pairs.get(i);
			Element pairElement = doc.createElement("attr-pair");
			for (int j = 0; j < pair.length; j += 2) {
				Element attr = doc.createElement("attr");
				attr.setAttribute("class-name", pair[j]);
				attr.setAttribute("attr-name", pair[j + 1]);
				pairElement.appendChild(attr);
			}
			map.appendChild(pairElement);
		}
		return map;
	}
}
