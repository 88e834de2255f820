package com.novell.nds.dirxml.driver.xmlpipe;

import com.novell.nds.dirxml.driver.DelimitedText;
import com.novell.xml.dom.DocumentFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/** Reads and writes delimited text files incrementally. Similar
* functionality to the base class, but processes the files one record
* at a time rather than all at once.
*/
public class IncrementalDelimitedText extends DelimitedText
{
	/**
	 * Inherits the base class defaults for the delimiter and column names.
	 */
	public IncrementalDelimitedText()
	{
		super();
	}

	public IncrementalDelimitedText( char inFieldDelimiter )
	{
		super(inFieldDelimiter);
	}

	/** This constructor allows for a header row to have column names
	 * in the file.
	 */
	public IncrementalDelimitedText( char inFieldDelimiter, boolean inHasHeaderRow )
	{
		super(inFieldDelimiter, inHasHeaderRow);
		// The base fields are reassigned after the super call. Column names are cleared, and
		// the first call of convertNextRecordToXML on a reader reads them from its header row.
		super.fieldDelimiter = inFieldDelimiter;
		super.columnNames = null;
		super.hasHeaderRow = inHasHeaderRow;
	}

	/** This constructor accepts an array of column names in the
	 * order they appear in the file.
	 */
	public IncrementalDelimitedText( char inFieldDelimiter, String[] inColumnNames )
	{
		super(inFieldDelimiter, inColumnNames);
		super.fieldDelimiter = inFieldDelimiter;
		super.columnNames = inColumnNames;
		super.hasHeaderRow = false;
	}

	/** The reader whose header row gave the column names. */
	private BufferedReader headerInput = null;

	/** Returns the next record in the file as an XML structure. If
	 * there are no more records, the method will return null. The
	 * user must close the file outside of the method.
	 */
	public Document convertNextRecordToXML(
			BufferedReader input)
			throws IOException, DOMException
	{
		String[] fieldNames = null;
		int fieldNameCount = 0;

		if ( super.hasHeaderRow && input != headerInput )
		{
			super.columnNames = readRecord(input);
			headerInput = input;
		}

		// Column names come from the base class. With none set, fieldNameCount stays 0 and no
		// field gets a name attribute.
		fieldNames = super.columnNames;

		if ( fieldNames != null )
		{
			fieldNameCount = fieldNames.length;
		}

		String [] lineFields = null;

        // readRecord returns null only at end of input. A blank line gives a zero-length array,
        // which becomes a record element with no fields.
        if( ( lineFields = readRecord(input) ) != null)
        {
			// create an Element to hold a record
			Document doc = DocumentFactory.newDocument();
			Element root = doc.createElement("delimited-text");
			doc.appendChild(root);
			Element record = doc.createElement("record");
			root.appendChild(record);

			// create an Element with attributes to hold each of the fields for the record.
			// Add the Element for each field to the record Element.
			for (int i=0; i<lineFields.length; i++)
			{
				Element field = doc.createElement("field");
				record.appendChild(field);
				// Fields beyond the named columns get no name attribute. Names beyond the field
				// count go unused.
				if (i < fieldNameCount)
					field.setAttribute("name", fieldNames[i]);
				Text text = doc.createTextNode(lineFields[i]);
				field.appendChild(text);
			}
			return(doc);
        }
        else
            return (null);
	}


