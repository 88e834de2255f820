/*
 * Converts GetCodeMapValuesRequest objects to and from optional codeMapKey and locale string
 * elements. Unlike CodeMapValueMarshaler, both directions treat each element as optional.
 * serialize omits null fields, and deserialize reads an element only when the next one matches its
 * name.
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

public class GetCodeMapValuesRequestMarshaler implements Marshaler {
        private final static QName _CODEMAPKEY = new QName("http://www.novell.com/resource/service", "codeMapKey");
        private final static QName _LOCALE = new QName("http://www.novell.com/resource/service", "locale");
	
        public void serialize(OutputStream os, Object object) throws IOException {
		GetCodeMapValuesRequest obj = (GetCodeMapValuesRequest)object;

		
			// A null field produces no element at all; deserialize later reads that back as null
			// because the next element has a different name or there is none.
			if(obj.getCodeMapKey() != null) 
				os.writeObject(obj.getCodeMapKey(), _CODEMAPKEY.getNamespaceURI(), _CODEMAPKEY.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
		
			if(obj.getLocale() != null) 
				os.writeObject(obj.getLocale(), _LOCALE.getNamespaceURI(), _LOCALE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
	}

	
	public Object deserialize(InputStream is, Class javaType) throws IOException {
		if (!GetCodeMapValuesRequest.class.isAssignableFrom(javaType)) throw new RuntimeException("can not deserialize "+javaType.getName());
		GetCodeMapValuesRequest obj = null;
		try {
			obj = (GetCodeMapValuesRequest)javaType.newInstance();
		} catch(Throwable e) {
				throw new RuntimeException("error instantiating "+javaType.getName());
		}
			is.setObject(null, obj);
		QName qname = null;
		String fName = null;
			qname = is.peek();
		String CodeMapKey = null;
			qname = is.peek();
			// The field is read only if the next element is codeMapKey; otherwise it stays null
			// and nothing is read for it.
			if(qname != null && qname.equals(_CODEMAPKEY)) {
				CodeMapKey = (String)is.readObject( String.class, _CODEMAPKEY.getNamespaceURI(), _CODEMAPKEY.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
				obj.setCodeMapKey(CodeMapKey);
			}
			qname = is.peek();
		String Locale = null;
			qname = is.peek();
			// Because the key is checked first, the reader expects codeMapKey before locale. If
			// locale came first, it would be read here, but a codeMapKey that followed it would be
			// left unread.
			if(qname != null && qname.equals(_LOCALE)) {
				Locale = (String)is.readObject( String.class, _LOCALE.getNamespaceURI(), _LOCALE.getLocalPart(), "http://www.w3.org/2001/XMLSchema", "string");
				obj.setLocale(Locale);
			}

		return obj;
	}

	public Attribute[] getAttributes(Object object) {
		return null;
	}
	
	private void deserializeAttributes(GetCodeMapValuesRequest obj, Map attributes, InputStream is) throws IOException {
		String attr = null;

	}

	private Map readAttributes(Attributes attributes) {
		return new HashMap();
	}

	public String getMechanismType() {
		return null;
	}

}
