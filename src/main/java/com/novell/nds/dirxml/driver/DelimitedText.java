package com.novell.nds.dirxml.driver;

import com.novell.xml.dom.DocumentFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class to convert Delimited Text data streams to an XML document and the reverse.
 *
 * XML Representation
 * *
The XML Representation looks like:<PRE>
<delimited-text>
  <header>
    <field-name>Name</field-name>
    <field-name>Number</field-name>
  </header>
  <record>
    <field name="Name">...</field>
    <field name="Number">...</field>
  </record>
  ...
</delimited-text>
</PRE>

 * Example: Read/parse a comma delimited data file and echo it back to an output stream.
 * <pre>
 * DelimitedText converter = new DelimitedText(',');
 * try {
 *     Document doc = converter.convertToXML(filename);
 *     ...
 *     converter.convertFromXML(doc, System.out);
 * } catch (IOException ioe) {
 *     // report error
 * } catch (DOMException de) {
 *     // report error
 * }
 * </pre>
 */
public class DelimitedText
{
    /** Comma delimiter */
    public static final char FIELD_DELIMITER_COMMA = ',';

    /** Tab delimiter */
    public static final char FIELD_DELIMITER_TAB = '\t';

    public static final char FIELD_DELIMITER_DEFAULT = FIELD_DELIMITER_COMMA;

    public static final char FIELD_QUOTE = '\"';

    public static final String ROOT_ELEMENT = "delimited-text";
    public static final String HEADER_ELEMENT = "header";
    public static final String FIELD_NAME_ELEMENT = "field-name";
    public static final String RECORD_ELEMENT = "record";
    public static final String FIELD_ELEMENT = "field";

    public static final String FIELD_NAME_ATTR = "name";

    /**
     * Create and initialize a DelimitedText converter with a comma delimiter.
     * Assume that the input does NOT have a header record,
     * thus the output XML will not name the tokens.
     * See Also: See <a href="#convertToXML(java.io.BufferedReader)">convertToXML()</a>, <a href="#convertFromXML(org.w3c.dom.Document, java.io.BufferedWriter)">convertFromXML()</a>.
     */
    public DelimitedText()
    {
        fieldDelimiter = FIELD_DELIMITER_DEFAULT;
        columnNames = null;
        hasHeaderRow = false;
    }

    /**
     * Create and initialize a DelimitedText converter with a given delimiter.
     * Assume that the input does NOT have a header record,
     * thus the output XML will not name the tokens.
     * See Also: See <a href="#convertToXML(java.io.BufferedReader)">convertToXML()</a>, <a href="#convertFromXML(org.w3c.dom.Document, java.io.BufferedWriter)">convertFromXML()</a>.
     */
    public DelimitedText( char inFieldDelimiter )
    {
        fieldDelimiter = inFieldDelimiter;
        columnNames = null;
        hasHeaderRow = false;
    } // DelimitedText(char)
  
    /**
     * Create and initialize a DelimitedText converter with a given delimiter.
     * Assume that the input MAY or MAY NOT have a header record,
     * and if the boolean is true, the output XML will have a &lt;field-name&gt; for each token.
     * See Also: See <a href="#convertToXML(java.io.BufferedReader)">convertToXML()</a>, <a href="#convertFromXML(org.w3c.dom.Document, java.io.BufferedWriter)">convertFromXML()</a>.
     */
    public DelimitedText( char inFieldDelimiter, boolean inHasHeaderRow )
    {
        fieldDelimiter = inFieldDelimiter;
        columnNames = null;
        hasHeaderRow = inHasHeaderRow;
    } // DelimitedText(char, boolean)
  
    /**
     * Create and initialize a DelimitedText converter with a given delimiter.
     * Assume that the input has NO header record,
     * and use the given String array to name the fields of each record.
     * See Also: See <a href="#convertToXML(java.io.BufferedReader)">convertToXML()</a>, <a href="#convertFromXML(org.w3c.dom.Document, java.io.BufferedWriter)">convertFromXML()</a>.
     */
    public DelimitedText( char inFieldDelimiter, String[] inColumnNames )
    {
        fieldDelimiter = inFieldDelimiter;
        columnNames = inColumnNames;
        hasHeaderRow = false;
    } // DelimitedText(char, String[])

    /**
     * Convert the given file (in delimited text) to an XML Document.
     * The Java default character encoding is assumed.
     * @param fileName The file to be read.
     * @return a DOM Document containing the XML representation.
     * @exception IOException
     * @exception DOMException
     */
    public Document convertToXML(String fileName)
    throws IOException, DOMException
    {
        FileInputStream in = new FileInputStream(fileName);
        try
        {
            return convertToXML(in);
        }
        finally
        {
            in.close();
        }
    } // convertToXML(String)

