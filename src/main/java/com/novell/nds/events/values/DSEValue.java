package com.novell.nds.events.values;

import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValue cannot be instantiated.
 * <br>DSEValue is the base class inherited by the remaining Attribute Value classes:<br>
 * <li>DSEValueDistName
 * <li>DSEValueCIString
 * <li>DSEValueCEString
 * <li>DSEValuePrString
 * <li>DSEValueNuString
 * <li>DSEValueCIList
 * <li>DSEValueBoolean
 * <li>DSEValueInteger
 * <li>DSEValueOctetString
 * <li>DSEValueTelNumber
 * <li>DSEValueFaxNumber
 * <li>DSEValueNetAddress
 * <li>DSEValueOctetList
 * <li>DSEValueEmailAddress
 * <li>DSEValuePath
 * <li>DSEValueReplicaPointer
 * <li>DSEValueObjectACL
 * <li>DSEValuePOAddress
 * <li>DSEValueTimeStamp
 * <li>DSEValueClassName
 * <li>DSEValueCounter
 * <li>DSEValueBackLink
 * <li>DSEValueTime
 * <li>DSEValueTypedName
 * <li>DSEValueHold
 * <br>DSEValue also implements the Comparable interface.
 * <br>DSEValue public properties:
 * <li>DSEValue.getSyntax()
 * <li>DSEValue.getSyntaxString() 
 * <li>DSEValue.equals(DSEValue)
 * <li>DSEValue.compareTo(Object)
 */
public abstract class DSEValue implements Comparable
{
	private int syntax;
	
	private static final String EMPTY_STRING = new String();
	
	private static final int MAX_DISPLAY_BYTES = 20;
	private static final char[] displayChars = {
		'0', '1', '2', '3', '4', '5', '6', '7', 
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
 	};

	protected DSEValue(int syntax)
	{
		this.syntax = syntax;
	}
	
	/**
	 * Returns the value Syntax.
	 * <br>The mapping of syntax value to syntax string is:<br>
	 * <table border>
	 * <tr>
	 * <td><b>Syntax</b></td>
	 * <td><b>Syntax String</b></td>
	 * </tr>
	 * <tr><td>0</td><td>"SYN_UNKNOWN"</td></tr>
	 * <tr><td>1</td><td>"SYN_DIST_NAME"</td></tr>
	 * <tr><td>2</td><td>"SYN_CE_STRING"</td></tr>
	 * <tr><td>3</td><td>"SYN_CI_STRING"</td></tr>
	 * <tr><td>4</td><td>"SYN_PR_STRING"</td></tr>
	 * <tr><td>5</td><td>"SYN_NU_STRING"</td></tr>
	 * <tr><td>6</td><td>"SYN_CI_LIST"</td></tr>
	 * <tr><td>7</td><td>"SYN_BOOLEAN"</td></tr>
	 * <tr><td>8</td><td>"SYN_INTEGER"</td></tr>
	 * <tr><td>9</td><td>"SYN_OCTET_STRING"</td></tr>
	 * <tr><td>10</td><td>"SYN_TEL_NUMBER"</td></tr>
	 * <tr><td>11</td><td>"SYN_FAX_NUMBER"</td></tr>
	 * <tr><td>12</td><td>"SYN_NET_ADDRESS"</td></tr>
	 * <tr><td>13</td><td>"SYN_OCTET_LIST"</td></tr>
	 * <tr><td>14</td><td>"SYN_EMAIL_ADDRESS"</td></tr>
	 * <tr><td>15</td><td>"SYN_PATH"</td></tr>
	 * <tr><td>16</td><td>"SYN_REPLICA_POINTER"</td></tr>
	 * <tr><td>17</td><td>"SYN_OBJECT_ACL"</td></tr>
	 * <tr><td>18</td><td>"SYN_PO_ADDRESS"</td></tr>
	 * <tr><td>19</td><td>"SYN_TIMESTAMP"</td></tr>
	 * <tr><td>20</td><td>"SYN_CLASS_NAME"</td></tr>
	 * <tr><td>21</td><td>"SYN_STREAM"</td></tr>
	 * <tr><td>22</td><td>"SYN_COUNTER"</td></tr>
	 * <tr><td>23</td><td>"SYN_BACK_LINK"</td></tr>
	 * <tr><td>24</td><td>"SYN_TIME"</td></tr>
	 * <tr><td>25</td><td>"SYN_TYPED_NAME"</td></tr>
	 * <tr><td>26</td><td>"SYN_HOLD"</td></tr>
	 * <tr><td>27</td><td>"SYN_INTERVAL"</td></tr>
	 * <tr><td>28</td><td>"SYN_BLOB"</td></tr>
	 * </table>
	 * @return syntax The syntax value
	 */
	public int getSyntax()
	{
		return syntax;
	}
	
