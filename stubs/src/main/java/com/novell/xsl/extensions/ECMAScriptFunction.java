// Stand-in for the maker's XSLT library: ECMAScript functions for XPath and XSLT, on Rhino.
package com.novell.xsl.extensions;

import com.novell.xml.parser.XMLParser;
import com.novell.xml.xpath.XPathUtil;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.w3c.dom.Document;

public class ECMAScriptFunction
{
	public static boolean isECMAScriptAvailable()
	{
		return XPathUtil.doGetClass("org.mozilla.javascript.Context") != null;
	}

	/**
	 * Runs the scripts at the URIs (Strings or URLs) in one new scope and returns that scope. A
	 * script stored as an XML document is taken from the text of its document element.
	 */
	public static Object evaluateCommandLineScripts(List scriptUris, ClassLoader loader)
	{
		Context cx = Context.enter();
		try
		{
			if (loader != null)
				cx.setApplicationClassLoader(loader);
			ScriptableObject scope = cx.initStandardObjects();
			for (int i = 0; i < scriptUris.size(); i++)
			{
				String uri = scriptUris.get(i).toString();
				String text;
				try (InputStream in = new URL(uri).openStream())
				{
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				if (text.trim().startsWith("<"))
				{
					Document doc = new XMLParser().parse(new StringReader(text));
					if (doc != null)
						text = XPathUtil.getNodeValue(doc.getDocumentElement());
				}
				cx.evaluateString(scope, text, uri, 1, null);
			}
			return scope;
		}
		catch (java.io.IOException e)
		{
			throw new IllegalArgumentException("cannot read script: " + e.getMessage(), e);
		}
		finally
		{
			Context.exit();
		}
	}

	/** Calls the named function of the scope with Java arguments; the result as a plain Java object. */
	public static Object call(Object scope, String name, Object[] args) throws NoSuchMethodException
	{
		if (!(scope instanceof Scriptable))
			throw new NoSuchMethodException("no ECMAScript scope for function " + name);
		Scriptable s = (Scriptable) scope;
		Context cx = Context.enter();
		try
		{
			Object f = ScriptableObject.getProperty(s, name);
			if (!(f instanceof Function))
				throw new NoSuchMethodException("ECMAScript function " + name + " not found");
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				jsArgs[i] = Context.javaToJS(args[i], s);
			return fromJS(((Function) f).call(cx, s, s, jsArgs));
		}
		finally
		{
			Context.exit();
		}
	}

	private static Object fromJS(Object r)
	{
		if (r instanceof Wrapper)
			return ((Wrapper) r).unwrap();
		if (r == null || r instanceof Undefined)
			return null;
		if (r instanceof CharSequence)
			return r.toString();
		if (r instanceof Number || r instanceof Boolean)
			return r;
		if (r instanceof NativeArray)
		{
			NativeArray a = (NativeArray) r;
			Object[] out = new Object[(int) a.getLength()];
			for (int i = 0; i < out.length; i++)
				out[i] = fromJS(a.get(i, a));
			return out;
		}
		return Context.toString(r);
	}
}