    /**
     * Convert the given InputStream (containing delimited text) to an XML Document.
     * The Java default character encoding is assumed.
     * The stream will be wrapped in an
     * {@link java.io.InputStreamReader InputStreamReader}.
     * @see InputStreamReader#InputStreamReader(InputStream)
     * @param input The InputStream to be read.
     * @return a DOM Document containing the XML representation.
     * @exception IOException
     * @exception DOMException
     */
    public Document convertToXML(InputStream input)
    throws IOException, DOMException
    {
        return convertToXML(new InputStreamReader(input));
    } // convertToXML(InputStream)
  
    /**
     * Convert the given Reader (containing delimited text) to an XML Document.
     * The Reader will be wrapped into a {@link java.io.BufferedReader}.
     * @see #convertToXML(java.io.BufferedReader)
     * @param input The Reader to be read.
     * @return a DOM Document containing the XML representation.
     * @exception IOException
     * @exception DOMException
     */
    public Document convertToXML(Reader input)
    throws IOException, DOMException
    {
        return convertToXML(new BufferedReader(input));
    } // convertToXML(Reader)

    /**
     * Convert the given BufferedReader (containing delimited text) to an XML Document.
     * @param input The BufferedReader to be read.
     * @return a DOM Document containing the XML representation.
     * @exception IOException
     * @exception DOMException
     */
    public Document convertToXML(BufferedReader input)
    throws IOException, DOMException
    {
        Document doc = DocumentFactory.newDocument();

        Element root = doc.createElementNS(null, ROOT_ELEMENT);
        doc.appendChild(root);

        String[] fieldNames = null;
        int fieldNameCount = 0;

        if(hasHeaderRow)
        {
            // The first record supplies the field names. With empty input the header element stays
            // empty and no records follow.
            fieldNames = readRecord(input);
            // empty input: no header row to read
            if(fieldNames == null)
                fieldNames = new String[0];
            fieldNameCount = fieldNames.length;

            Element header = doc.createElementNS(null, HEADER_ELEMENT);
            root.appendChild(header);

            for (int i = 0; i < fieldNames.length; i++)
            {
                Element fieldName = doc.createElementNS(null, FIELD_NAME_ELEMENT);
                header.appendChild(fieldName);

                Text text = doc.createTextNode(fieldNames[i]);
                fieldName.appendChild(text);
            } // for
        } // if
        else
        {
            // columnNames may be null, and then no field gets a name attribute.
            fieldNames = columnNames;
            if(fieldNames != null)
                fieldNameCount = fieldNames.length;
        } // else

        String[] lineFields;
        while((lineFields = readRecord(input)) != null)
        {
            Element record = doc.createElementNS(null, RECORD_ELEMENT);
            root.appendChild(record);

            for(int i = 0; i < lineFields.length; i++)
            {
                Element field = doc.createElementNS(null, FIELD_ELEMENT);
                record.appendChild(field);
        
                // Fields beyond the known names get no name attribute. With names Name,Number, the
                // line x,1,y leaves y unnamed; shorter lines just yield fewer fields.
                if(i < fieldNameCount)
                    field.setAttributeNS(null, FIELD_NAME_ATTR, fieldNames[i]);

                Text text = doc.createTextNode(lineFields[i]);
                field.appendChild(text);
            } // for
        } // while

        return doc;
    } // convertToXML(BufferedReader)
  
