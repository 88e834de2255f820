package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64OutputStream;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;
import java.util.Arrays;

import novell.jclient.JCNetworkAddress;
import novell.jclient.JCReferral;
import novell.jclient.JCReplicapointerValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 *  This class defines a Replicapointer attribute value.
 *
 *  Inherits from:  novell.jclient.JCReplicapointerValue
 *  Implements:  DSEAttributeValue
 */
public final class DSEReplicaPointer extends JCReplicapointerValue implements DSEAttributeValue {
	/**
	 * Builds an empty value of syntax 16 for the given attribute name; server, type, number and
	 * referral stay at the superclass defaults until set, for example by fromXML.
	 */
	protected DSEReplicaPointer(String _attributeName) {
		attributeName = _attributeName;
		syntax = 16;
	}
	
	/**
	 *  Constructs a ReplicaPointer value by parsing data from an input stream.
	 *
	 *  @param  eis  The stream to read from.
	 *  @param  _attributeName the name of this attribute
	 */
	protected DSEReplicaPointer(DxEventInputStream eis, String _attributeName) throws IOException {
		attributeName = _attributeName;
		syntax = 16;		/* Don't have to get syntax from stream because attribute type gives syntax. */
		// The reads follow the record layout: entry ID, server DN, replica type, replica number,
		// then the address list. The DN string is read even when it is replaced below, because its
		// bytes must be consumed before the later fields.
		long serverID = eis.readEntryID();
		String serverDN = eis.readString();
		setReplicaType(eis.read_uint32());
		setReplicaNumber(eis.read_uint32());
		try {
			// The local name found by entry ID takes precedence over the DN carried in the stream.
			// Only DSErr falls back to the streamed DN; other exceptions propagate.
			serverDN = DDSIndirect.getLocalEntryName(serverID, 16);
		} catch (DSErr dse) {
			// As long as we failed, might as well keep this server name that was sent.
		}
		setServerDN(Driver.changeDNForm(serverDN));
		// Each address is a uint32 type followed by its octets. A count of zero gives an empty
		// referral, not a null one.
		int referralCount = eis.readUTF8Length();
		JCNetworkAddress[] ref = new JCNetworkAddress[referralCount];
		for (int i=0; i < referralCount; i++) {
			int type = eis.read_uint32();
			byte[] address = eis.readOctets();
			ref[i] = new JCNetworkAddress(type, address);
		}
		setReferral(new JCReferral(ref));
	}
	
	/**
	 *  Constructs a DSEReplicaPointer value as a decorator for a JCReplicapointerValue instance.
	 *
	 *  @param  value The JCReplicapointerValue instance.
	 */
	public DSEReplicaPointer(JCReplicapointerValue value) {
		// Copies every field of the wrapped value, but the server DN goes through
		// Driver.changeDNForm, so its form may differ from the source. The root ID is carried over
		// even though toXML does not write it.
		super(value.attributeName, value.operation, 
				value.flags, value.timestamp,
				Driver.changeDNForm(value.getServerDN()),
				value.getReplicaType(), value.getReplicaNumber(),
				value.getRootID(), value.getReferral());
	}
	
	/**
	 *  Returns the attribute name for this DSEAttributeValue.
	 *
	 *  @return  The attribute name for this DSEAttributeValue.
	 */
	public String getAttrName() {
		return attributeName;
	}
	
	/**
	 *  Appends this DSEReplicaPointer value to the given parent XML element.
	 *
	 *  @param  parentElement  The parent element.
	 *  @exception  org.w3c.dom.DOMException  If an XML DOM API error occurs.
	 */
	public void toXML(Element parentElement) throws DOMException {
		// Setup the component names and values
		JCNetworkAddress[] addrs = getReferral().getReferral();
		// Three fixed components come first, then one type/address pair per network address. With
		// 2 addresses the array has 3 + 2*2 = 7 names: server, replicaType, replicaNumber,
		// netAddrType, netAddr, netAddrType, netAddr.
		String[] strNames = new String[3 + addrs.length*2];
		strNames[0] = "server";
		strNames[1] = "replicaType";
		strNames[2] = "replicaNumber";
		for (int i=3; i < strNames.length; i+=2) {
			strNames[i] = "netAddrType";
			strNames[i+1] = "netAddr";
		}
		String[] strValues = new String[strNames.length];
		strValues[0] = getServerDN();
		strValues[1] = Integer.toString(getReplicaType());
		strValues[2] = Integer.toString(getReplicaNumber());
		for (int i=0; i < addrs.length; i++) { // each network address
			strValues[3+i*2] = Integer.toString(addrs[i].getType());
			// Addresses are written as Base64 text; equals(Element) and fromXML read them back
			// through validateOctet.
			strValues[4+i*2] = new String(Base64OutputStream.encode(addrs[i].getAddress()));
		}

		DSEUtil.createAggregateValueElement(parentElement, strNames, strValues);
	}
	
