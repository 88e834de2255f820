// Stand-in for the maker's XML library: an expression object (here: what a variable reference evaluates).
package com.novell.xml.xpath;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public interface Expression
{
	ExpressionValue evaluate(Node context, ExpressionContext ctx);

	void dump(PrintWriter out, int indent);

	boolean isConstant();

	Class getResultType();

	void registerForReset(XPathResetRegistrar registrar);
}
