/*
 * Decodes a binary-encoded XML document from an input stream and replays it as SAX1 events on a
 * DocumentHandler, so callers can drive it like any other SAX Parser. A caller sets the payload
 * size and the handler, then calls a parse method. parse reads one command byte, then indicator
 * bytes, each followed by its operands, until END_DOCUMENT. Counts and strings use a UTF-8 style
 * variable-length form, decoded by readCount and readChars in the reverse of what
 * SendDocumentHandler writes.
 */
package com.novell.nds.dirxml.remote;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

public class ReceiveDocumentHandler implements Parser
{
	/**
	 * streamIs is the stream given to the constructor; is wraps it only during one parse call and
	 * is reset to null in the finally block, so the private readers work only from inside parse.
	 */
	private InputStream streamIs;
	private InputStream is;

	private DocumentHandler handler = null;

	/**
	 * command holds the first payload byte read by parse. dataSize is the payload length in bytes;
	 * it caps the read-ahead and bounds every decoded count.
	 */
	private int command = 0;
	private int dataSize = 0;

	/**
	 * These values match the indicators SendDocumentHandler writes. parse handles 1 through 6; any
	 * other byte, COMMENT included, reaches the default branch and raises SAXException.
	 */
	protected static final byte START_DOCUMENT = 1;
	protected static final byte END_DOCUMENT = 2;
	protected static final byte START_ELEMENT = 3;
	protected static final byte END_ELEMENT = 4;
	protected static final byte CHARACTERS = 5;
	protected static final byte PROCESSING_INSTRUCTION = 6;
	protected static final byte COMMENT = 7;


	public ReceiveDocumentHandler(InputStream is)
	{
		streamIs = is;
	}


	public void setDataSize(int dataSize)
	{
		this.dataSize = dataSize;
	}


	public byte getCommand()
	{
		return (byte)command;
	}


	// Parser overrides
	
	public void parse(InputSource is) throws SAXException, IOException
	{
		// The source argument is ignored; data always comes from the stream given to the
		// constructor.
		parse();
	}

	
	public void parse(String systemId) throws SAXException, IOException
	{
		parse();
	}

	
	public void setDocumentHandler(DocumentHandler handler)
	{
		this.handler = handler;
	}

	
	public void setDTDHandler(DTDHandler handler)
	{
	}

	
	public void setEntityResolver(EntityResolver resolver)
	{
	}


	public void setErrorHandler(ErrorHandler errorHandler)
	{
	}


	public void setLocale(Locale locale)
	{
	}

	
	/**
	 * Requires setDocumentHandler and a nonzero setDataSize first. The read-ahead wrapper stops
	 * after dataSize bytes, so it does not consume bytes beyond this payload from the shared
	 * stream.
	 */
	public void parse() throws SAXException, IOException
	{
		// dataSize isn't set, can't do the read ahead.
		if (dataSize == 0)
		{
			throw new IOException("ReceiveDocumentHandler.parse(): dataSize not set");
		}
		else
		{
			is = new ReadAheadInputStream(streamIs, dataSize);
		}

		try
		{
			command = is.read();

			AttributeListImpl atts = new AttributeListImpl();

			String name;
			int count;

			boolean done = false;
			while (!done)
			{
				int indicator = is.read();

				// A -1 here means the payload ended before END_DOCUMENT arrived.
				if (indicator == -1)
				{
					throw new EOFException("Malformed document.");
				}

				switch (indicator)
				{
					case START_DOCUMENT:
						handler.startDocument();
						break;

					case END_DOCUMENT:
						handler.endDocument();
						done = true;
						break;

					case START_ELEMENT:
						name = readString();
						count = readCount();
						atts.clear();
						for (int i = 0; i < count; i++)
						{
							// The name is read before the value because Java evaluates arguments
							// left to right, matching the order SendDocumentHandler writes them.
							atts.addAttribute(readString(), "CDATA", readString());
						}
						handler.startElement(name, atts);
						break;

					case END_ELEMENT:
						name = readString();
						handler.endElement(name);
						break;

					case CHARACTERS:
						char[] ch = readChars();
						handler.characters(ch, 0, ch.length);
						break;

					case PROCESSING_INSTRUCTION:
						handler.processingInstruction(readString(), readString());
						break;

					default:
						throw new SAXException("Invalid indicator byte received");
				}
			}
		}
		finally
		{
			is = null;
		}
	}


