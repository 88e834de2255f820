/*
 * Set-destination-value action that behaves as DoAddDestAttrValue but sets the inherited
 * needsClear flag at construction.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoSetDestAttrValue extends DoAddDestAttrValue
{


	public DoSetDestAttrValue(
			DirXMLScriptProcessor policy,
			Element	actionElement) throws VRDException
	{

		super(policy, actionElement);
		needsClear = true;
	}
}