	/**
	 * Returns the String name associated with the Syntax, or "SYN_UNKNOWN" if the syntax is out of range.
	 * <br>
	 * <table border>
	 * <tr>
	 * <td><b>Syntax String</b></td>
	 * <td><b>Syntax</b></td>
	 * </tr>
	 * <tr><td>"SYN_UNKNOWN"</td><td>0</td></tr>
	 * <tr><td>"SYN_DIST_NAME"</td><td>1</td></tr>
	 * <tr><td>"SYN_CE_STRING"</td><td>2</td></tr>
	 * <tr><td>"SYN_CI_STRING"</td><td>3</td></tr>
	 * <tr><td>"SYN_PR_STRING"</td><td>4</td></tr>
	 * <tr><td>"SYN_NU_STRING"</td><td>5</td></tr>
	 * <tr><td>"SYN_CI_LIST"</td><td>6</td></tr>
	 * <tr><td>"SYN_BOOLEAN"</td><td>7</td></tr>
	 * <tr><td>"SYN_INTEGER"</td><td>8</td></tr>
	 * <tr><td>"SYN_OCTET_STRING"</td><td>9</td></tr>
	 * <tr><td>"SYN_TEL_NUMBER"</td><td>10</td></tr>
	 * <tr><td>"SYN_FAX_NUMBER"</td><td>11</td></tr>
	 * <tr><td>"SYN_NET_ADDRESS"</td><td>12</td></tr>
	 * <tr><td>"SYN_OCTET_LIST"</td><td>13</td></tr>
	 * <tr><td>"SYN_EMAIL_ADDRESS"</td><td>14</td></tr>
	 * <tr><td>"SYN_PATH"</td><td>15</td></tr>
	 * <tr><td>"SYN_REPLICA_POINTER"</td><td>16</td></tr>
	 * <tr><td>"SYN_OBJECT_ACL"</td><td>17</td></tr>
	 * <tr><td>"SYN_PO_ADDRESS"</td><td>18</td></tr>
	 * <tr><td>"SYN_TIMESTAMP"</td><td>19</td></tr>
	 * <tr><td>"SYN_CLASS_NAME"</td><td>20</td></tr>
	 * <tr><td>"SYN_STREAM"</td><td>21</td></tr>
	 * <tr><td>"SYN_COUNTER"</td><td>22</td></tr>
	 * <tr><td>"SYN_BACK_LINK"</td><td>23</td></tr>
	 * <tr><td>"SYN_TIME"</td><td>24</td></tr>
	 * <tr><td>"SYN_TYPED_NAME"</td><td>25</td></tr>
	 * <tr><td>"SYN_HOLD"</td><td>26</td></tr>
	 * <tr><td>"SYN_INTERVAL"</td><td>27</td></tr>
	 * <tr><td>"SYN_BLOB"</td><td>28</td></tr>
	 * </table>
	 * @return syntax The syntax string
	 */
	public String getSyntaxString()
	{
		try {
			int syntax = getSyntax();
			return SYNTAX_STRINGS[syntax];
		}
		catch ( ArrayIndexOutOfBoundsException e ) {			
			return SYNTAX_STRINGS[0];
		}
	}
	