    /**
     * Read a line from the given source and chop it into its component tokens.
     * <p>Read the next text line using the BufferedReader.readLine() method.
     * BufferedReader will accept any combination of CR+LF, CR, and LF as end-of-line markers.
     * <ul>
     * <li>an unquoted field runs up to the next delimiter or the end of the line</li>
     * <li>a quoted field runs up to its closing quote; a doubled quote stands for one quote,
     * and a line break inside it continues the field on the next line</li>
     * <li>a closing quote has to be followed by a delimiter or the end of the line</li>
     * </ul>
     * Example:
     * <pre>
     * xxxx,zzzzz"a,aa,b"b,ccc,,,,fffff
     * "yyyy,aa",yyyyzzzz
     * </pre>
     * @return the fields of the record, or null at the end of the input.
     */
    protected String[] readRecord(BufferedReader input)
    throws IOException
    {
        Vector vector = new Vector();

        // Null means end of input. A quoted field may use up further lines, so one record can span
        // several lines.
        String line = input.readLine();
        if(line == null)
            return null;

        int lineEnd = line.length();
        int fieldStart = 0;
        int currentPos = 0;

        while(currentPos < lineEnd)
        {
            String field = "";
            fieldStart = currentPos;

            if(line.charAt(currentPos) == FIELD_QUOTE)
            {
                int quotePos;
      
                for(currentPos++, fieldStart = currentPos; ; )
                {
                    quotePos = line.indexOf(FIELD_QUOTE, currentPos);
                    if(quotePos == -1)
                    {
                        field += line.substring(fieldStart, lineEnd);
                        field += "\n";
                        // The rest of the field starts at column 0 of the next line.
                        currentPos = fieldStart = 0;

                        // No closing quote on this line, so the field goes on over the line break,
                        // which is kept as "\n". If the input ends inside the quotes, EOFException
                        // is thrown.
                        line = input.readLine();
                        if(line == null)
                            throw new EOFException();
                        lineEnd = line.length();
                    } // if
                    else if((quotePos < (lineEnd - 1)) && (line.charAt(quotePos + 1) == FIELD_QUOTE))
                    {
                        // A doubled quote inside a quoted field stands for one quote. The text is
                        // kept through the first quote and the second is skipped, so "a""b" gives
                        // a"b.
                        field += line.substring(fieldStart, quotePos + 1);
                        currentPos = quotePos + 2;
                        fieldStart = currentPos;
                    } // if
                    else
                        break;
                } // for

                // A closing quote must be followed by the delimiter or the end of the line. For
                // example, "ab"x,c throws IOException, while "ab",c gives ab and c.
                if((quotePos < (lineEnd - 1)) && (line.charAt(quotePos + 1) != fieldDelimiter ))
                {
                    throw new IOException();
                } // if

                field += line.substring(fieldStart, quotePos);
                fieldStart = quotePos + 2;

                // This skips the closing quote and the delimiter after it. When the quote ends the
                // line, currentPos passes lineEnd and the loop stops.
                currentPos = quotePos + 2;
            } // if
            else
            {
                // An unquoted field runs to the next delimiter. A quote in its middle is plain
                // text, so zzzzz"a in the class example stays one field.
                currentPos = line.indexOf(fieldDelimiter, currentPos);
                if(currentPos == -1)
                    currentPos = lineEnd;
                if(fieldStart != currentPos)
                    field += line.substring(fieldStart, currentPos);
                // This steps over the delimiter. At the end of the line it only moves currentPos
                // past lineEnd.
                currentPos++;
            } // else
            vector.addElement(field);
        } // while

        // The loop never emits the empty field after a trailing delimiter, so it is added here.
        // For example, "a,b," gives a, b and "". An empty line gives a record with no fields.
        if((lineEnd > 0) && (line.charAt(lineEnd - 1) == fieldDelimiter))
            vector.addElement("");

        String[] fields = new String[vector.size()];
        vector.copyInto(fields);
        return fields;
    } // readRecord(BufferedReader)
          
    /**
     * Convert the given XML Document to an output file (in delimited text).
     * The Java default character encoding is assumed.
     * @param doc The delimited text document (assumed to still be in DOM form)
     * @param fileName The destination file name
     */
    public void convertFromXML(Document doc, String fileName)
    throws IOException, DOMException
    {
        FileOutputStream out = new FileOutputStream(fileName);
        try
        {
            convertFromXML(doc, out);
        }
        finally
        {
            out.close();
        }
    } // convertFromXML(Document, String)

    /**
     * Convert the Document to delimited text, write it to the given OutputStream.
     * The Java default character encoding is assumed.
     * The stream will be wrapped in an
     * {@link java.io.OutputStreamWriter OutputStreamWriter}.
     * @see OutputStreamWriter#OutputStreamWriter(OutputStream)
     * @param doc The input XML Document to be converted to delimited text format.
     * @param output The OutputStream to which the converted document will be written.
     * @exception IOException
     * @exception DOMException
     */
    public void convertFromXML(Document doc, OutputStream output)
    throws IOException, DOMException
    {
        convertFromXML(doc, new OutputStreamWriter(output));
    } // convertFromXML(Document, OutputStream)

