/*
 * Feeds a SAX 1 parse of one input source into native callbacks. Each constructor registers the
 * new object as both the document handler and the DTD handler of its parser, so the handler
 * methods below receive the parse events. parseForNative stores the native handle and runs the
 * parse. Each handler then forwards its event, with that handle, to the matching native method.
 * Strings cross as NUL-terminated char arrays, and names, targets and DTD identifiers are served
 * from a static cache shared by all instances.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.sax.DocumentCommentHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.DTDHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class JavaToNativeSAX implements DocumentCommentHandler, DTDHandler
{

	private final Parser saxParser;
	private final InputSource inputSource;
	/**
	 * Handle passed as the first argument of every native call; it is set by parseForNative before
	 * the parse starts, so events always carry the handle of the parse that produced them.
	 */
	private long native_this;

	public JavaToNativeSAX(Parser saxParser, InputSource inputSource)
	{
		this.saxParser = saxParser;
		this.inputSource = inputSource;
		this.saxParser.setDocumentHandler(this);
		this.saxParser.setDTDHandler(this);
	}

	public JavaToNativeSAX(XmlDocument xmlDocument)
	{
		this.saxParser = xmlDocument.getDocumentSAX();
		this.inputSource = xmlDocument.getDocumentInputSource();
		this.saxParser.setDocumentHandler(this);
		this.saxParser.setDTDHandler(this);
	}

	private void parseForNative(long native_this) throws SAXException, IOException
	{
		this.native_this = native_this;
		// Storing the handle must come before this call, because the parse fires the callbacks
		// synchronously on this thread.
		saxParser.parse(inputSource);
	}

	// --- Unsupported DocumentHandler Methods --------------------------------

	public void setDocumentLocator(Locator locator)
	{
		// ignore it
	}

	// --- Supported DocumentHandler Methods ----------------------------------

	public void startDocument() throws SAXException
	{
		startDocument(native_this);
	}

	public void endDocument() throws SAXException
	{
		endDocument(native_this);
	}

	public void startElement(String name, AttributeList atts) throws SAXException
	{
		int size = 0;

		// Sizes the flat buffer: every attribute contributes the lengths of its name, type and
		// value plus three NUL terminators, e.g. name "id", type "CDATA", value "7" gives 2+5+1+3
		// = 11 chars.
		for (int i = 0; i < atts.getLength(); i++)
			size += atts.getName(i).length() + atts.getType(i).length() + atts.getValue(i).length() + 3;

		// name, type and value of each attribute, each terminated by a NUL
		char[] attArray = new char[size];
		String part;
		int ptr = 0;

		// Writes the name, type and value of each attribute back to back, each followed by a NUL,
		// so ptr ends exactly at size; with no attributes the array is empty and the count passed
		// is 0.
		for (int i = 0; i < atts.getLength(); i++)
		{
			part = atts.getName(i);
			part.getChars(0, part.length(), attArray, ptr);
			ptr += part.length();
			attArray[ptr++] = 0;

			part = atts.getType(i);
			part.getChars(0, part.length(), attArray, ptr);
			ptr += part.length();
			attArray[ptr++] = 0;

			part = atts.getValue(i);
			part.getChars(0, part.length(), attArray, ptr);
			ptr += part.length();
			attArray[ptr++] = 0;
		}

		startElement(native_this, getCachedNativeString(name), attArray, atts.getLength());
	}

	public void endElement(String name) throws SAXException
	{
		endElement(native_this, getCachedNativeString(name));
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		characters(native_this, ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		// Ignorable whitespace has no native counterpart of its own and reaches native code as
		// ordinary character data.
		characters(native_this, ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		processingInstruction(native_this, getCachedNativeString(target), getNativeString(data));
	}

	// --- Supported DocumentCommentHandler Methods ---------------------------

	public void comment(String data) throws SAXException
	{
		comment(native_this, getNativeString(data));
	}

	// --- Supported DTDHandler Methods ---------------------------------------

	public void notationDecl(String name, String publicId, String systemId) throws SAXException
	{
		// A missing public id becomes the empty string, because getNativeString would fail on a
		// null text.
		notationDecl(native_this, getCachedNativeString(name), getCachedNativeString(publicId == null ? "" : publicId),
				getCachedNativeString(systemId));
	}

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
			throws SAXException
	{
		unparsedEntityDecl(native_this, getCachedNativeString(name), getCachedNativeString(publicId == null ? "" : publicId),
				getCachedNativeString(systemId), getCachedNativeString(notationName));
	}

	// --- String Caching -----------------------------------------------------

	private char[] getCachedNativeString(String key)
	{
		synchronized (stringMap)
		{
			// The returned arrays are shared across calls and instances, so native code receives
			// the same char[] for the same string each time.
			char[] ret = (char[]) stringMap.get(key);

			if (ret != null)
				return ret;

			ret = getNativeString(key);
			// Entries are only added, never removed, so the map keeps every distinct name seen by
			// any instance.
			stringMap.put(key, ret);

			return ret;
		}
	}

	private char[] getNativeString(String text)
	{
		int len = text.length();
		// One extra slot holds the NUL terminator, e.g. "abc" becomes a four-char array ending in
		// 0.
		char[] ret = new char[len + 1];
		text.getChars(0, len, ret, 0);
		ret[len] = 0;
		return ret;
	}

	// --- Native Methods -----------------------------------------------------

	private native void startDocument(long nativeThis) throws SAXException;

	private native void endDocument(long nativeThis) throws SAXException;

	private native void startElement(long nativeThis, char[] name, char[] attributes, int attributeCount)
			throws SAXException;

	private native void endElement(long nativeThis, char[] name) throws SAXException;

	private native void characters(long nativeThis, char[] ch, int start, int length) throws SAXException;

	private native void processingInstruction(long nativeThis, char[] target, char[] data) throws SAXException;

	private native void comment(long nativeThis, char[] data) throws SAXException;

	private native void notationDecl(long nativeThis, char[] name, char[] publicId, char[] systemId)
			throws SAXException;

	private native void unparsedEntityDecl(long nativeThis, char[] name, char[] publicId, char[] systemId,
			char[] notationName) throws SAXException;

	// --- Shared String Cache ------------------------------------------------

	private static Map stringMap = new HashMap();
}