	/**
	 * Compares this DSEValue's syntax with another.
	 * @param otherValue The other DSEValue to compare.
	 * @return A boolean value indicating the state of the comparison; true if they are equals, otherwise false.
	 */
	public boolean equals(DSEValue otherValue)
	{
		return getSyntax() == otherValue.getSyntax();
	}
	
	/**
	 * Compares two Objects for ordering.
	 * @param obj The other Object being compared.
	 * @return -1 if the other Object is not a DSEValue, otherwise the difference of the syntaxes.
	 */
	public int compareTo(Object obj) 
	{
	    if ( !(obj instanceof DSEValue) ) {
	      return -1;
	    }	    
	    
	    return getSyntax() - ((DSEValue)obj).getSyntax();
	}
	
	/**
	 * Read a string off the wire. WireStrings start with an int (Lo-Hi) that specifies the number of bytes in the string (including delimiter).
	 * Strings are delimited with char('\0') 
	 * @param inStream the eventinputStream
	 * @return String the extracted wireString
	 * @throws IOException
	 */
	protected static String readWireString(DSEEventInputStream inStream) throws IOException
	 {
		int length = inStream.readLoHiInt();
		if (length > 0) {
			inStream.mark(length);				// Set reset mark the size of length
			StringBuffer wireString = new StringBuffer(length/2);
			char c = inStream.readLoHiChar();
			while (c != '\0') {
				wireString.append(c);
				c = inStream.readLoHiChar();
			}
			inStream.reset();					// Return to marked position
			inStream.skip(length);				// Skip over the string and delimiters
			return wireString.toString();
		}
		return EMPTY_STRING;
	}
	
	/**
	 * Creates a String that represents the byte array in hexadecimal display format.
	 * @param bytes	The byte array to represent.
	 * @return The display String.
	 */
	protected static String getDisplayString(byte[] bytes)
	{
		if ( bytes == null )
			return "null";
		
		StringBuffer displayString = new StringBuffer(3 * MAX_DISPLAY_BYTES);
		int x;
		for ( x = 0; x < bytes.length && x < MAX_DISPLAY_BYTES; x++ ) {
			displayString.append(displayChars[(bytes[x] >> 4) & 0xf]);
			displayString.append(displayChars[(bytes[x]) & 0xf]);
			displayString.append(' ');
		}
		return displayString.toString();
	}
	
	protected static int compareBytes(byte[] bytes1, byte[] bytes2)
	{
		int result = 0;
		if ( bytes1 != null && bytes2 != null ) {
			for ( int x = 0; x < bytes1.length && x < bytes2.length && result == 0; x++ )
				result = (bytes1[x] & 0xff) - (bytes2[x] & 0xff);
			if ( result == 0 )
				result = bytes1.length - bytes2.length;
		} else if ( bytes1 == null && bytes2 != null )
			result = -1;
		else if ( bytes1 != null && bytes2 == null )
			result = 1;
		return result;
	}
	
	private static final String[] SYNTAX_STRINGS = {
		"SYN_UNKNOWN",
		"SYN_DIST_NAME",
		"SYN_CE_STRING",
		"SYN_CI_STRING",
		"SYN_PR_STRING",
		"SYN_NU_STRING",
		"SYN_CI_LIST",
		"SYN_BOOLEAN",
		"SYN_INTEGER",
		"SYN_OCTET_STRING",
		"SYN_TEL_NUMBER",
		"SYN_FAX_NUMBER",
		"SYN_NET_ADDRESS",
		"SYN_OCTET_LIST",
		"SYN_EMAIL_ADDRESS",
		"SYN_PATH",
		"SYN_REPLICA_POINTER",
		"SYN_OBJECT_ACL",
		"SYN_PO_ADDRESS",
		"SYN_TIMESTAMP",
		"SYN_CLASS_NAME",
		"SYN_STREAM",
		"SYN_COUNTER",
		"SYN_BACK_LINK",
		"SYN_TIME",
		"SYN_TYPED_NAME",
		"SYN_HOLD",
		"SYN_INTERVAL",
		"SYN_BLOB"
	};
}
