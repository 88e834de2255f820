// Stand-in for the maker's XSLT library: its extension-function calls (Java ".../nxsl/java/<class>", ECMAScript) and XPath value mapping, on Xalan-J.
package com.novell.xsl.extensions;

import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xsl.process.ResultTreeFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XNodeSetForDOM;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XRTreeFrag;
import org.apache.xpath.objects.XString;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaCall
{
	public static final String JAVA_NS = "http://www.novell.com/nxsl/java/";
	public static final String ECMASCRIPT_NS = "http://www.novell.com/nxsl/ecmascript";

	/**
	 * Calls the extension function ns:name with Xalan's argument objects and returns its result
	 * as an XPath object. Exceptions of the called code come out as TransformerExceptions with
	 * that exception as cause.
	 */
	public static XObject call(String ns, String name, List args, ClassLoader loader, Object scriptScope,
		XPathContext xctxt) throws TransformerException
	{
		try
		{
			if (ns != null && ns.startsWith(JAVA_NS))
				return toXObject(callJava(loadClass(ns.substring(JAVA_NS.length()), loader), name, args), xctxt);
			if (ECMASCRIPT_NS.equals(ns))
			{
				Object[] a = new Object[args.size()];
				for (int i = 0; i < a.length; i++)
					a[i] = convert((XObject) args.get(i), Object.class);
				return toXObject(ECMAScriptFunction.call(scriptScope, name, a), xctxt);
			}
			throw new TransformerException("unknown extension function {" + ns + "}" + name);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			throw new TransformerException(name + ": " + t, t);
		}
		catch (TransformerException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TransformerException(name + ": " + e, e);
		}
	}

	/** Whether ns:name names a callable function. */
	public static boolean isAvailable(String ns, String name, ClassLoader loader, Object scriptScope)
	{
		if (ECMASCRIPT_NS.equals(ns))
			return scriptScope instanceof org.mozilla.javascript.Scriptable
				&& org.mozilla.javascript.ScriptableObject.getProperty((org.mozilla.javascript.Scriptable) scriptScope, name)
					instanceof org.mozilla.javascript.Function;
		if (ns == null || !ns.startsWith(JAVA_NS))
			return false;
		try
		{
			Class c = loadClass(ns.substring(JAVA_NS.length()), loader);
			String m = methodName(name);
			if (m.equals("new"))
				return c.getConstructors().length > 0;
			for (Method method : c.getMethods())
				if (method.getName().equals(m))
					return true;
		}
		catch (ClassNotFoundException e)
		{
		}
		return false;
	}

	static Class loadClass(String name, ClassLoader loader) throws ClassNotFoundException
	{
		if (loader != null)
		{
			try
			{
				return Class.forName(name, true, loader);
			}
			catch (ClassNotFoundException e)
			{
			}
		}
		return Class.forName(name);
	}

	// "get-value" -> "getValue"
	private static String methodName(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == '-' && i + 1 < name.length())
				sb.append(Character.toUpperCase(name.charAt(++i)));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Chooses among the static methods (all arguments), the instance methods (first argument is
	 * the object) or, for "new", the constructors the one whose parameters take the arguments best.
	 */
	private static Object callJava(Class c, String name, List args) throws Exception
	{
		String m = methodName(name);
		Executable best = null;
		Object target = null;
		int bestCost = Integer.MAX_VALUE;
		Executable[] candidates = m.equals("new") ? (Executable[]) c.getConstructors() : c.getMethods();
		for (Executable e : candidates)
		{
			if (e instanceof Method && !e.getName().equals(m))
				continue;
			int off = 0;
			Object self = null;
			if (e instanceof Method && !Modifier.isStatic(e.getModifiers()))
			{
				if (args.isEmpty())
					continue;
				self = javaObject((XObject) args.get(0));
				if (!c.isInstance(self))
					continue;
				off = 1;
			}
			Class[] p = e.getParameterTypes();
			if (p.length != args.size() - off)
				continue;
			int cost = 0;
			for (int i = 0; i < p.length && cost >= 0; i++)
			{
				int k = cost((XObject) args.get(i + off), p[i]);
				cost = k < 0 ? -1 : cost + k;
			}
			if (cost >= 0 && cost < bestCost)
			{
				best = e;
				bestCost = cost;
				target = self;
			}
		}
		if (best == null)
			throw new NoSuchMethodException(c.getName() + "." + m + " taking " + args.size() + " argument(s)");
		Class[] p = best.getParameterTypes();
		int off = args.size() - p.length;
		Object[] a = new Object[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = convert((XObject) args.get(i + off), p[i]);
		if (best instanceof Constructor)
			return ((Constructor) best).newInstance(a);
		Method method = (Method) best;
		method.setAccessible(true);
		Object r = method.invoke(target, a);
		return method.getReturnType() == void.class ? null : r;
	}

	private static Object javaObject(XObject x)
	{
		return x.getType() == XObject.CLASS_UNKNOWN ? x.object() : null;
	}

	private static boolean isNumber(Class p)
	{
		return p == double.class || p == float.class || p == long.class || p == int.class || p == short.class
			|| p == byte.class || (Number.class.isAssignableFrom(p) && !ExpressionValue.class.isAssignableFrom(p));
	}

	// How well an argument fits a parameter type: 0 best, -1 not at all.
	private static int cost(XObject x, Class p)
	{
		switch (x.getType())
		{
		case XObject.CLASS_NULL:
			return p.isPrimitive() ? -1 : 1;
		case XObject.CLASS_NODESET:
			if (p == NodeSet.class || p == InsertionOrderNodeSet.class)
				return 0;
			if (p == ExpressionValue.class || p == NodeList.class)
				return 1;
			if (Node.class.isAssignableFrom(p))
				return 2;
			return textCost(p);
		case XObject.CLASS_RTREEFRAG:
			if (p == ResultTreeFragment.class)
				return 0;
			if (p == ExpressionValue.class)
				return 1;
			if (p == NodeSet.class || p == NodeList.class || p == Node.class || p == DocumentFragment.class)
				return 2;
			return textCost(p);
		case XObject.CLASS_STRING:
			if (p == String.class)
				return 0;
			if (p == ExpressionValue.class || p == StringValue.class)
				return 1;
			if (p == char.class || p == Character.class || isNumber(p))
				return 3;
			if (p == boolean.class || p == Boolean.class)
				return 4;
			break;
		case XObject.CLASS_NUMBER:
			if (p == double.class || p == Double.class)
				return 0;
			if (isNumber(p))
				return 1;
			if (p == ExpressionValue.class || p == NumberValue.class)
				return 2;
			if (p == String.class)
				return 3;
			if (p == boolean.class || p == Boolean.class)
				return 4;
			break;
		case XObject.CLASS_BOOLEAN:
			if (p == boolean.class || p == Boolean.class)
				return 0;
			if (p == ExpressionValue.class || p == BooleanValue.class)
				return 2;
			if (p == String.class)
				return 3;
			break;
		case XObject.CLASS_UNKNOWN:
			Object o = x.object();
			if (o == null)
				return p.isPrimitive() ? -1 : 1;
			if (p == o.getClass() || (p.isPrimitive() && wrapper(p) == o.getClass()))
				return 0;
			if (p != Object.class && p.isInstance(o))
				return 1;
			if (p == String.class)
				return 4;
			break;
		default:
			break;
		}
		return p == Object.class ? 5 : -1;
	}

	// Node-sets and fragments go to text, number and boolean parameters through their string value.
	private static int textCost(Class p)
	{
		if (p == String.class)
			return 3;
		if (isNumber(p) || p == boolean.class || p == Boolean.class || p == char.class || p == Character.class)
			return 4;
		return p == Object.class ? 5 : -1;
	}

	private static Class wrapper(Class p)
	{
		return p == int.class ? Integer.class : p == long.class ? Long.class : p == double.class ? Double.class
			: p == boolean.class ? Boolean.class : p == float.class ? Float.class : p == short.class ? Short.class
			: p == byte.class ? Byte.class : p == char.class ? Character.class : p;
	}

	// The argument as a value of the parameter type chosen.
	private static Object convert(XObject x, Class p) throws TransformerException
	{
		int t = x.getType();
		if (t == XObject.CLASS_NULL)
			return null;
		if (t == XObject.CLASS_UNKNOWN)
		{
			Object o = x.object();
			return p == String.class && !(o instanceof String) ? String.valueOf(o) : o;
		}
		if (p == String.class)
			return x.str();
		if (p == boolean.class || p == Boolean.class)
			return Boolean.valueOf(x.bool());
		if (p == char.class || p == Character.class)
			return Character.valueOf(x.str().length() > 0 ? x.str().charAt(0) : '\0');
		if (isNumber(p))
		{
			double d = x.num();
			Class w = wrapper(p);
			return w == Integer.class ? (Object) Integer.valueOf((int) d) : w == Long.class ? (Object) Long.valueOf((long) d)
				: w == Float.class ? (Object) Float.valueOf((float) d) : w == Short.class ? (Object) Short.valueOf((short) d)
				: w == Byte.class ? (Object) Byte.valueOf((byte) d) : (Object) Double.valueOf(d);
		}
		ExpressionValue v = toValue(x);
		if (p == NodeList.class)
			return v.getNodeSetValue().getNodeList();
		if (Node.class.isAssignableFrom(p))
		{
			Node n = v instanceof ResultTreeFragment ? ((ResultTreeFragment) v).getRoot() : v.getNodeSetValue().first();
			return p.isInstance(n) ? n : null;
		}
		if (p == NodeSet.class && v instanceof ResultTreeFragment)
			return v.getNodeSetValue();
		if (p == Object.class && (t == XObject.CLASS_STRING || t == XObject.CLASS_NUMBER || t == XObject.CLASS_BOOLEAN))
			return t == XObject.CLASS_STRING ? (Object) x.str() : t == XObject.CLASS_NUMBER ? (Object) Double.valueOf(x.num())
				: (Object) Boolean.valueOf(x.bool());
		return v;
	}

	/** Xalan's XPath object as one of the library's XPath values. */
	public static ExpressionValue toValue(XObject x) throws TransformerException
	{
		switch (x.getType())
		{
		case XObject.CLASS_STRING:
			return new StringValue(x.str());
		case XObject.CLASS_NUMBER:
			return new NumberValue(x.num());
		case XObject.CLASS_BOOLEAN:
			return new BooleanValue(x.bool());
		case XObject.CLASS_RTREEFRAG:
			DocumentImpl doc = new DocumentImpl();
			DocumentFragment f = doc.createDocumentFragment();
			NodeList roots = ((XRTreeFrag) x).convertToNodeset();
			for (int i = 0; i < roots.getLength(); i++)
				for (Node n = roots.item(i).getFirstChild(); n != null; n = n.getNextSibling())
					f.appendChild(copy(doc, n));
			return new ResultTreeFragment(f);
		case XObject.CLASS_UNKNOWN:
			Object o = x.object();
			if (o instanceof ExpressionValue)
				return (ExpressionValue) o;
			try
			{
				ExpressionValue v = (ExpressionValue) JavaInstance.getReturnType(o == null ? Object.class : o.getClass()).newInstance();
				v.castFrom(o);
				return v;
			}
			catch (Exception e)
			{
				throw new TransformerException(e);
			}
		default:
			NodeSet ns = new InsertionOrderNodeSet();
			if (x instanceof XNodeSet)
			{
				NodeList nl = x.nodelist();
				for (int i = 0; i < nl.getLength(); i++)
					ns.add(nl.item(i));
			}
			return ns;
		}
	}

	// A copy, in the document, of a node of any DOM (Xalan's result-tree proxies included).
	private static Node copy(Document doc, Node n)
	{
		Node c;
		switch (n.getNodeType())
		{
		case Node.ELEMENT_NODE:
			c = doc.createElementNS(n.getNamespaceURI(), n.getNodeName());
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				Node a = attrs.item(i);
				String ns = a.getNamespaceURI();
				if (ns == null && (a.getNodeName().equals("xmlns") || a.getNodeName().startsWith("xmlns:")))
					ns = "http://www.w3.org/2000/xmlns/";
				((org.w3c.dom.Element) c).setAttributeNS(ns, a.getNodeName(), a.getNodeValue());
			}
			for (Node k = n.getFirstChild(); k != null; k = k.getNextSibling())
				c.appendChild(copy(doc, k));
			return c;
		case Node.COMMENT_NODE:
			return doc.createComment(n.getNodeValue());
		case Node.PROCESSING_INSTRUCTION_NODE:
			return doc.createProcessingInstruction(n.getNodeName(), n.getNodeValue());
		case Node.CDATA_SECTION_NODE:
			return doc.createCDATASection(n.getNodeValue());
		default:
			return doc.createTextNode(n.getNodeValue());
		}
	}

	/** A Java object or XPath value as Xalan's XPath object. */
	public static XObject toXObject(Object o, XPathContext xctxt) throws TransformerException
	{
		if (o instanceof XObject)
			return (XObject) o;
		if (o == null)
			return new XNodeSet(xctxt.getDTMManager());
		if (o instanceof JavaInstance)
			return toXObject(((JavaInstance) o).getObject(), xctxt);
		if (o instanceof ResultTreeFragment)
			return new XNodeSetForDOM(((ResultTreeFragment) o).getRoot(), xctxt.getDTMManager());
		if (o instanceof NodeSet)
			return new XNodeSetForDOM(((NodeSet) o).getNodeList(), xctxt);
		if (o instanceof NumberValue)
			return new XNumber(((NumberValue) o).getValue());
		if (o instanceof BooleanValue)
			return ((BooleanValue) o).getBooleanValue() ? XBoolean.S_TRUE : XBoolean.S_FALSE;
		if (o instanceof ExpressionValue || o instanceof String || o instanceof Character)
			return new XString(o.toString());
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue() ? XBoolean.S_TRUE : XBoolean.S_FALSE;
		if (o instanceof Number)
			return new XNumber(((Number) o).doubleValue());
		if (o instanceof Node)
			return new XNodeSetForDOM((Node) o, xctxt.getDTMManager());
		if (o instanceof NodeList)
			return new XNodeSetForDOM((NodeList) o, xctxt);
		if (o instanceof Object[])
		{
			NodeSet ns = new InsertionOrderNodeSet();
			try
			{
				ns.castFrom(o);
			}
			catch (Exception e)
			{
				throw new TransformerException(e);
			}
			return new XNodeSetForDOM(ns.getNodeList(), xctxt);
		}
		return new XObject(o);
	}
}
