/*
 * Expands to a two-element list pairing a column name, taken from the element's "name" attribute
 * (empty if absent) and resolved at each expansion, with the string form of the token's argument
 * evaluated against the current operation.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

class TokenMapSrcCol extends Token
{
	private VarString srcColName;

	Arg				   arg;

	public TokenMapSrcCol(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
		throws VRDException
	{
		super(policy, tokenElement, nodesetContext);

		srcColName = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", ""));

		arg = new Arg(policy, tokenElement);
	}


	@Override
	Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		String srcName = srcColName.expand(dynamicContext);

		String srcColValue = arg.evaluate(operation, dynamicContext).toString();

		List<String> list = new ArrayList<String>();

		// The order is fixed: index 0 holds the name and index 1 holds the value.
		list.add(srcName);
		list.add(srcColValue);

		return list;
	}
}