    /**
     * Convert the Document to delimited text, write it to the given Writer.
     * The stream will be wrapped in an
     * {@link java.io.BufferedWriter BufferedWriter}.
     * The <code>BufferedWriter</code> will be flushed after finished,
     * but the underlying stream will not be closed.
     * @see #convertFromXML(org.w3c.dom.Document, java.io.BufferedWriter)
     * @param doc The input XML Document to be converted to delimited text format.
     * @param output The Writer to which the converted document will be written.
     * @exception IOException
     * @exception DOMException
     */
    public void convertFromXML(Document doc, Writer output)
    throws IOException, DOMException
    {
        BufferedWriter out = new BufferedWriter(output);
        convertFromXML(doc, out);
        // This flushes but does not close. The BufferedWriter overload does not flush, so its
        // callers must.
        out.flush();
    } // convertFromXML(Document, Writer)

    /**
     * Convert the Document to delimited text, write it to the given BufferedWriter.
     * @param doc The input XML Document to be converted to delimited text format.
     * @param output The BufferedWriter to which the converted document will be written.
     * @exception IOException
     * @exception DOMException
     */
    public void convertFromXML(Document doc, BufferedWriter output)
    throws IOException, DOMException
    {
        // The root element's name is not checked.
        Element root = doc.getDocumentElement();

        NodeList records = root.getChildNodes();
        try
        {
            // Only element children of the root are written, so whitespace text between them is
            // skipped. A header is written like a record, so it comes out as the first line.
            for(int i=0; i<records.getLength(); i++)
            {
                Node record = records.item(i);
                if(record instanceof Element)
                    writeRecord((Element)record, output);
            } // for
        } // try
        catch(ClassCastException cce)
        {
            // A non-text child in a field fails the Text cast in writeField, and is reported here
            // as IOException.
            throw new IOException();
        }
    } // convertFromXML(Document, BufferedWriter)
  
    protected void writeRecord(Element record, BufferedWriter output)
    throws IOException, DOMException
    {
        // Only record and header elements are accepted; anything else throws IOException with no
        // message.
        if(!record.getNodeName().equals(RECORD_ELEMENT)
        && !record.getNodeName().equals(HEADER_ELEMENT))
            throw new IOException();

        NodeList fields = record.getChildNodes();
        boolean firstField = true;

        for(int i=0; i<fields.getLength(); i++)
        {
            Node field = fields.item(i);
            if(field instanceof Element)
            {
                // Delimiters go only between element fields, so n fields give n-1 delimiters.
                if(!firstField)
                    output.write(fieldDelimiter);
                writeField((Element)field, output);
                firstField = false;
            } // if
        } // for

        // newLine writes the platform line separator, and readRecord accepts CR, LF or CR+LF.
        output.newLine();
    } // writeRecord(Element, BufferedWriter)

    protected void writeField(Element field, BufferedWriter output)
    throws IOException, DOMException
    {
        if(!field.getNodeName().equals(FIELD_ELEMENT)
        && !field.getNodeName().equals(FIELD_NAME_ELEMENT))
            throw new IOException();
              
        NodeList textNodes = field.getChildNodes();
        String text = "";

        for(int i=0; i<textNodes.getLength(); i++)
        {
            // Every child must be a Text node, and CDATA sections count as Text. Adjacent text
            // nodes are joined into one field.
            Text node = (Text)textNodes.item(i);
            text += node.getData();
        } // for
    
        output.write(quoteIfNeeded(text));
    } // writeField(Element, BufferedWriter)

    protected String quoteIfNeeded(String string)
    {
        // Only text holding a quote, the delimiter, a newline or a carriage return is quoted. Such text would
        // otherwise split or misparse when read back.
        if((string.indexOf(FIELD_QUOTE) == -1)
        && (string.indexOf(fieldDelimiter) == -1)
        && (string.indexOf("\n") == -1)
        && (string.indexOf("\r") == -1))
            return string;

        // gotta quote this one.
        int lastIndex=0, index=0;
        String quotedString = "\"";

        // Each quote is doubled and the whole is wrapped in quotes, so say "hi" becomes "say
        // ""hi""".
        while((index = string.indexOf(FIELD_QUOTE, lastIndex)) != -1)
        {
            quotedString += string.substring(lastIndex, index+1);
            quotedString += '"';
            lastIndex = index+1;
        } // while
        if(lastIndex < string.length())
            quotedString += string.substring(lastIndex);
        quotedString += '"';

        return quotedString;
    } // quoteIfNeeded

    /**
     * Inputs:<br>
     * Character separating the fields in a record.
     */
    protected char fieldDelimiter;
  
    /**
     * Inputs:<br>
     * Names for the fields in a record.
     * Used if there is no header row in the file.
     */
    protected String[] columnNames;

    /**
     * Inputs:<br>
     * True if the file has a header record
     * which specifies names for the following fields.
     */
    protected boolean hasHeaderRow;
} // class DelimitedText
