/*
 * Converts CodeMapValue objects to and from a sequence of seven XML Schema string elements in the
 * resource service namespace. serialize writes the elements in a fixed order. deserialize reads
 * them back in that same order, one per field, into a freshly created instance. Neither direction
 * skips a field, so the element sequence on the wire must follow the order in which the QName
 * constants are used. No XML attributes are produced.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import com.novell.soa.ws.binding.Attribute;
import com.novell.soa.ws.binding.InputStream;
import com.novell.soa.ws.binding.Marshaler;
import com.novell.soa.ws.binding.OutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class CodeMapValueMarshaler implements Marshaler {
        /**
         * Element names for the seven fields, all in one namespace; serialize and deserialize
         * share these constants, so changing one name changes both directions together.
         */
        private final static QName _CODEMAP = new QName("http://www.novell.com/resource/service", "codeMap");
        private final static QName _CODEVALUE = new QName("http://www.novell.com/resource/service", "codeValue");
        private final static QName _DESCRIPTION = new QName("http://www.novell.com/resource/service", "description");
        private final static QName _DISPLAYNAME = new QName("http://www.novell.com/resource/service", "displayName");
        private final static QName _PARAMVALUE = new QName("http://www.novell.com/resource/service", "paramValue");
        private final static QName _SUBTYPE = new QName("http://www.novell.com/resource/service", "subType");
        private final static QName _VALUEID = new QName("http://www.novell.com/resource/service", "valueId");
	
        /**
         * Casts the argument without a check, so an object of another type causes a
         * ClassCastException. Every getter result is passed to writeObject with no null check,
         * unlike GetCodeMapValuesRequestMarshaler.
         */
        public void serialize(OutputStream os, Object object) throws IOException {
		CodeMapValue obj = (CodeMapValue)object;

		os.writeObject(obj.getCodeMap(), _CODEMAP.getNamespaceURI(), _CODEMAP.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getCodeValue(), _CODEVALUE.getNamespaceURI(), _CODEVALUE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getDescription(), _DESCRIPTION.getNamespaceURI(), _DESCRIPTION.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getDisplayName(), _DISPLAYNAME.getNamespaceURI(), _DISPLAYNAME.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getParamValue(), _PARAMVALUE.getNamespaceURI(), _PARAMVALUE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getSubType(), _SUBTYPE.getNamespaceURI(), _SUBTYPE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		os.writeObject(obj.getValueId(), _VALUEID.getNamespaceURI(), _VALUEID.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");

	}

	
	public Object deserialize(InputStream is, Class javaType) throws IOException {
		// javaType may be CodeMapValue or a subclass; any other type is rejected with a
		// RuntimeException naming it.
		if (!CodeMapValue.class.isAssignableFrom(javaType)) throw new RuntimeException("can not deserialize "+javaType.getName());
		CodeMapValue obj = null;
		try {
			// Reflection needs a public no-argument constructor; any failure, checked or not, is
			// rethrown as a RuntimeException whose message holds only the type name.
			obj = (CodeMapValue)javaType.newInstance();
		} catch(Throwable e) {
				throw new RuntimeException("error instantiating "+javaType.getName());
		}
			is.setObject(null, obj);
		QName qname = null;
		String fName = null;
			qname = is.peek();
		String CodeMap = null;
			// Fields are read unconditionally in the order serialize wrote them: codeMap,
			// codeValue, description, displayName, paramValue, subType, valueId. Reordering these
			// reads without reordering serialize would break round trips.
			CodeMap = (String)is.readObject( String.class, _CODEMAP.getNamespaceURI(), _CODEMAP.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setCodeMap(CodeMap);
			qname = is.peek();
		String CodeValue = null;
			CodeValue = (String)is.readObject( String.class, _CODEVALUE.getNamespaceURI(), _CODEVALUE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setCodeValue(CodeValue);
			qname = is.peek();
		String Description = null;
			Description = (String)is.readObject( String.class, _DESCRIPTION.getNamespaceURI(), _DESCRIPTION.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setDescription(Description);
			qname = is.peek();
		String DisplayName = null;
			DisplayName = (String)is.readObject( String.class, _DISPLAYNAME.getNamespaceURI(), _DISPLAYNAME.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setDisplayName(DisplayName);
			qname = is.peek();
		String ParamValue = null;
			ParamValue = (String)is.readObject( String.class, _PARAMVALUE.getNamespaceURI(), _PARAMVALUE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setParamValue(ParamValue);
			qname = is.peek();
		String SubType = null;
			SubType = (String)is.readObject( String.class, _SUBTYPE.getNamespaceURI(), _SUBTYPE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setSubType(SubType);
			qname = is.peek();
		String ValueId = null;
			ValueId = (String)is.readObject( String.class, _VALUEID.getNamespaceURI(), _VALUEID.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
			obj.setValueId(ValueId);

		return obj;
	}

	/**
	 * Returns null, so no attributes are emitted; all data travels as child elements.
	 */
	public Attribute[] getAttributes(Object object) {
		return null;
	}
	
	private void deserializeAttributes(CodeMapValue obj, Map attributes, InputStream is) throws IOException {
		String attr = null;

	}

	private Map readAttributes(Attributes attributes) {
		return new HashMap();
	}

	public String getMechanismType() {
		return null;
	}

}