	/**
	 * The number of leading one bits in the first byte gives the sequence length, and each
	 * continuation byte adds six low bits; for example 0xC2 0x85 gives (0x02 << 6) | 0x05 = 133.
	 */
	private int readCount() throws IOException
	{
		int c = is.read();

		if ((c & 0x80) != 0)
		{
			if ((c & 0xE0) == 0xC0)
			{
				c = (c & 0x1F) << 6;
				c |= (is.read() & 0x3F);
			}
			else if ((c & 0xF0) == 0xE0)
			{
				c = (c & 0x0F) << 12;
				c |= (is.read() & 0x3F) << 6;
				c |= (is.read() & 0x3F);
			}
			else if ((c & 0xF8) == 0xF0)
			{
				c = (c & 0x07) << 18;
				c |= (is.read() & 0x3F) << 12;
				c |= (is.read() & 0x3F) << 6;
				c |= (is.read() & 0x3F);
			}
			else if ((c & 0xFC) == 0xF8)
			{
				c = (c & 0x03) << 24;
				c |= (is.read() & 0x3F) << 18;
				c |= (is.read() & 0x3F) << 12;
				c |= (is.read() & 0x3F) << 6;
				c |= (is.read() & 0x3F);
			}
			else
			{
				c = (c & 0x01) << 30;
				c |= (is.read() & 0x3F) << 24;
				c |= (is.read() & 0x3F) << 18;
				c |= (is.read() & 0x3F) << 12;
				c |= (is.read() & 0x3F) << 6;
				c |= (is.read() & 0x3F);
			}
		}

		// Every counted item takes at least one byte of the payload.
		if (c < 0 || c > dataSize)
		{
			throw new IOException("Malformed document.");
		}
		return c;
	}


	private String readString() throws IOException
	{
		return new String(readChars());
	}


	private char[] expandBuffer(char[] buffer, int current, int increment)
	{
		char[] newBuffer = new char[buffer.length+increment];
		System.arraycopy(buffer, 0, newBuffer, 0, current);
		return newBuffer;
	}

		
	/**
	 * count is a number of UTF-16 units, not bytes. A character above 0xFFFF uses one encoded
	 * sequence but fills two array slots, so the loop advances i a second time for it.
	 */
	private char[] readChars() throws IOException
	{
		int count = readCount();

		char[] ch = new char[count];
		int current = 0;

		int c;

		for (int i = 0; i < count; i++)
		{
			c = is.read();

			if ((c & 0x80) == 0)
			{
				ch[current++] = (char)c;
			}
			else
			{
				int ucs4;

				if ((c & 0xF0) == 0xF0)
				{

					if ((c & 0xFC) == 0xFC)
					{
						ucs4 = (c & 0x01) << 30;
						ucs4 |= (is.read() & 0x3F) << 24;
						ucs4 |= (is.read() & 0x3F) << 18;
						ucs4 |= (is.read() & 0x3F) << 12;
						ucs4 |= (is.read() & 0x3F) << 6;
						ucs4 |= (is.read() & 0x3F);
					}
					else if ((c & 0xF8) == 0xF8)
					{
						ucs4 = (c & 0x03) << 24;
						ucs4 |= (is.read() & 0x3F) << 18;
						ucs4 |= (is.read() & 0x3F) << 12;
						ucs4 |= (is.read() & 0x3F) << 6;
						ucs4 |= (is.read() & 0x3F);
					}
					else
					{
						ucs4 = (c & 0x07) << 18;
						ucs4 |= (is.read() & 0x3F) << 12;
						ucs4 |= (is.read() & 0x3F) << 6;
						ucs4 |= (is.read() & 0x3F);
					}

					// The remaining 20 bits split into a surrogate pair: U+1F600 leaves 0xF600,
					// giving a high unit of 0xD800 + 0x3D = 0xD83D and a low unit of 0xDC00 +
					// 0x200 = 0xDE00.
					ucs4 -= 0x10000;

					// A long sequence decoded into the last slot would leave no room for the
					// second surrogate, so it is rejected here.
					if (current + 2 > count)
					{
						throw new IOException("Malformed document.");
					}

					ch[current++] = (char)(0xD800 + ((ucs4 >> 10) & 0x3FF));
					ch[current++] = (char)(0xDC00 + (ucs4 & 0x3FF));

					i++;
				}
				else
				{
					// The three-byte form carries 16 bits and the two-byte form 11 bits, so either
					// result fits in a single char.
					if ((c & 0xE0) == 0xE0)
					{
						ucs4 = (c & 0x0f) << 12;
						ucs4 |= (is.read() & 0x3F) << 6;
						ucs4 |= (is.read() & 0x3F);
					}
					else
					{
						ucs4 = (c & 0x1F) << 6;
						ucs4 |= (is.read() & 0x3F);
					}

					ch[current++] = (char) ucs4;
				}
			}
		}

		return ch;
	}
}