	/** Reads the next record from a Reader, respecting CRLF line breaks
	 * and quotes. Returns an array of Strings of the individual field
	 * values. End-of-line markers are ignored.
     * @param input Reader to read from
     * @returns array of Strings or null if end of input is reached
     * @throws IOException Throws IO exceptions..
	 */
	protected String[] readRecord( BufferedReader input ) throws IOException
	{

				int fieldStart = 0;
				String val = "";
				int currentPos = 0;
				int lineEnd = 0;
				String line = "";
				Vector vector = new Vector();


				// Read the first line of the record.
				//
				if ((line = readLine(input)) == null)
					return(null);
				else
					lineEnd = line.length();


				// A blank line skips this loop and yields an empty array. A quoted value can read
				// more lines, replacing line and lineEnd, so later checks work on the last
				// physical line read.
				while ( currentPos < lineEnd )
				{
					val = "";
					fieldStart = currentPos;
					//process a field in a line
					if ( line.charAt( currentPos ) == '"' )  //--start of a quoted value
					{
						currentPos++;
						 fieldStart = currentPos;
						while(true) // get the quoted field value
						{
							// With no closing quote on this line, the value continues on the next
							// one. The line break is kept as "\n". End of input inside quotes
							// throws EOFException.
							if( ( currentPos = line.indexOf( '"', currentPos ) ) == -1 )  //--end of line reached (no closing quote)
							{
								val += line.substring(fieldStart, lineEnd);
								val += "\n";
								if ((line = readLine(input)) == null)
								{
									throw new EOFException();
								}
								{
									lineEnd = line.length();
									currentPos = 0;
									fieldStart = 0;
								}
							}
							else if( currentPos < ( lineEnd - 1 ) &&
								line.charAt( currentPos + 1 ) == '"' )  //--escaped quote (double-quote), continue
							{
								// Keeps the first of the two quotes and skips both, so the text
								// a""b becomes a"b.
								val += line.substring( fieldStart, currentPos + 1 );
								currentPos += 2;
								fieldStart = currentPos;
							}
							else
							{
								break;
							}
						}

						// After a closing quote, only the delimiter or the end of line may follow.
						// Anything else stops the file with an IOException.
						if ( currentPos < lineEnd - 1 &&
								line.charAt( currentPos + 1 ) != fieldDelimiter ) //--this is not a field boundary
							throw new IOException( "CSV file uses quote characters incorrectly. Processing of this file will stop." );

						val += line.substring( fieldStart, currentPos );
						// Skips the closing quote and the delimiter after it.
						currentPos += 2;
						fieldStart = currentPos;
					}
					else  //-- not a quoted value
					{
						// An unquoted value runs to the next delimiter, or to the line end when
						// there is none.
						currentPos = line.indexOf( fieldDelimiter, currentPos );

						if ( currentPos == -1 )
						{
							currentPos = lineEnd;
						}

						// Two adjacent delimiters give an empty value, so a,,b reads as three
						// fields: a, "" and b.
						if ( fieldStart != currentPos )
						{
							val += line.substring( fieldStart, currentPos );
						}
						// Steps past the delimiter, or past lineEnd, which ends the loop.
						currentPos++;
					}

					vector.addElement( val );
				}

				//-- a trailing delimiter ends with an empty last value
				if( lineEnd > 0 && line.charAt( lineEnd - 1 ) == fieldDelimiter )
				{
					vector.addElement( "" );
				}

				String[] fields= new String[vector.size()];
				vector.copyInto(fields);
				return fields;
	}


	/** Converts and XML structure representing a delimited text file
	 * and writes the contents of the file to the File. An exception
	 * will be thrown if the file cannot be opened or written to.
     * @param doc Document to convert
     * @param outPath file path
     * @throws IOException Throws IO exceptions..
     * @throws DOMException Exception thrown if error occured with DOM document.
	 */
	public void convertFromXML(Document doc, String outPath)
								throws IOException, DOMException
	{
		FileOutputStream outStream = new FileOutputStream(outPath);
		try
		{
			convertFromXML(doc, outStream);
		}
		finally
		{
			outStream.close();
		}
	}

	/** Converts and XML structure representing a delimited text file
	 * and writes the contents of the file to the OutputStream. An
	 * exception will be thrown if the file cannot be opened or
	 * written to.
	 * @purposely do not call close() on any streams in this method
     * @param doc Document to convert
     * @param outStream OutputStream to write data to
     * @throws IOException Throws IO exceptions..
     * @throws DOMException Exception thrown if error occured with DOM document.
	 */
	public void convertFromXML(Document doc, OutputStream outStream)
			throws IOException, DOMException
	{
		// Without an explicit charset, this uses the platform default encoding.
		OutputStreamWriter out = new OutputStreamWriter( outStream );

		convertFromXML(doc, out);
	}

	/** Converts and XML structure representing a delimited text file
	 * and writes the contents of the file to the File. An exception
	 * will be thrown if the file cannot be opened or written to.
	 * @purposely do not call close() on any streams in this method
     * @param doc Document to convert
     * @param outWriter Writer to write data to
     * @throws IOException Throws IO exceptions..
     * @throws DOMException Exception thrown if error occured with DOM document.
	 */
	public void convertFromXML(Document doc, Writer outWriter)
			throws IOException, DOMException
	{
		BufferedWriter out = new BufferedWriter( outWriter );
		convertFromXML(doc, out);
		// The flush is needed because the BufferedWriter is never closed here, which leaves the
		// caller's stream open.
		out.flush();
	}

	/** Converts and XML structure representing a delimited text file
	 * and writes the contents of the file to the File. An exception
	 * will be thrown if the file cannot be opened or written to.
	 * @purposely do not call close() on any streams in this method
     * @param doc Document to convert
     * @param out BufferedWriter to write data to
     * @throws IOException Throws IO exceptions..
     * @throws DOMException Exception thrown if error occured with DOM document.
	 */
	public void convertFromXML(Document doc, BufferedWriter out)
			throws IOException, DOMException
	{
		Element root = doc.getDocumentElement();
		NodeList records = root.getChildNodes();
		Element record;
		Node rec;
		try
		{
			// Non-element children such as whitespace text are skipped. Every element child must
			// be record or header, or writeRecord throws.
			for (int i=0; i<records.getLength(); i++)
			{
				rec = records.item(i);
				if (rec instanceof Element)
				{
					record = (Element)rec;
					writeRecord(record, out);
				}
			}
		}
		catch ( ClassCastException cce )
		{
			// node type was incorrect
			throw new IOException();
		}
	}

