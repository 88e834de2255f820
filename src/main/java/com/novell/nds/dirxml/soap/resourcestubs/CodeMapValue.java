/*
 * Holds one code-map entry as seven independent string fields. Each field is filled through the
 * all-fields constructor or its setter and read back through its getter. Nothing is validated, so
 * any field may be null. Equality compares all seven fields with null-safe string comparison. The
 * hash comes from the toString text, which lists the same seven fields, so objects that compare
 * equal produce the same hash. CodeMapValueMarshaler converts instances to and from XML elements.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

public class CodeMapValue implements Serializable {
	private String _CodeMap;
	private String _CodeValue;
	private String _Description;
	private String _DisplayName;
	private String _ParamValue;
	private String _SubType;
	private String _ValueId;
        /**
         * Leaves every field null; the marshaler creates instances through this constructor by
         * reflection and then fills them through the setters.
         */
        public CodeMapValue() 
        {
		
                
        }
        
        /**
         * Parameter order matches the field order used by toString, equals and the marshaler, and
         * every value is stored through its setter.
         */
        public CodeMapValue(String CodeMapVal, String CodeValueVal, String  DescriptionVal, String DisplayNameVal, String ParamValueVal, String SubTypeVal, String ValueIdVal ) {
		setCodeMap(CodeMapVal);
		setCodeValue(CodeValueVal);
		setDescription (DescriptionVal);
		setDisplayName(DisplayNameVal);
		setParamValue(ParamValueVal);
		setSubType(SubTypeVal);
		setValueId (ValueIdVal);
        }

	public String getCodeMap() {
		return _CodeMap;
	}
	
	public void setCodeMap(String CodeMapVal) {
		
		this._CodeMap = CodeMapVal;
	}

	public String getCodeValue() {
		return _CodeValue;
	}
	
	public void setCodeValue(String CodeValueVal) {
		
		this._CodeValue = CodeValueVal;
	}


	public String getDescription() {
		return _Description;
	}
	
	public void setDescription(String DescriptionVal) {
		
		this._Description = DescriptionVal;
	}
	

	public String getDisplayName() {
		return _DisplayName;
	}
	
	public void setDisplayName(String DisplayNameVal) {
		
		this._DisplayName = DisplayNameVal;
	}
	

	public String getParamValue() {
		return _ParamValue;
	}
	
	public void setParamValue(String ParamValueVal) {
		
		this._ParamValue = ParamValueVal;
	}

	public String getSubType() {
		return _SubType;
	}
	
	public void setSubType(String SubTypeval) {
		
		this._SubType = SubTypeval;
	}
	
	public String getValueId() {
		return _ValueId;
	}
	
	public void setValueId(String ValueIdVal) {
		
		this._ValueId = ValueIdVal;
	}

	/**
	 * A null field prints as the text null, because StringBuffer.append of a null String appends
	 * those four characters; for example an entry with only codeMap set to X prints
	 * _CodeMap=X,_CodeValue=null and so on through _ValueId=null.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("com.novell.nds.dirxml.soap.resourcestubs.CodeMapValue={");
		buffer.append("_CodeMap=");
		buffer.append(_CodeMap);
		buffer.append(",");
		buffer.append("_CodeValue=");
		buffer.append(_CodeValue);
		buffer.append(",");
		buffer.append("_Description=");
		buffer.append(_Description);
		buffer.append(",");
		buffer.append("_DisplayName=");
		buffer.append(_DisplayName);
		buffer.append(",");
		buffer.append("_ParamValue=");
		buffer.append(_ParamValue);
		buffer.append(",");
		buffer.append("_SubType=");
		buffer.append(_SubType);
		buffer.append(",");
		buffer.append("_ValueId=");
		buffer.append(_ValueId);
		buffer.append("}");
		return buffer.toString();
	}
	
	public boolean equals(Object object) {
		if (object==null) return false;
		// Accepts CodeMapValue or any subclass, then requires each field pair to be either both
		// null or equal as strings; the first mismatch returns false.
		if (!CodeMapValue.class.isAssignableFrom(object.getClass())) return false;
		CodeMapValue obj = (CodeMapValue)object;
                if (_CodeMap == null) {
			if(obj._CodeMap != null) return false;
               } else {
			if(!_CodeMap.equals(obj._CodeMap)) return false;
		}	
                if (_CodeValue == null) {
			if(obj._CodeValue != null) return false;
               } else {
			if(!_CodeValue.equals(obj._CodeValue)) return false;
		}	
                if (_Description == null) {
			if(obj._Description != null) return false;
               } else {
			if(!_Description.equals(obj._Description)) return false;
		}	
                if (_DisplayName == null) {
			if(obj._DisplayName != null) return false;
               } else {
			if(!_DisplayName.equals(obj._DisplayName)) return false;
		}	
                if (_ParamValue == null) {
			if(obj._ParamValue != null) return false;
               } else {
			if(!_ParamValue.equals(obj._ParamValue)) return false;
		}	
                if (_SubType == null) {
			if(obj._SubType != null) return false;
               } else {
			if(!_SubType.equals(obj._SubType)) return false;
		}	
                if (_ValueId == null) {
			if(obj._ValueId != null) return false;
               } else {
			if(!_ValueId.equals(obj._ValueId)) return false;
		}	
		return true;
	}

	public int hashCode() {
		// Equal objects have identical fields, and the class name in the text is a fixed literal,
		// so they render the same string and therefore the same hash.
		return toString().hashCode();
	}
}
