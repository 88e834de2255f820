// Stand-in for the small "qdxml" streaming XML parser: reports elements, attributes and text to a
// DocHandler. It reads no DTD, skips comments and declarations, and keeps attribute values as
// written (line breaks stay; only the five predefined entities are replaced).
package qdxml;

import java.io.Reader;
import java.util.Hashtable;

public class QDParser
{
	public static void parse(DocHandler doc, Reader r) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = r.read(buf)) > 0;)
		{
			sb.append(buf, 0, n);
		}
		String s = sb.toString();
		doc.startDocument();
		int i = 0;
		while (i < s.length())
		{
			int lt = s.indexOf('<', i);
			if (lt < 0)
			{
				lt = s.length();
			}
			if (lt > i)
			{
				doc.text(entities(s.substring(i, lt)));
			}
			if (lt == s.length())
			{
				break;
			}
			if (s.startsWith("<!--", lt))
			{
				i = skip(s, "-->", lt);
			}
			else if (s.startsWith("<![CDATA[", lt))
			{
				i = skip(s, "]]>", lt);
				doc.text(s.substring(lt + 9, i - 3));
			}
			else if (s.startsWith("<!", lt) || s.startsWith("<?", lt))
			{
				i = skip(s, ">", lt);
			}
			else if (s.startsWith("</", lt))
			{
				i = skip(s, ">", lt);
				doc.endElement(s.substring(lt + 2, i - 1).trim());
			}
			else
			{
				i = startTag(doc, s, lt + 1);
			}
		}
		doc.endDocument();
	}

	private static int skip(String s, String end, int from) throws Exception
	{
		int e = s.indexOf(end, from);
		if (e < 0)
		{
			throw new Exception("Unterminated markup at offset " + from);
		}
		return e + end.length();
	}

	/** Reads a start tag from just after its '<'; quoted values may hold '>' or line breaks. */
	private static int startTag(DocHandler doc, String s, int i) throws Exception
	{
		int b = i;
		while (!Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '>' && s.charAt(i) != '/')
		{
			i++;
		}
		String name = s.substring(b, i);
		Hashtable attributes = new Hashtable();
		while (true)
		{
			while (Character.isWhitespace(s.charAt(i)))
			{
				i++;
			}
			if (s.charAt(i) == '>' || s.charAt(i) == '/')
			{
				break;
			}
			int eq = s.indexOf('=', i);
			String key = s.substring(i, eq).trim();
			i = eq + 1;
			while (Character.isWhitespace(s.charAt(i)))
			{
				i++;
			}
			int e = s.indexOf(s.charAt(i), i + 1);
			attributes.put(key, entities(s.substring(i + 1, e)));
			i = e + 1;
		}
		doc.startElement(name, attributes);
		if (s.charAt(i) == '/')
		{
			doc.endElement(name);
			return skip(s, ">", i);
		}
		return i + 1;
	}

	private static String entities(String t)
	{
		return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
			.replace("&amp;", "&");
	}
}
