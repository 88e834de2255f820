// Stand-in for the maker's XML library: a compiled XPath 1.0 expression (on Xalan-J) with the rule engine's
// variables, namespace prefixes, Java extension functions and ECMAScript functions.
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.extensions.JavaCall;

import java.util.Map;
import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.QName;
import org.apache.xpath.ExtensionsProvider;
import org.apache.xpath.VariableStack;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.FuncExtFunction;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

public class DOMEvaluator
{
	static final String SCOPE_PROPERTY = "com.novell.xsl.extensions.ECMAScriptFunction.scope";

	private final XPath xpath;
	private final PrefixResolver resolver;
	private final ClassLoader loader;
	private final VariableBindings vars;
	private final Map properties;

	/** Throws IllegalArgumentException if the expression is not valid XPath. */
	public DOMEvaluator(String expr, NamespaceContext ns, ClassLoader loader, VariableBindings vars, Map properties)
	{
		this.resolver = new Resolver(ns);
		this.loader = loader;
		this.vars = vars;
		this.properties = properties;
		try
		{
			xpath = new XPath(expr, null, resolver, XPath.SELECT, THROWING);
		}
		catch (TransformerException | RuntimeException e)
		{
			throw new IllegalArgumentException(e.getMessage() + " in XPath expression " + expr, e);
		}
	}

	public ExpressionValue evaluate(Node context) throws XPathEvaluationException
	{
		Extensions ext = new Extensions();
		XPathContext xctxt = new XPathContext(ext);
		ext.xctxt = xctxt;
		xctxt.setVarStack(new Variables());
		xctxt.setErrorListener(THROWING);
		try
		{
			return JavaCall.toValue(xpath.execute(xctxt, context, resolver));
		}
		catch (TransformerException e)
		{
			Throwable cause = e;
			while (cause instanceof TransformerException && ((TransformerException) cause).getException() != null)
				cause = ((TransformerException) cause).getException();
			throw new XPathEvaluationException(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		}
		catch (RuntimeException e)
		{
			throw new XPathEvaluationException(String.valueOf(e), e);
		}
	}

	static final ErrorListener THROWING = new ErrorListener()
	{
		public void warning(TransformerException e)
		{
		}

		public void error(TransformerException e) throws TransformerException
		{
			throw e;
		}

		public void fatalError(TransformerException e) throws TransformerException
		{
			throw e;
		}
	};

	// Prefixes through the NamespaceContext; a prefix in the null namespace is unknown.
	static class Resolver implements PrefixResolver
	{
		private final NamespaceContext ns;

		Resolver(NamespaceContext ns)
		{
			this.ns = ns;
		}

		public String getNamespaceForPrefix(String prefix)
		{
			if (prefix.equals("xml"))
				return "http://www.w3.org/XML/1998/namespace";
			NamespaceName n = ns == null ? null : ns.getNamespaceName(prefix);
			return n == null || n.isEmpty() ? null : n.getString();
		}

		public String getNamespaceForPrefix(String prefix, Node context)
		{
			return getNamespaceForPrefix(prefix);
		}

		public String getBaseIdentifier()
		{
			return null;
		}

		public boolean handlesNullPrefixes()
		{
			return false;
		}
	}

	// Variables through the VariableBindings, evaluated at the current node.
	class Variables extends VariableStack
	{
		public XObject getVariableOrParam(XPathContext xctxt, QName name) throws TransformerException
		{
			Expression e = vars == null ? null
				: vars.getVariable(new ExpandedQName(name.getNamespace(), name.getLocalName()));
			if (e == null)
				throw new TransformerException("variable $" + name + " is not defined");
			int h = xctxt.getCurrentNode();
			Node current = h == org.apache.xml.dtm.DTM.NULL ? null : xctxt.getDTM(h).getNode(h);
			return JavaCall.toXObject(e.evaluate(current, null), xctxt);
		}
	}

	class Extensions implements ExtensionsProvider
	{
		XPathContext xctxt;

		public boolean functionAvailable(String ns, String name)
		{
			return JavaCall.isAvailable(ns, name, loader, scope());
		}

		public boolean elementAvailable(String ns, String name)
		{
			return false;
		}

		public Object extFunction(String ns, String name, Vector args, Object methodKey) throws TransformerException
		{
			return JavaCall.call(ns, name, args, loader, scope(), xctxt);
		}

		public Object extFunction(FuncExtFunction f, Vector args) throws TransformerException
		{
			return JavaCall.call(f.getNamespace(), f.getFunctionName(), args, loader, scope(), xctxt);
		}
	}

	private Object scope()
	{
		return properties == null ? null : properties.get(SCOPE_PROPERTY);
	}
}
