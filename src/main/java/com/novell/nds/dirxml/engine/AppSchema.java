/*
 * Builds a lookup model of an application schema from an XML element: each class-def child becomes
 * a ClassDef holding its attr-def children as AttrDefs, both keyed by CaseIgnoreStringKey so that
 * lookups ignore case. Boolean XML attributes are packed into bit flags, type names become the
 * small integer codes that index typeTable, and the schema's DN delimiters come from either
 * dn-format or dn-delims. After construction the maps are only read, through getClassDef,
 * getAttrDef and getDNDelims.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.XdsDN;

import java.util.HashMap;

import org.w3c.dom.Element;

class AppSchema
{
	static class AttrDef
	{
		String		attrName;
		String		asn1id;
		int			type;
		int			flags;
		
		AttrDef( Element attrDef )
		{
			attrName = attrDef.getAttributeNS( null, "attr-name" );
			asn1id = attrDef.getAttributeNS( null, "asn1id" );
			// Type names are matched ignoring case, and unrecognised names fall back to STRING;
			// for example "DN" gives 5.
			type = mapType( attrDef.getAttributeNS( null, "type" ) );
			// Only an exact, case-sensitive "true" sets the case-sensitive, naming, read-only and
			// required bits, while multi-valued works the other way round: any value other than
			// exactly "false" sets MULTI_VALUED.
			flags = attrDef.getAttributeNS( null, "case-sensitive" ).equals( "true" ) ?
					CASE_SENSITIVE : 0;
			flags |= attrDef.getAttributeNS( null, "multi-valued" ).equals( "false" ) ?
					 0 : MULTI_VALUED;
			flags |= attrDef.getAttributeNS( null, "naming" ).equals( "true" ) ?
					 NAMING : 0;
			flags |= attrDef.getAttributeNS( null, "read-only" ).equals( "true" ) ?
					 READ_ONLY : 0;
			flags |= attrDef.getAttributeNS( null, "required" ).equals( "true" ) ?
					 REQUIRED : 0;
		}
	}
	
	static class ClassDef
	{
		String		className;
		String		asn1id;
		int			flags;
		HashMap		attrMap;
		
		ClassDef( Element classDef )
		{
			className = classDef.getAttributeNS( null, "class-name" );
			asn1id = classDef.getAttributeNS( null, "asn1id" );
			flags =	classDef.getAttributeNS( null, "container" ).equals( "true" ) ?
					CONTAINER : 0;
			
			Element[] attrDefs = XdsUtil.getChildElementsByTagNameNS(classDef, null, "attr-def");
			// A later attr-def with the same name, in any case, replaces the earlier one in this
			// map.
			attrMap = new HashMap(attrDefs.length);
			for ( int attrDefCount = 0;
				  attrDefCount < attrDefs.length;
				  attrDefCount++ )
			{
				AttrDef attrDef = new AttrDef( attrDefs[attrDefCount] );
			
				attrMap.put( new CaseIgnoreStringKey( attrDef.attrName ), attrDef );
			}
		}
	}
	
	/**
	 * Attribute flag bits, each a distinct power of two so they can be combined with |. CONTAINER
	 * and HIERARCHICAL reuse 0x0001 because they are stored in separate flags fields, on ClassDef
	 * and on AppSchema.
	 */
	static final int CASE_SENSITIVE		 = 0x0001;
	static final int MULTI_VALUED		 = 0x0002;
	static final int NAMING				 = 0x0004;
	static final int READ_ONLY			 = 0x0008;
	static final int REQUIRED			 = 0x0010;

	static final int CONTAINER			 = 0x0001;

	static final int HIERARCHICAL		= 0x0001;

	private HashMap		classMap;
	private String		applicationName;
	private int			flags;
	private char[]		dnDelims = null;

	/**
	 * Codes stored in AttrDef.type; each equals the index of its name in typeTable, so the two
	 * lists must keep the same order.
	 */
	static final int STRING			 =  0;
	static final int TELENUMBER		 =  1;
	static final int INT			 =  2;
	static final int STATE			 =  3;
	static final int COUNTER		 =  4;
	static final int DN				 =  5;
	static final int INTERVAL		 =  6;
	static final int OCTET			 =  7;
	static final int TIME			 =  8;
	static final int STRUCTURED		 =  9;

	static final String[] typeTable =	{ "string",
										  "teleNumber",
										  "int",
										  "state",
										  "counter",
										  "dn",
										  "interval",
										  "octet",
										  "time",
										  "structured" };

	AppSchema( Element schemaDef ) throws VRDException
	{
		// The schema is hierarchical unless the attribute reads exactly "false".
		flags = schemaDef.getAttributeNS( null, "hierarchical" ).equals( "false" ) ?
				0 : HIERARCHICAL;
		
		applicationName = schemaDef.getAttributeNS( null, "application-name" );
		
		Element[] classDefs = XdsUtil.getChildElementsByTagNameNS(schemaDef, null, "class-def");
		classMap = new HashMap(classDefs.length);
		for ( int classDefCount = 0; classDefCount < classDefs.length; classDefCount++ )
		{
			ClassDef classDef = new ClassDef( classDefs[classDefCount] );
		
			classMap.put( new CaseIgnoreStringKey( classDef.className ), classDef );
		}
		
		// dn-format takes precedence over dn-delims, and if neither is given dnDelims stays null.
		// An unrecognised format or an invalid delimiter set stops construction with a
		// VRDException.
		String dnFormat = schemaDef.getAttributeNS( null, "dn-format" );
		if ( dnFormat.length() != 0 )
		{
			String s = XdsDN.getDelims(dnFormat);
			if ( s == null )
			{
				throw new VRDException(Errors.E_INVALID_APP_DN_FORMAT, dnFormat);
			}
			dnDelims = s.toCharArray();
		}
		else
		{
			String dnDelimsString = schemaDef.getAttributeNS( null, "dn-delims" );
			if ( dnDelimsString.length() != 0 )
			{
				// This local shadows the field, so the field is assigned explicitly, and only
				// after validation.
				char[] dnDelims = dnDelimsString.toCharArray();
			
				if ( !XdsDN.validateDelims( dnDelims ) )
				{
					throw new VRDException(Errors.E_INVALID_APP_DN_DELIMS, dnDelims);
				}
				this.dnDelims = dnDelims;
			}
		}
	}
	
	static String mapType( int type )
	{
		if ( type >= 0 && type < typeTable.length )
		{
			return typeTable[type];
		}
		else
		{
			// Unknown type numbers map to "string"
			return typeTable[STRING];
		}
	}

	static int mapType( String typeString )
	{
		for ( int i = 0; i < typeTable.length; i++ )
		{
			if ( typeString.equalsIgnoreCase( typeTable[i] ) )
			{
				return i;
			}
		}
		
		// Unknown type names map to STRING
		return STRING;
	}
	
	ClassDef getClassDef( String className )
	{
		return (ClassDef)classMap.get( new CaseIgnoreStringKey( className ) );
	}
	
	/**
	 * Returns null when either the class or the attribute is unknown; both names are matched
	 * ignoring case.
	 */
	AttrDef getAttrDef( String className, String attrName )
	{
		ClassDef classDef = getClassDef( className );
		if ( classDef == null )
		{
			return null;
		}
		
		return(AttrDef)classDef.attrMap.get( new CaseIgnoreStringKey( attrName ) );
	}
	
	/**
	 * Returns the schema's own array rather than a copy, or null when no delimiters were
	 * configured.
	 */
	char[] getDNDelims()
	{
		return dnDelims;
	}
}
