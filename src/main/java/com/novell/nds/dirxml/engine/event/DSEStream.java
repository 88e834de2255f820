package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64OutputStream;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.nds.io.NDSStreamAttributeInputStream;

import java.io.IOException;
import java.util.Arrays;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class defines a Stream attribute value.
 * By default, it is assumed to be raw data that must be Base64 encoded.
 *
 * For interpretation as XML, call setInterpretAsXml(true)
 * and use fromXML, toXML.
 */
public final class DSEStream extends JCStreamValue implements DSEAttributeValueXml {

    /**
     * Interpret as xml value.
     */
    protected boolean interpretAsXml = false;
    
    /**
     * The stream data
     */
    protected byte[] value = null;

	/**
	 * Builds an empty stream value of syntax 21; the data stays null until fromXML or readValue
	 * sets it.
	 */
	protected DSEStream(String _attributeName) {
		attributeName = _attributeName;
		syntax = 21;
	}
	
	/**
	 * Constructs a Stream value by parsing data from an input stream.
	 *
	 * The stream data is read and discarded.
	 *
	 * @param eis The stream to read from.
	 * @param _attributeName the name of this attribute
	 */
	protected DSEStream(DxEventInputStream eis, String _attributeName) throws IOException {
		// The stream bytes are read only to move past them in the event stream and are then
		// discarded, so the data stays null.
		attributeName = _attributeName;
		syntax = 21;
		/* Don't have to get syntax from stream because attribute type gives syntax. */
		eis.readOctets();
	}
	
	/**
	 * Constructs a Stream value as a decorator for a JCStreamValue instance.
	 *
	 * @param value The JCStreamValue instance.
	 */
	public DSEStream(JCStreamValue value) {
		// Only the name, operation, flags and timestamp are copied. The stream data is not carried
		// over, so the data is null until readValue is called.
		super(value.attributeName,value.operation,value.flags,value.timestamp);
	}
	
	/**
	 * Sets whether this Stream is interpreted as xml.
	 * 
	 * @param flag		<code>true</code> if this Stream is interpreted as xml data. Otherwise, 
	 * 					<code>false</code> if the Stream should be interpreted as binary data.
	 * 					This value defaults to <code>false</code>.
	 * 					For XML data, the value will be shown in {@link #toXML(Element)} without change. 
	 * 					For RAW binary data, BASE64 encoding will be performed.
	 */
	public void setInterpretAsXml(boolean flag) {
		interpretAsXml = flag;
	}

	/**
	 * Returns the attribute name for this DSEAttributeValue.
	 *
	 * @return The attribute name for this DSEAttributeValue.
	 */
	public String getAttrName() {
		return attributeName;
	}
	
	/**
	 * Appends this DSEStream's data to the given parent XML element.
	 *
	 * @param parentElement The parent element.
	 * @exception org.w3c.dom.DOMException If an XML DOM API error occurs.
	 */
	public void toXML(Element parentElement) throws DOMException {
		// Null data produces an empty "stream" element. Otherwise the bytes are emitted as XML
		// when interpretAsXml is set, and as Base64 in an "octet" element when it is not.
		if (value == null) {
			DSEUtil.createValueElement(parentElement, "stream", "");				
		}
		else if (interpretAsXml) {
			DSEUtil.asXML(value, parentElement, attributeName);
		}
		else {
			String currentValueString = new String(Base64OutputStream.encode(value));
			DSEUtil.createValueElement(parentElement, "octet", currentValueString);				
		}
	}
	
	/**
	 * Compares this DirXML object's data to that of the given element.
	 *
	 * @param element The XML element containing this DirXML object's data.
	 * @return True if the XML element holds the same data as this DirXML object.
	 */
	public boolean equals(Element element) {
		try {
			// Null data is treated as a zero-length array for this comparison.
			return Arrays.equals(value == null ? new byte[0] : value, DSEUtil.validateOctet(element));
		} catch (VRDException ve) {
			return false;
		}
	}
	
	/**
	 * Initializes (parses) this DirXML object with data from the given XML element.
	 *
	 * @param element The element containing this DirXML object's data.
	 * @exception com.novell.nds.dirxml.engine.VRDException If the DOM fragment does not contain valid DirXML data.
	 * @exception org.w3c.dom.DOMException If an XML DOM API error occurs.
	 */
	public void fromXML(Element element) throws DOMException, VRDException {
		value = DSEUtil.validateOctet(element);
	}
	
    /**
     * Reads the stream attribute with the name of this instance for the entry represented by the context.
     * The stream value of the attribute is stored internally to this instance.
     * 
     * @param context		The context of the entry from which to obtain the stream attribute value.
     * @throws JCException	if the attribute cannot be found or if it has no value.
     */
    public void readValue(JCContext context) throws JCException {
        // The data is cleared first, so a failed open or read leaves it null rather than holding
        // the previous data.
        value = null;
        byte[] streamData = null;

        // Allocate buffer and read the low-level NDS stream value.
        int size = (int)NDSStreamAttributeInputStream.openStream(context, attributeName, 1);
        try {
            streamData = new byte[size];
            JClient.readStream(context, 0, size, streamData);
        } finally {
            JClient.closeStream(context);
        }
        value = streamData;
    }

