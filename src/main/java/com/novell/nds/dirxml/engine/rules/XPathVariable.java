package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.gcv.GCListValue;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.extensions.JavaInstance;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Node;

// A subclass of Expression which implements XSLT variable expressions.
//

public class XPathVariable implements Expression
{
	// Constructor
	//
	// Constructs the XPath variable expression with the specified
	// variable name.
	//
	// name -- The variable name.

	public XPathVariable(String name, RuleContextProvider provider)
	{
		// The provider is kept rather than its contexts, so each evaluation reads whatever static
		// and dynamic context it returns at that time.
		this.name = name;
		this.provider = provider;
	}

	// Dump Expression
	//
	// Dumps the specified variable, by dumping the variable's name.
	//
	// out -- The destination for the dump.
	// indent -- The amount to indent (for format).

	public void dump(PrintWriter out, int indent)
	{
		Util.indent(out, indent);
		out.println("variable");
		Util.indent(out, indent+1);
		out.println("name: " + name);
	}

	public ExpressionValue evaluate(Node context, ExpressionContext ctx)
	{
		Object value;
		ExpressionValue exprValue;

	    // If the variable is session-local, use the local value.
	    // If it is a driver variable, use the driver value.
	    // If it is a GCV, use the GCV value.
	    // If it is not defined, just return the empty node set.

	    value = provider.getDynamicContext().localVariables.get(name);
		// A local variable hides a driver variable or GCV of the same name, and a driver variable
		// hides a GCV.
		if (value == null)
		{
			value = provider.getStaticContext().driverVariables.get(name);
			if (value == null)
			{
			    // Look in GCVDefinitions and GCValues
				GCValue gcv = provider.getStaticContext().gcvDefs.getValue(name);
				if (gcv != null)
				{
					int type = gcv.getType();
					// Type 11 is a list value
					if (type == 11)
					{
					    NodeSet ns = new InsertionOrderNodeSet();
						// A list GCV becomes a node set with one text node per entry, added in
						// iteration order. Every entry is cast to String.
						Iterator it = ((GCListValue) gcv).iterator();
						while (it.hasNext())
						{
						    // Create a text node and add to node set.
						    ns.add(RuleUtil.createSandboxTextNode((String) it.next(),
										provider.getDynamicContext()));
						}
						value = ns;
					}
					else
					{
						// The value is a simple GCValue, so return it as a string
					    String[] as = new String[1];
					    // The scalar value is wrapped in a one-element String array, so the
					    // class-based conversion below picks the result type from String[] rather
					    // than String.
					    as[0] = gcv.getValue();
					    value = as;
					}
				}
			}
		}

		// If we don't have a value, just return the empty node set.

		if (value == null)
			exprValue = new InsertionOrderNodeSet();
		else

		// If the variable is already an ExpressionValue, just return
		// it.

		if (value instanceof ExpressionValue)
			exprValue = (ExpressionValue) value;
		else
		{

			// If the variable is a Node, return it inside a node set.

			if (value instanceof Node)
			{
				NodeSet ns = new InsertionOrderNodeSet();
				ns.add((Node) value);
				exprValue = (ExpressionValue) ns;
			}
			else
			{
			    // Return the variable's value as the type its class
			    // would imply.

			    Class returnType = JavaInstance.getReturnType(value.getClass());
			    try
			    {
	    		    // The result type needs an accessible no-argument constructor. Any failure
	    		    // here surfaces as an Error carrying only the message, because evaluate
	    		    // declares no checked exceptions.
	    		    exprValue = (ExpressionValue) returnType.newInstance();
	    		    exprValue.castFrom(value);
	    		}
	    		catch (XPathConversionException xce)
	    		{
					throw(new Error(xce.getMessage()));
				}
	    		catch (IllegalAccessException iae)
	    		{
					throw(new Error(iae.getMessage()));
				}
				catch (InstantiationException ie)
				{
					throw(new Error(ie.getMessage()));
				}
			}
		}
		return(exprValue);
	}

	// Is Constant
	//
	// Returns false, since a variable is not a constant.

	public boolean isConstant()
	{
		return(false);
	}

	// Get Result Type
	//
	// Returns the class type that represents the (run-time)
	// result type of the expression. Since the actual type
	// can't be computed until evaluation time, just return
	// the generic expression value class.

	public Class getResultType()
	{
		return(XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue"));
	}

	/**
	 * Nothing is cached between evaluations, so there is nothing to reset.
	 */
	public void registerForReset(XPathResetRegistrar xprr)
	{
	}

	private String name;
	private RuleContextProvider provider;
}
