package com.novell.nds.dirxml.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Buffers one document in memory and writes it as a single block on endDocument. Nothing reaches
 * os before then.
 */
public class SendDocumentHandler implements DocumentHandler
{
	private ByteArrayOutputStream bas = null;

	private boolean gotEndDocument = false;
	private int command;
	private OutputStream os;

	protected static final byte START_DOCUMENT = 1;
	protected static final byte END_DOCUMENT = 2;
	protected static final byte START_ELEMENT = 3;
	protected static final byte END_ELEMENT = 4;
	protected static final byte CHARACTERS = 5;
	protected static final byte PROCESSING_INSTRUCTION = 6;
	protected static final byte COMMENT = 7;

	public SendDocumentHandler(int command, OutputStream os)
	{
		this.os = os;
		this.command = command;
	}


	/**
	 * Ends and sends the document if the caller never called endDocument.
	 */
	public void finish() throws SAXException
	{
		if (!gotEndDocument)
		{
			endDocument();
		}
	}


	/**
	 * Big-endian 32-bit length, read back as the payload size.
	 */
	private void writeSize(int size)
	{
		bas.write((size >> 24) & 0xFF);
		bas.write((size >> 16) & 0xFF);
		bas.write((size >> 8) & 0xFF);
		bas.write(size & 0xFF);
	}


	/**
	 * Counterpart of ReceiveDocumentHandler.readCount: the lead byte pattern marks how many bytes
	 * follow. These thresholds must stay in step with that decoder's branches.
	 */
	private void writeCount(int count)
	{
		if (count < 0x80)
		{
			bas.write(count);
		}
		else if (count < 0x800)
		{
			bas.write(0xC0 | (0x1F & (count >> 6)));
			bas.write(0x80 | (0x3F & count));
		}
		else if (count < 0x10000)
		{
			bas.write(0xE0 | (0xF & (count >> 12)));
			bas.write(0x80 | (0x3F & (count >> 6)));
			bas.write(0x80 | (0x3F & count));
		}
		else if (count < 0x20000)
		{
			bas.write(0xF0 | (0x7 & (count >> 18)));
			bas.write(0x80 | (0x3F & (count >> 12)));
			bas.write(0x80 | (0x3F & (count >> 6)));
			bas.write(0x80 | (0x3F & count));
		}
		else if (count < 0x40000)
		{
			bas.write(0xF8 | (0x3 & (count >> 24)));
			bas.write(0x80 | (0x3F & (count >> 18)));
			bas.write(0x80 | (0x3F & (count >> 12)));
			bas.write(0x80 | (0x3F & (count >> 6)));
			bas.write(0x80 | (0x3F & count));
		}
		else
		{
			bas.write(0xFC | (0x1 & (count >> 30)));
			bas.write(0x80 | (0x3F & (count >> 24)));
			bas.write(0x80 | (0x3F & (count >> 18)));
			bas.write(0x80 | (0x3F & (count >> 12)));
			bas.write(0x80 | (0x3F & (count >> 6)));
			bas.write(0x80 | (0x3F & count));
		}
	}

	private void writeChars(char[] ch, int start, int length)
	{
		// The count written is the number of UTF-16 chars, so a surrogate pair counts as two,
		// matching the receiver's loop.
		writeCount(length);

		for (int i = 0; i < length; i++)
		{
			char uc = ch[start + i];

			if (uc <= 0x7F)
			{
				bas.write(uc);
			}
			else
			{
				// Masking with 0xF800 groups D800 to DFFF under one case, which covers both high
				// and low surrogates.
				switch (uc & 0xF800)
				{
					case 0x0000: // 0000 0080 - 0000 07FF
						bas.write(0xC0 | (0x1F & (uc >> 6)));
						bas.write(0x80 | (0x3F & uc));
						break;

						/* Surrogate pair: encode the combined code point */
					case 0xD800: // D800 DC00 - DBFF DFFF
						if (((uc & 0xFC00) == 0xD800) && (i + 1 < length) &&
								((ch[start + i + 1] & 0xFC00) == 0xDC00))
						{
							// Combines the pair into one code point. For example, D83D DE00 gives
							// 0xF600 + 0x10000 = 0x1F600, written as F0 9F 98 80.
							int c = (((uc & 0x03FF) << 10) | (ch[start + i + 1] & 0x03FF))
									+ 0x10000;

							if (c > 0x3FFFF)
							{
								bas.write(0xFC | (0x01 & (c >> 30)));
								bas.write(0x80 | (0x3F & (c >> 24)));
								bas.write(0x80 | (0x3F & (c >> 18)));
								bas.write(0x80 | (0x3F & (c >> 12)));
								bas.write(0x80 | (0x3F & (c >> 6)));
								bas.write(0x80 | (0x3F & c));
							}
							else if (c > 0x1FFFF)
							{
								bas.write(0xF8 | (0x03 & (c >> 24)));
								bas.write(0x80 | (0x3F & (c >> 18)));
								bas.write(0x80 | (0x3F & (c >> 12)));
								bas.write(0x80 | (0x3F & (c >> 6)));
								bas.write(0x80 | (0x3F & c));
							}
							else
							{
								bas.write(0xF0 | (0x7 & (c >> 18)));
								bas.write(0x80 | (0x3F & (c >> 12)));
								bas.write(0x80 | (0x3F & (c >> 6)));
								bas.write(0x80 | (0x3F & c));
							}

							i++;
							break;
						}
						/* Deliberate fall through */

					default:
						// Reached for other BMP chars and for a low surrogate or an unpaired high
						// surrogate. Each is written as a lone three-byte value.
						bas.write(0xE0 | (0xF & (uc >> 12)));
						bas.write(0x80 | (0x3F & (uc >> 6)));
						bas.write(0x80 | (0x3F & uc));
						break;
				}
			}
		}
	}


