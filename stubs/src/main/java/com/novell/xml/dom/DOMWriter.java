// Stand-in for the maker's XML library: a DOM serializer; every node, attributes included, passes through writeTree.
package com.novell.xml.dom;

import com.novell.xml.util.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DOMWriter extends XmlWriter
{
	protected Writer writer;
	private final Node root;
	private OutputStream out;
	private String encoding;
	private CharsetEncoder encoder;
	private boolean checkChars;
	private boolean writeDeclaration;
	private int depth = 0;
	private String indentString = "  ";

	public DOMWriter(Node node, OutputStream out, String encoding) throws UnsupportedEncodingException
	{
		this.root = node;
		this.out = out;
		this.writeDeclaration = node.getNodeType() == Node.DOCUMENT_NODE;
		setEncoding(encoding == null ? "UTF-8" : encoding);
	}

	public DOMWriter(Node node, Writer writer)
	{
		this.root = node;
		this.writer = writer;
		this.writeDeclaration = node.getNodeType() == Node.DOCUMENT_NODE;
	}

	/** What each level of indenting writes. */
	public void setIndentString(String indentString)
	{
		this.indentString = indentString;
	}

	public void setWriteDeclaration(boolean write)
	{
		writeDeclaration = write;
	}

	/** The encoding named in the declaration; for a stream, also the one written in. */
	public void setEncoding(String encoding) throws UnsupportedEncodingException
	{
		if (out != null)
		{
			try
			{
				encoder = Charset.forName(encoding).newEncoder();
				checkChars = !encoder.charset().name().startsWith("UTF");
			}
			catch (IllegalArgumentException e)
			{
				throw new UnsupportedEncodingException(encoding);
			}
			writer = null;
		}
		this.encoding = encoding;
	}

	public void write() throws IOException
	{
		if (writer == null)
			writer = new OutputStreamWriter(out, encoder.charset());
		if (writeDeclaration)
		{
			writer.write("<?xml version=\"1.0\"");
			if (encoding != null)
				writer.write(" encoding=\"" + encoding + "\"");
			writer.write("?>");
			if (indent || root.getNodeType() == Node.DOCUMENT_NODE)
				writer.write("\n");
		}
		writeTree(root);
		writer.flush();
	}

	public void flush() throws IOException
	{
		if (writer != null)
			writer.flush();
	}

	/** Writes the node and, through this same method, its attributes and children. */
	protected void writeTree(Node node) throws IOException
	{
		switch (node.getNodeType())
		{
		case Node.DOCUMENT_NODE:
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			{
				writeTree(n);
				if (n.getNodeType() != Node.TEXT_NODE)
					writer.write("\n");
			}
			break;
		case Node.DOCUMENT_FRAGMENT_NODE:
		case Node.ENTITY_REFERENCE_NODE:
			writeChildren(node);
			break;
		case Node.ELEMENT_NODE:
			writer.write("<" + node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				writeTree(attrs.item(i));
			if (node.getFirstChild() == null)
				writer.write("/>");
			else
			{
				writer.write(">");
				depth++;
				boolean pretty = writeChildren(node);
				depth--;
				if (pretty)
					newLine();
				writer.write("</" + node.getNodeName() + ">");
			}
			break;
		case Node.ATTRIBUTE_NODE:
			writer.write(" " + node.getNodeName() + "=\"");
			escape(node.getNodeValue(), true);
			writer.write("\"");
			break;
		case Node.TEXT_NODE:
			escape(node.getNodeValue(), false);
			break;
		case Node.CDATA_SECTION_NODE:
			writer.write("<![CDATA[" + node.getNodeValue() + "]]>");
			break;
		case Node.COMMENT_NODE:
			writer.write("<!--" + node.getNodeValue() + "-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			String data = node.getNodeValue();
			writer.write("<?" + node.getNodeName() + (data == null || data.length() == 0 ? "" : " " + data) + "?>");
			break;
		case Node.DOCUMENT_TYPE_NODE:
			DocumentType dt = (DocumentType) node;
			writer.write("<!DOCTYPE " + dt.getName());
			if (dt.getPublicId() != null)
				writer.write(" PUBLIC \"" + dt.getPublicId() + "\" \"" + dt.getSystemId() + "\"");
			else if (dt.getSystemId() != null)
				writer.write(" SYSTEM \"" + dt.getSystemId() + "\"");
			if (dt.getInternalSubset() != null)
				writer.write(" [" + dt.getInternalSubset() + "]");
			writer.write(">");
			break;
		default:
			break;
		}
	}

	// Writes the children; with indenting, and no text among them, each on its own line.
	// Returns whether they were put on their own lines.
	private boolean writeChildren(Node node) throws IOException
	{
		boolean pretty = indent;
		for (Node n = node.getFirstChild(); pretty && n != null; n = n.getNextSibling())
			if ((n.getNodeType() == Node.TEXT_NODE && n.getNodeValue() != null && n.getNodeValue().trim().length() > 0)
				|| n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.ENTITY_REFERENCE_NODE)
				pretty = false;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (pretty)
			{
				if (n.getNodeType() == Node.TEXT_NODE)
					continue;
				newLine();
			}
			writeTree(n);
		}
		return pretty && node.getNodeType() == Node.ELEMENT_NODE;
	}

	private void newLine() throws IOException
	{
		writer.write("\n");
		for (int i = 0; i < depth; i++)
			writer.write(indentString);
	}

	private void escape(String s, boolean attr) throws IOException
	{
		if (s == null)
			return;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': writer.write("&amp;"); break;
			case '<': writer.write("&lt;"); break;
			case '>': writer.write("&gt;"); break;
			case '"': writer.write(attr ? "&quot;" : "\""); break;
			case '\r': writer.write("&#13;"); break;
			case '\n': writer.write(attr ? "&#10;" : "\n"); break;
			case '\t': writer.write(attr ? "&#9;" : "\t"); break;
			default:
				if (checkChars && !encoder.canEncode(c) && !Character.isSurrogate(c))
					writer.write("&#" + (int) c + ";");
				else if (checkChars && Character.isHighSurrogate(c) && i + 1 < s.length()
					&& !encoder.canEncode(s.substring(i, i + 2)))
					writer.write("&#" + s.codePointAt(i++) + ";");
				else
					writer.write(c);
			}
		}
	}
}