    /**
     * Reads the stream attribute with the name of this instance for the entry with the specified DN.
     * The stream value of the attribute is stored internally to this instance.
     * 
     * @param context		The context used to resolve the entry.
     * @param dn			The DN of the entry from which to obtain the stream attribute value.
     * @throws JCException	if the attribute cannot be found or if it has no value.
     */
    public void readValue(JCContext context, String dn) throws JCException {
    	JCContext tempContext = null;
    	try {
    		// Work on a duplicate so that resolving dn does not change the caller's context. The
    		// duplicate is freed on every path.
    		tempContext = context.duplicate();
			tempContext.nameToID(1, dn);
			readValue(tempContext);
		} finally {
			if (tempContext != null) {
				tempContext.free();
			}
    	}
    }

	/**
	 * Writes the stream value of this instance to the stream attribute of the entry represented by the context.
	 * 
	 * @param context           The context of the entry to which to add the stream attribute value.
	 * @throws JCException	if the stream cannot be opened or written.
	 */
	public void writeValue(JCContext context) throws JCException {
		
		long oldSize = 0;
		long newSize = (value == null) ? 0 : value.length;
		
		try {
			// Try to open an existing stream.
			oldSize = NDSStreamAttributeInputStream.openStream(context, attributeName, 2);
		} catch (JCException jce) {
			// Only this error code leads to creating the attribute: an empty stream value is added
			// through modifyEntry, then the open is retried once. Every other code is rethrown
			// unchanged.
			if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE) {
				// Attribute doesn't exist.  The only way we can create an attribute is to use the modify function.
				JCValue[] modValues = new JCValue[1];
				modValues[0] = new JCStreamValue(attributeName, 5, 0L, new JCTimestamp());
				JClient.modifyEntry(context, modValues);
				// Now open the stream.
				oldSize = NDSStreamAttributeInputStream.openStream(context, attributeName, 2);
			} else {
				// Other error, so rethrow.
				throw jce;
			}
		}
		
		try {
			// Without the truncation, old bytes beyond newSize would remain after the new data.
			// For example, with 100 old bytes and 40 new ones, bytes 40 to 99 would survive.
			if (oldSize > newSize) {
				// Write a single byte to truncate the data.
				JClient.writeStream(context, 0, 0, new byte[1]);
			}
			// Null data writes nothing, so an existing stream is left truncated and empty.
			if (value != null) {
				JClient.writeStream(context, 0, newSize, value);
			}
		} finally {
			JClient.closeStream(context);
		}
	}

    /**
     * Writes the stream value of this instance to the stream attribute of the entry with the specified DN.
     * 
     * @param context		The context used to resolve the entry.
     * @param dn			The DN of the entry to which to add the stream attribute value.
	 * @throws JCException	if the stream cannot be opened or written.
     */
    public void writeValue(JCContext context, String dn) throws JCException {
    	JCContext tempContext = null;
    	try {
    		tempContext = context.duplicate();
			tempContext.nameToID(1, dn);
			writeValue(tempContext);
		} finally {
			if (tempContext != null) {
				tempContext.free();
			}
    	}
    }

	/**
	 * Encrypts this DSEStream value.
	 *
	 * @param key The key used for encryption.
	 */
	public void encrypt(byte[] key) throws VRDException {
		// Replaces the whole byte array with the encrypted result; decrypt does the same in
		// reverse.
		value = DSEUtil.encrypt(value, key);
	}
	
	/**
	 * Decrypts this DSEStream value.
	 *
	 * @param key The key used for decryption.
	 */
	public void decrypt(byte[] key) throws VRDException {
		value = DSEUtil.decrypt(value, key);
	}
	
	/**
	 *  {@inheritDoc }
	 */
	public int hashCode() {
		int hash = 0;
		// Null data hashes to 0.
		if (value != null) hash += DSEUtil.hashCode(value);
		return hash;
	}

	/**
	 * Gets this DSEStream value syntax.
	 *
	 * @return	This instance's syntax.
	 */
	public int getSyntax() {
		return syntax;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean equals(DSEAttributeValue otherValue) {
		return (this.compareTo(otherValue) == 0);
	}
	
	/**
	 * Compares this DSEStream value to the specified DSEStream.
	 * If the argument is not a JCValue, or either stream has no data,
	 * this will return -1.
	 *
	 * @param o The DSEStream to compare to.
	 * @return 0 if both DSEStream objects are the same, nonzero otherwise.
	 */
	public int compareTo(Object o) {
		int delta;
		
		if (!(o instanceof JCValue)) {
			return -1;
		}
		delta = syntax - ((JCValue)o).syntax;
		if (delta != 0) {
			return delta;
		}
		
		// The cast requires that a value of the same syntax is a DSEStream.
		DSEStream otherValue =  (DSEStream)o;
		// If either side has no data the result is -1 in both directions. Two empty streams
		// therefore never compare equal, and equals(DSEAttributeValue) returns false for them.
		if ((value == null) || (otherValue.value == null)) {
			return -1;
		}
		return DSEUtil.compareTo(value, otherValue.value);
	}
	
}