	/** Writes a Document element representing a record.
     * @param record (Element) record to write to BufferedWriter out
     * @param out BufferedWriter
     * @throws IOException Throws IO exceptions..
     * @throws DOMException Exception thrown if error occured with DOM document.
     */
	protected void writeRecord(Element record, BufferedWriter out) throws
						IOException, DOMException
	{
		if ( !record.getNodeName().equals("record") &&
				!record.getNodeName().equals("header") )
		{
			throw new IOException();
		}

		NodeList fields = record.getChildNodes();
		Element field;
		Node fld;
		boolean firstField = true;

		for (int i=0; i<fields.getLength(); i++)
		{
			fld = fields.item(i);
			if (fld instanceof Element)
			{
				// The delimiter goes only between element children, so n fields give n-1
				// delimiters.
				if (!firstField)
				{
					out.write(fieldDelimiter);
				}
				field = (Element)fld;
				writeField(field, out);
				firstField = false;
			}
		}
		// This writes the platform line separator. readLine accepts CR, LF or CRLF, so any of them
		// reads back.
		out.newLine();
	}

	/** Writes a field Document entry to a BufferedWriter.
     * @param field (Element) field to write
     * @param out BufferedWriter to write data to
     * @throws IOException Throws IO exceptions..
     * @throws ClassCastException Thrown if cast on XML node failed.
     * @throws DOMException Exception thrown if error occured with DOM document.
    */
	protected void writeField(Element field, BufferedWriter out)
				throws IOException, DOMException
	{
		if ( !field.getNodeName().equals("field") &&
				!field.getNodeName().equals("field-name") )
		{
			throw new IOException();
		}

		NodeList text = field.getChildNodes();
		Text tNode;
		String s = "";

		for (int i=0; i<text.getLength(); i++)
		{
			// Any non-Text child, such as an element or comment, throws ClassCastException, which
			// convertFromXML turns into an IOException.
			tNode = (Text)text.item(i);
			s += tNode.getData();
		}

		out.write(quoteIfNeeded(s));
	}

	/** Places quotes around a String if it contains certain characters, and quotes any quotes within.
	 * @return String returns the String, with quotes if necessary.
     * @param string A String to check for quotes
     */
	protected String quoteIfNeeded(String string)
	{
		// Quoting is applied only for a quote, the delimiter, LF or CR. Other values, including
		// empty ones, are written as they are.
		if ( string.indexOf('"') == -1 &&
				string.indexOf(fieldDelimiter) == -1 &&
				string.indexOf("\n") == -1 &&
				string.indexOf("\r") == -1)
		{
			return string;
		}

		String quotedString = "\"";
		int currentPos = 0;
		int position = 0;

		//-- duplicate quote characters so the file can be read back in
		while(( position = string.indexOf( '"', currentPos ) ) != -1)
		{
			// Each quote is doubled: say "hi" becomes "say ""hi""" once wrapped.
			quotedString += string.substring( currentPos, position + 1 ) + '"';
			currentPos = position + 1;
		}

		if ( currentPos < string.length() )
		{
			quotedString += string.substring( currentPos );
		}

		quotedString += '"';
		return quotedString;
	}

	/** Reads the remaining bytes from an inbound Reader object up to but not including a CR or LF.
	* Not expected to be used on binary data.  This will consume the CR or LF character at the end.
	* @return String returns the remaining bytes in the line up to the CRLF at the end of
     * the line or null if already at end of input
     * @param in Reader to read from
     * @throws IOException Throws IO exceptions..
     */
	public String readLine(BufferedReader in) throws IOException
	{
		// Reads one char at a time so the reader is left just past the line break, ready for the
		// next call.
		char[] c = new char[1];
		boolean eol = false;
		String result = "";

		// Null only when no character at all remains. A final line without a terminator is still
		// returned.
		if (in.read(c,0,1) == -1)
			return(null); // Return a null string indicating EOF
		do
		{
			if (c[0] == '\r' || c[0] == '\n') // CR or LF
			{
				eol = true;
				if (c[0] == '\r') // CR
				{
					// Peek ahead: a LF directly after the CR belongs to the same
					// line break and is consumed; anything else is left unread.

					in.mark(1); // Allows reset() to the current position
					// At end of input after a CR nothing was read, so no reset is needed.
					if (in.read(c,0,1) != -1)
						if (c[0] != '\n') // Not a LF, so return to mark
							in.reset();
				}
			}
			else
			{
				result += c[0]; // Add to line contents
				// End of input after content ends the line without a terminator.
				if (in.read(c,0,1) == -1)
					eol = true;
			}
		}while (!eol);
		return (result);
	}
}