	/**
	 *  Compares this DSEReplicaPointer's data to that of the given Element.
	 *
	 *  @param  element  The XML element containing a ReplicaPointer value.
	 *  @return  True if the XML element holds the same data as this DSEReplicaPointer.
	 */
	public boolean equals(Element element) {
		// Any exception from lookup or parsing counts as a mismatch rather than propagating.
		try {
			// Get the component elements.
			Element serverElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
				element, null, "component", null, "name","server");
			if (serverElement == null) return false;
			Element replicaTypeElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
			element, null, "component", null, "name","replicaType");
			if (replicaTypeElement == null) return false;
			Element replicaNumberElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
			element, null, "component", null, "name","replicaNumber");
			if (replicaNumberElement == null) return false;
			Element[] netTypeElements = XdsUtil.getChildElementsByTagNameWithAttrValueNS(
			element, null, "component", null, "name","netAddrType");
			Element[] netAddrElements = XdsUtil.getChildElementsByTagNameWithAttrValueNS(
			element, null, "component", null, "name","netAddr");
			// Types and addresses are paired by position, so the two lists must have the same
			// length.
			if (netTypeElements.length != netAddrElements.length) return false;
	
			// Compare values
			if (getReplicaType() != (int)DSEUtil.validateNumber(replicaTypeElement)) return false;
			if (getReplicaNumber() != (int)DSEUtil.validateNumber(replicaNumberElement)) return false;
			// The server DN matches without regard to case here.
			if (!getServerDN().equalsIgnoreCase(DSEUtil.validateString(serverElement))) return false;
			JCNetworkAddress[] addrs = getReferral().getReferral();
			if (addrs.length != netTypeElements.length) return false;
			for (int i=0; i < netTypeElements.length; i++) {
				if (addrs[i].getType() != (int)DSEUtil.validateNumber(netTypeElements[i])) return false;
				if (!Arrays.equals(addrs[i].getAddress(), DSEUtil.validateOctet(netAddrElements[i]))) return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 *  Initializes (parses) this DSEReplicaPointer value with data from the given XML element.
	 *
	 *  @param  element  The DOM fragment containing a ReplicaPointer value.
	 *  @exception  com.novell.nds.dirxml.engine.VRDException  If the DOM fragment does not contain a valid ReplicaPointer value.
	 */
	public void fromXML(Element element) throws VRDException {
		try {
			// Get the component elements.
			Element serverElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
				element, null, "component", null, "name","server");
			if (serverElement == null) throw new VRDException(Errors.E_XDS_MISSING_ELEMENT_WITH_ATTR_VAL,
				new Object[] { "component", "name","server" });
			Element replicaTypeElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
			element, null, "component", null, "name","replicaType");
			if (replicaTypeElement == null) throw new VRDException(Errors.E_XDS_MISSING_ELEMENT_WITH_ATTR_VAL,
				new Object[] { "component", "name","replicaType" });
			Element replicaNumberElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
			element, null, "component", null, "name","replicaNumber");
			if (replicaNumberElement == null) throw new VRDException(Errors.E_XDS_MISSING_ELEMENT_WITH_ATTR_VAL,
				new Object[] { "component", "name","replicaNumber" });
			Element[] netTypeElements = XdsUtil.getChildElementsByTagNameWithAttrValueNS(
			element, null, "component", null, "name","netAddrType");
			Element[] netAddrElements = XdsUtil.getChildElementsByTagNameWithAttrValueNS(
			element, null, "component", null, "name","netAddr");
			if (netTypeElements.length != netAddrElements.length) throw new VRDException(Errors.E_XDS_MISMATCHED_COMPONENTS, "netAddrType","netAddr");
	
			// Set values
			setReplicaType((int)DSEUtil.validateNumber(replicaTypeElement));
			setReplicaNumber((int)DSEUtil.validateNumber(replicaNumberElement));
			// The DN from XML is stored as given; unlike the stream constructor, it does not go
			// through changeDNForm.
			setServerDN(DSEUtil.validateString(serverElement));
			JCNetworkAddress[] ref = new JCNetworkAddress[netTypeElements.length];
			for (int i=0; i < netTypeElements.length; i++) {
				ref[i] = new JCNetworkAddress((int)DSEUtil.validateNumber(netTypeElements[i]), DSEUtil.validateOctet(netAddrElements[i]));
			}
			setReferral(new JCReferral(ref));
		} catch (Exception e) {
			// A missing component raises 9050 naming that component, and unequal pair counts raise
			// 9051. Any other failure is wrapped in a new VRDException.
			if (e instanceof VRDException) throw (VRDException)e;
			throw new VRDException(e);
		}
	}
	
	/**
	 *  Encrypts this DSEReplicaPointer value.  This method does not modify the ReplicaPointer.
	 *
	 *  @param  key  The key used for encryption.
	 */
	public void encrypt(byte[] key) throws VRDException {
		// replicapointer does not encrypt / decrypt
	}
	
	/**
	 *  Decrypts this DSEReplicaPointer value.  This method does not modify the ReplicaPointer.
	 *
	 *  @param  key  The key used for decryption.
	 */
	public void decrypt(byte[] key) throws VRDException {
		// replicapointer does not encrypt / decrypt
	}
	
	/**
	 *  {@inheritDoc }
	 */
	public int hashCode() {
		// The server DN is upper-cased before hashing, so DNs differing only in case hash alike.
		// Because the parts are summed, swapping two addresses gives the same hash. The root ID is
		// not included.
		int hash = 0;
		String serverDN = getServerDN();
		if (serverDN != null) hash += serverDN.toUpperCase().hashCode();
		hash += getReplicaType();
		hash += getReplicaNumber();
		JCNetworkAddress[] addrs = getReferral().getReferral();
		for (int i=0; i < addrs.length; i++) {
			hash += addrs[i].getType();
			hash += DSEUtil.hashCode(addrs[i].getAddress());
		}
		return hash;
	}
	
	/**
	 *  Gets this DSEReplicaPointer value syntax.
	 *
	 *  @return  This instance's syntax.
	 */
	public int getSyntax() {
		return syntax;
	}
	
	/**
	 *  Compares this DSEReplicaPointer to the specified DSEReplicaPointer.  If the argument is null or a different class,
	 *  this will always return false.
	 *
	 *  @param  otherValue  The DSEReplicaPointer to compare to.
	 *  @return  True if both DSEReplicaPointer objects are the same.
	 */
	public boolean equals(DSEAttributeValue otherValue) {
		return (this.compareTo(otherValue) == 0);
	}
	
	/**
	 *  Compares this DSEReplicaPointer to the specified DSEReplicaPointer.  If the argument is not a JCValue,
	 *  this will always return -1.
	 *
	 *  @param  o  The DSEReplicaPointer to compare to.
	 *  @return  0 if both DSEReplicaPointer objects are the same, nonzero otherwise.
	 */
	public int compareTo(Object o) {
		int delta;
		
		if (!(o instanceof JCValue)) {
			return -1;
		}
		// Values of a different syntax are ordered by syntax number alone. When the syntax is the
		// same, the cast below assumes the value is a JCReplicapointerValue.
		delta = syntax - ((JCValue)o).syntax;
		if (delta != 0) {
			return delta;
		}
		
		JCReplicapointerValue otherValue =  (JCReplicapointerValue)o;
		// Fields are compared in this order: server DN (case-sensitive), replica number, then
		// replica type. Referral addresses are not compared, so values that differ only in
		// addresses compare as 0. The root ID is not compared either, as values read from XML or
		// the event stream do not carry it.
		delta = getServerDN().compareTo(otherValue.getServerDN());
		if (delta == 0) {
			delta = getReplicaNumber() - otherValue.getReplicaNumber();
		}
		if (delta == 0) {
			delta = getReplicaType() - otherValue.getReplicaType();
		}
		return delta;
	}
	
}