	private void writeString(String string)
	{
		char[] ch = string.toCharArray();
		writeChars(ch, 0, ch.length);
	}


	// DocumentHandler overrides

	public void setDocumentLocator(Locator locator)
	{
	}


	/**
	 *  Starts a new document buffer.
	 *
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void startDocument() throws SAXException
	{
		// A fresh buffer per document makes the handler reusable for successive documents.
		gotEndDocument = false;

		// Create a new output stream.
		bas = new ByteArrayOutputStream();

		// Payload length, Will be filled in at end.
		writeSize(0);

		// XDS Command
		bas.write(command);
		bas.write(START_DOCUMENT);
	}


	/**
	 *  Ends the document, fills in the payload length and writes the buffer
	 * to the output stream.
	 *
	 *@exception  SAXException  if writing to the output stream fails
	 */
	public void endDocument() throws SAXException
	{
		gotEndDocument = true;

		bas.write(END_DOCUMENT);

		try
		{
			byte[] ba = bas.toByteArray();

			// The length excludes its own four bytes. An empty document is 7 bytes in total, so
			// the size is 3.
			int size = ba.length - 4;
			ba[0] = (byte)((size >> 24) & 0xFF);
			ba[1] = (byte)((size >> 16) & 0xFF);
			ba[2] = (byte)((size >> 8) & 0xFF);
			ba[3] = (byte)(size & 0xFF);

			os.write(ba);
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}


	/**
	 *  Writes an element start with its attributes.
	 *
	 *@param  name          the element name
	 *@param  atts          the element attributes
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void startElement(String name, AttributeList atts)
			throws SAXException
	{
		bas.write(START_ELEMENT);

		// Element name
		writeString(name);

		writeCount(atts.getLength());

		// Attributes
		for (int i = 0; i < atts.getLength(); i++)
		{
			writeString(atts.getName(i));
			writeString(atts.getValue(i));
		}
	}


	/**
	 *  Writes an element end.
	 *
	 *@param  name          the element name
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void endElement(String name)
			throws SAXException
	{
		bas.write(END_ELEMENT);

		// Element name
		writeString(name);
	}


	/**
	 *  Writes character data.
	 *
	 *@param  ch            the characters
	 *@param  start         the start position in the array
	 *@param  length        the number of characters to write
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		bas.write(CHARACTERS);
		writeChars(ch, start, length);
	}


	/**
	 *  Writes ignorable whitespace as character data.
	 *
	 *@param  ch            the characters
	 *@param  start         the start position in the array
	 *@param  length        the number of characters to write
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException
	{
		// Sent as ordinary CHARACTERS, so the receiver cannot tell ignorable whitespace apart.
		characters(ch, start, length);
	}


	/**
	 *  Writes a processing instruction.
	 *
	 *@param  target        the processing instruction target
	 *@param  data          the processing instruction data
	 *@exception  SAXException  not thrown by this implementation
	 */
	public void processingInstruction(String target, String data)
			throws SAXException
	{
		bas.write(PROCESSING_INSTRUCTION);

		// Processing instruction target
		writeString(target);

		// Processing instruction data
		writeString(data == null ? "" : data);
	}
}
