/*
 * Carries the two inputs of a code-map value lookup, a code-map key and a locale, as plain string
 * fields that may be null. toString lists both fields and equals compares them null-safely. The
 * hash comes from the toString text, so equal requests hash alike.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

public class GetCodeMapValuesRequest implements Serializable {
	private String _CodeMapKey;
	private String _Locale;
        public GetCodeMapValuesRequest() 
        {
		
                
        }
        
        /**
         * Stores the key and locale through their setters; the no-argument constructor instead
         * leaves both null for the marshaler to fill.
         */
        public GetCodeMapValuesRequest(String CodeMapKeyVal, String LocaleVal) {
		setCodeMapKey(CodeMapKeyVal);
		setLocale(LocaleVal);
        }

	public String getCodeMapKey() {
		return _CodeMapKey;
	}
	
	public void setCodeMapKey(String CodeMapKeyVal) {
		
		this._CodeMapKey = CodeMapKeyVal;
	}

	public String getLocale() {
		return _Locale;
	}
	
	public void setLocale(String LocaleVal) {
		
		this._Locale = LocaleVal;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequest={");
		buffer.append("_CodeMapKey=");
		buffer.append(_CodeMapKey);
		buffer.append(",");
		buffer.append("_Locale=");
		buffer.append(_Locale);
		buffer.append("}");
		return buffer.toString();
	}
	
	public boolean equals(Object object) {
		if (object==null) return false;
		// Subclass instances are accepted; both fields must match, and two nulls count as equal.
		if (!GetCodeMapValuesRequest.class.isAssignableFrom(object.getClass())) return false;
		GetCodeMapValuesRequest obj = (GetCodeMapValuesRequest)object;
                if (_CodeMapKey == null) {
			if(obj._CodeMapKey != null) return false;
               } else {
			if(!_CodeMapKey.equals(obj._CodeMapKey)) return false;
		}	
                if (_Locale == null) {
			if(obj._Locale != null) return false;
               } else {
			if(!_Locale.equals(obj._Locale)) return false;
		}	
		return true;
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
