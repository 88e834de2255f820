package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.xpath.NodeSet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * RuleUtil contains a set of static methods used in various places in
 * the VRD code
 */
public class RuleUtil implements RuleConstants
{
	/**
	 * Flags supplied to {@link #getValues} to indicate which values are
	 * desired.
	 */
	public final static int GETVALUES_POSITIVE = 	1;		// positive-match values
	public final static int GETVALUES_NEGATIVE = 	2;		// negative-match values
	public final static int GETVALUES_FIRSTONLY = 	4;	// only the first of the returned values;

	/**
	 * Flags supplied to {@link #findOrCreateModOperation}.
	 */
	static final int FOC_ALLOW_ADD = 1;
	/**
	 * These are distinct bits and can be combined in one mask.
	 */
	static final int FOC_DIRECT_DEST = 2;
	static final int FOC_DIRECT_SRC = 4;
	static final int FOC_PASSWORD = 8;
	static final int FOC_FORCE_CURRENT = 16;
	static final int FOC_FORCE_BEFORE = 32;
	static final int FOC_FORCE_AFTER = 64;

	public static boolean getAttrBoolean(
		Element e,
		String attrName,
		boolean dfl )
	throws
		VRDException
	{
		boolean b;
		// An absent or empty attribute yields dfl. Only the exact lowercase "true" and "false" are
		// accepted; anything else throws.
		String bstr = e.getAttributeNS( null, attrName );
		if (bstr.length() == 0)
			b = dfl;
		else if (bstr.equals( "true" ))
			b = true;
		else if (bstr.equals( "false" ))
			b = false;
		else
			throw new VRDException( Errors.E_INVALID_ATTR_VALUE, getNodeLocation( e ), bstr, attrName, e. getNodeName( ) );
		return b;
	}

	public static String getAttrString(
		Element e,
		String attrName,
		String dfl )
	throws
		VRDException
	{
		// DOM returns "" for a missing attribute, so an empty value is treated as absent. Passing
		// a null default makes the attribute mandatory.
		String s = e.getAttributeNS( null, attrName );
		if (s.length() == 0)
		{
			if (dfl == null)
				throw new VRDException( Errors.E_MISSING_ATTR_VALUE, getNodeLocation( e ), attrName, e. getNodeName( ) );
			s = dfl;
		}
		return s;
	}

	/**
	 * Get the value of an (optional) integer attribute
	 *
	 * @param e			Element whose attribute we want.
	 * @param attrName	Name of the attribute for which we want the value.
	 * @param dfl		Default value for the attribute if it is not present.
	 *
	 * @return		   The value of the attribute.
	 *
	 * @throws		   VRDException
	 */
	public static int getAttrInt(
		Element e,
		String attrName,
		int dfl )
	throws
		VRDException
	{
		return getAttrInt( e, attrName, dfl, false, Integer. MIN_VALUE, Integer. MAX_VALUE );
	}

	/**
	 * Get the value of an integer attribute which must lie between min and max
	 *
	 * @param strict	true  => a missing attribute is an error
	 * @param min		Minimum legal value
	 * @param max		Maximum legal value
	 */
	public static int getAttrInt(
		Element e,
		String attrName,
		int dfl,
		boolean strict,
		int min,
		int max )
	throws
		VRDException
	{
		String s = null;
		try
		{
			s = e.getAttributeNS( null, attrName );
			int num;
			if (s.length() == 0)
			{
				// This VRDException is not caught below, so a missing strict attribute reports
				// 9122, not 9128.
				if (strict)
					throw new VRDException( Errors.E_MISSING_ATTR_VALUE, getNodeLocation( e ), attrName, e. getNodeName( ) );
				num = dfl;
			}
			else
			{
				num = Integer. parseInt( s );
				// An out-of-range number is turned into a NumberFormatException, so it is reported
				// with the same error as unparsable text. The default value is not range-checked.
				if (num < min || num > max)
					throw new NumberFormatException( );
			}
			return num;
		}
		catch (NumberFormatException nfe)
		{
			throw new VRDException( Errors.E_INVALID_ATTR_VALUE, getNodeLocation( e ), s, attrName, e. getNodeName( ) );
		}
	}

	/**
	 * Get the value of an attribute which takes one of a fixed set
	 * of string values.  The attribute is mandatory if dfl is -1.
	 *
	 * @param e			Element whose attribute we want.
	 * @param attrName	Name of the attribute to be validated
	 * @param dfl		Index returned if the attribute is absent, or -1.
	 * @param table		Vector of possible values.
	 *
	 * @return			The index of the actual value in the table,
	 * 					which can be used to index a table of corresponding
	 * 					values.
	 *
	 * @throws			VRDException	the value is not in the table
	 */
	public static int getAttrIndex(
		Element e,
		String attrName,
		int dfl,
		String[ ] table )
	throws
		VRDException
	{
		String s = e.getAttributeNS( null, attrName );
		int idx;
		if (s.length() == 0)
		{
			if (dfl == -1)
				throw new VRDException( Errors.E_MISSING_ATTR_VALUE, getNodeLocation( e ), attrName, e. getNodeName( ) );
			idx = dfl;
		}
		else
		{
			// The search is linear and case-sensitive. The default index is returned without
			// checking it against the table length.
			for (idx = 0; idx < table. length && ! s. equals( table[ idx ] ); idx++)
				;
			if (idx == table. length)
				throw new VRDException( Errors.E_INVALID_ATTR_VALUE, getNodeLocation( e ), s, attrName, e. getNodeName( ) );
		}
		return idx;
	}

	/**
	 * Method getSrcDN extracts the value of the src-dn attribute (or of the
	 * qualified-src-dn attribute, when the destination delimiters are qualified
	 * and the source delimiters are not) from the supplied Element, and returns it
	 * as an XdsDN, using the source delimiters of the static context.
	 *
	 * @param e		   Element from which to extract the dn.
	 * @param sc	   static context supplying the delimiters.
	 *
	 * @return		   XdsDN constructed from the attribute value.
	 *
	 * @throws		   VRDException	the attribute is absent and can't be looked up
	 */
	public static XdsDN getSrcDN( Element e, RuleStaticContext sc )
	throws
		VRDException
	{
		String dn;
		String dnName = "src-dn";
		if ((sc. destDelims[ 0 ] == '1') && (sc. srcDelims[ 0 ] != '1'))
			dnName = "qualified-src-dn";
		dn = e.getAttributeNS( null, dnName );
		if (dn. length( ) == 0)
		{
			// It is not an error not to have qualified-src-dn if we're going to
			// be getting the instance from NDS, and we're doing that at the
			// central server. In that case we look up the source entry to get
			// the qualified src DN.
			boolean ok = false;
			// The == comparison works because dnName only ever holds one of the two string
			// literals assigned above. It must stay a literal if this test is to keep matching.
			if (sc. fromNDS && (dnName == "qualified-src-dn") && !DirXML.isExternal())
			{
				Entry entryRef = XdsUtil.getSrcEntry( e );
				if (entryRef != null)
				{
					try
					{
						JCContext jctx = MiscDS. createLocalContext( );
						try
						{
							entryRef.goTo( jctx );
							jctx.setBaseDN( null, "10.\\+=*'" );
							JCEntryInfo entryInfo = JClient. getEntryInfo( jctx, 8192 );
							dn = jctx. standardizeDN( entryInfo. getEntryDN( ). toString( ), null );
						} finally
						{
							// The local context is freed in finally, so it is released whether or
							// not the lookup succeeds.
							jctx. free( );
						}
						// ok is set only after the lookup succeeds and the context has been freed.
						// Any Throwable from the lookup is swallowed and leaves ok false, so the
						// missing-attribute error below is thrown instead.
						ok = true;
					}
					catch (Throwable t)
					{
					}
				}
			}
			if (!ok)
				throw new VRDException( Errors.E_MISSING_ATTR_VALUE, getNodeLocation( e ), dnName, e. getNodeName( ) );
		}
		XdsDN srcDN = new XdsDN( dn, sc. srcDelims );

		// If we got the qualified-src-dn, then the src-dn should be a
		// truncation of it, if it's there.  Repair it if necessary.
		if (dnName == "qualified-src-dn")
		{
			// An absent src-dn gives an empty DN here. Its tree name is copied only when src-dn
			// has one and the qualified DN does not.
			XdsDN trunc = new XdsDN( e.getAttributeNS( null, "src-dn" ), sc. srcDelims );
			if (trunc. hasTreeName( ) && !srcDN. hasTreeName( ))
				srcDN. copyTreeName( trunc );
		}

		return srcDN;
	}

	/**
	 * Method getNamespaceDecl extracts the value of a namespace declaration.
	 *
	 * @param e		Element that contains the declaration, in one of its attributes.
	 * @param ns	namespace prefix for which we want the declaration.
	 *
	 * @return		String containing the declaration.
	 *
	 * @throws	VRDException	no such prefix is declared.
	 */
	public static String getNamespaceDecl( Element e, String ns )
	throws
		VRDException
	{
		String attrName = "xmlns:" + ns;
		// The declaration is read by its qualified name, with getAttribute rather than
		// getAttributeNS.
		String decl = e.getAttribute( attrName );
		if (decl. length( ) == 0)
			throw new VRDException( Errors.E_MISSING_ATTR_VALUE, getNodeLocation( e ), attrName, e. getNodeName( ) );

		return decl;
	}

	/**
	 * Method getNamespaceDecls returns a Map containing Mappings from namespace prefix
	 * (without the xmlns: part) to namespace URI, for each namespace prefix declared
	 * in the supplied Element.
	 *
	 * @param e		Element from whose attributes the namespace prefixes should be extracted.
	 *
	 * @return		the Map.
	 */
	public static Map getNamespaceDecls( Element e )
	{
		TreeMap map = new TreeMap( );
		NamedNodeMap attrs = e.getAttributes( );
		for (int i = 0; i < attrs. getLength( ); i++)
		{
			Node attr = attrs. item( i );
			String name = attr. getNodeName( );
			// Only prefixed declarations are collected; substring(6) removes "xmlns:". A default
			// "xmlns" declaration is ignored. The TreeMap keeps prefixes sorted.
			if (name.startsWith( "xmlns:" ))
				map.put( name.substring( 6 ), attr. getNodeValue( ) );
		}
		return map;
	}

	/**
	 * Get all the values of a given attribute in a given
	 * operation.
	 * <p>
	 * We return an Element[] rather than an NodeList because the
	 * returned value my not all occur as siblings in the supplied
	 * elemetn, because they might be part of an attrbute declaration
	 * or a modify-attr.</p>
	 * @param	operation	the operation element to search
	 * @param	attrName	name of the attribute
	 * @param 	flags		bit mask governing which values we want:
	 * 							GETVALUES_POSITIVE => positive match values (values of add and instance, add-value values for modify)
	 * 							GETVALUES_NEGATIVE => negative-match values (only for modify - remove-value and remove-all values)
	 * 							GETVALUES_FIRSTONLY => only return the first value in document order.
	 * @return	an Element[] containing all the requested values.  If there
	 * 			are no such values, we return null.
	 */
	public static Element[ ] getValues( Element operation, String attrName, int flags )
	{
		// To avoid possible ambiguity between attribute with the same local name but
		// different namespace URIs, we insist that the nodes we're looking at are in
		// null namespace.
		if (operation. getNamespaceURI( ) != null)
			return null;
		if ((flags & (GETVALUES_POSITIVE | GETVALUES_NEGATIVE)) == 0)
			return null;

		// We only handle operation=add, instance, and modify (no operation or
		// operation=delete)
		ArrayList values = null;
		// In FIRSTONLY mode values stays null. Every add below is preceded by a FIRSTONLY check
		// that returns early, so values.add is never reached with null.
		if ((flags & GETVALUES_FIRSTONLY) == 0)
			values = new ArrayList( );
		String operationName = operation. getLocalName( );
		String valueName;
		if (operationName.equals( "add" ) || operationName.equals( "instance" ))
		{
			// Operation is add or instance
			if ((flags & GETVALUES_POSITIVE) == 0)
				return null;
			valueName = operationName.equals( "add" ) ? "add-attr" : "attr";
			for (Node attrDecl = operation. getFirstChild( ); attrDecl != null; attrDecl = attrDecl. getNextSibling( ))
			{
				boolean ourAttr =
					attrDecl. getNodeType( ) == Node. ELEMENT_NODE
						&& attrDecl.getNamespaceURI( ) == null
						&& valueName. equals( attrDecl. getLocalName( ) )
						&& attrName.equalsIgnoreCase( ((Element) attrDecl). getAttributeNS( null, "attr-name" ) );
				if (!ourAttr)
					continue;
				for (Node valueElement = attrDecl.getFirstChild( ); valueElement != null; valueElement = valueElement. getNextSibling( ))
				{
					if ((valueElement. getNodeType( ) == Node. ELEMENT_NODE)
						&& (valueElement.getNamespaceURI( ) == null)
						&& "value". equals(
							valueElement.getLocalName( ) ))
					{
						if ((flags & GETVALUES_FIRSTONLY) != 0)
							return new Element[] { (Element)valueElement } ;
						values.add( valueElement );
					}
				}
			}
		}
		else if (operationName.equals( "modify" ))
		{
			// Operation is modify
			for (Node modNode = operation. getFirstChild( ); modNode != null; modNode = modNode. getNextSibling( ))
			{
				if (!((modNode. getNodeType( ) == Node. ELEMENT_NODE)
					&& (modNode.getNamespaceURI( ) == null)
					&& "modify-attr". equals(
						modNode.getLocalName( ) )))
					continue;
				// Attribute names are matched case-insensitively here and in the add/instance
				// branch. findValue and addValue compare them exactly.
				if (!attrName.equalsIgnoreCase( ((Element) modNode ). getAttributeNS( null, "attr-name" ) ))
					continue;
				for (Node valueElement = modNode.getFirstChild( ); valueElement != null; valueElement = valueElement. getNextSibling( ))
				{
					boolean isPositive =
						(valueElement. getNodeType( ) == Node. ELEMENT_NODE) &&
						(valueElement. getNamespaceURI( ) == null) &&
						(
							"add-value". equals(valueElement. getLocalName( )) &&
							(flags & GETVALUES_POSITIVE) != 0
						);
					boolean isNegative =
						(valueElement. getNodeType( ) == Node. ELEMENT_NODE) &&
						(valueElement. getNamespaceURI( ) == null) &&
						(
							"remove-value". equals(valueElement. getLocalName( )) &&
							(flags & GETVALUES_NEGATIVE) != 0
						);
					boolean isRemoveAll =
						(valueElement. getNodeType( ) == Node. ELEMENT_NODE) &&
						(valueElement. getNamespaceURI( ) == null) &&
						(
							"remove-all-values". equals(valueElement. getLocalName( )) &&
							(flags & GETVALUES_NEGATIVE) != 0
						);
					if (!(isPositive || isNegative || isRemoveAll))
						continue;
					// In FIRSTONLY mode, remove-all-values wins as soon as it is reached, even if
					// a later add-value exists. The element returned here is owned by the
					// operation's document but is not attached to it.
					if (isRemoveAll && ((flags & GETVALUES_FIRSTONLY) != 0))
					{
						// Tricky case.  The operation removes all existing values but doesn't specify
						// a value.  Return an array holding a single empty value element.
						return new Element[] { valueElement.getOwnerDocument( ).createElementNS( null, "value") };
					}
					for (Node value = valueElement. getFirstChild( ); value != null; value = value.getNextSibling( ))
					{
						if ((value. getNodeType( ) == Node. ELEMENT_NODE) &&
							(value.getNamespaceURI( ) == null) &&
							("value".equals(value.getLocalName( )))
						   )
						{
							if ((flags & GETVALUES_FIRSTONLY) != 0)
								return new Element[] { (Element)value };
							values.add( value );
						}
					}
				}
			}
		}

		// No matching values gives null, never an empty array. Operations other than add, instance
		// and modify also end up here.
		if ((values == null) || (values. size( ) == 0))
			return null;
		return (Element[]) values. toArray( new Element[ values. size( ) ] );
	}

	/**
	 * Retrieve the instance from the source application which corresponds to the
	 * object of an operation.  The query uses the src-dn and src-entry-id of the
	 * operation and, where needed, its association.  Results are cached.
	 *
	 * @param	operation	the operation whose object is wanted
	 * @param	attrName	name of the attribute to read
	 * @param	sc			static context
	 * @param	dc			dynamic context
	 * @param	proc		policy holding the prefetch data
	 * @return	the instance retrieved, or null if it can't be retrieved
	 */
	public static Element getSrcInstance( Element operation, String attrName, RuleStaticContext sc, RuleDynamicContext dc, DirXMLScriptProcessor proc )
	throws
		VRDException
	{
		Element instance = null;
		String[ ] attrNames = new String[ ] { attrName };
		Element srcQueryDoc = NdsDtd. createDoc( "input" );
		Document doc = srcQueryDoc.getOwnerDocument( );
		Element query = doc. createElementNS( null, "query" );
		srcQueryDoc. appendChild( query );
		query. setAttributeNS( null, "scope", "entry" );
		XdsUtil. copyAttributeNS( operation, null, "class-name", query );

		// The operation's src-dn travels in the query as dest-dn, and src-entry-id as
		// dest-entry-id. The DN cache is consulted before the entry id or association is tried.
		boolean gotOne = XdsUtil. copyAttributeNS( operation, null, "src-dn", query, null, "dest-dn" );
		if (gotOne)
		{
			instance = dc. srcQueryCache. getByDN( operation.getAttributeNS( null, "src-dn" ), attrNames );
			if (instance != null)
				return instance;
		}

		gotOne |= XdsUtil. copyAttributeNS( operation, null, "src-entry-id", query, null, "dest-entry-id" );
		// The association is added when the source is not NDS, or when neither a DN nor an entry
		// id was copied. An empty association counts as none.
		if (!sc. fromNDS || !gotOne)
		{
			// The association is used when the source isn't NDS, or when
			// neither a DN nor an entry id was found.
			String association = XdsUtil. getAssociationValue( operation );
			if ((association != null) && (association. length( ) != 0))
			{
				instance = dc. srcQueryCache. getByAssociation( association, attrNames );
				if (instance != null)
					return instance;
				Element assocElem = doc. createElementNS( null, "association" );
				query.appendChild( assocElem );
				XdsUtil. setNodeText( assocElem, association );
				gotOne = true;
			}
		}
		if (!gotOne)
			return null;

		// Create a src-query using the src-dn/dest-entry-id in the operation,
		// and run the source query processor.
		String className = operation. getAttributeNS( null, "class-name" );
		// attrNames is replaced by the prefetch list. The query then reads all of those
		// attributes, and the cache entry added below is registered under all of them.
		attrNames = calcPreFetch( className, attrName, proc.srcQueryPrefetch );

		for (int i = 0; i < attrNames. length; i++)
		{
			Element readAttr = doc.createElementNS( null, "read-attr");
			query. appendChild( readAttr );
			readAttr.setAttributeNS( null, "attr-name", attrNames[ i ]);
		}

		Document result = dc.srcQueryProcessor. query( doc );
		if (result == null)
			return null;
		instance = XdsUtil. getFirstElementByTagNameNS( result, null, "instance" );
		if (instance != null)
			dc. srcQueryCache. add( instance, attrNames );
		return instance;
	}

	/**
	 * Retrieve the instance from the destination application which corresponds
	 * to the object of an operation.  The query uses the dest-dn and dest-entry-id
	 * of the operation and, where needed, its association.  Results are cached.
	 *
	 * @param	operation	the operation whose object is wanted
	 * @param	attrName	name of the attribute to read
	 * @param	sc			static context
	 * @param	dc			dynamic context
	 * @param	proc		policy holding the prefetch data
	 * @return	the instance retrieved, or null if it can't be retrieved
	 */
	public static Element getDestInstance( Element operation, String attrName, RuleStaticContext sc, RuleDynamicContext dc, DirXMLScriptProcessor proc )
	throws
		VRDException
	{
		Element instance = null;
		String[ ] attrNames = new String[ ] { attrName };
		Element destQueryDoc = NdsDtd. createDoc( "input" );
		Document doc = destQueryDoc.getOwnerDocument( );
		Element query = doc. createElementNS( null, "query" );
		destQueryDoc. appendChild( query );
		query. setAttributeNS( null, "scope", "entry" );
		XdsUtil. copyAttributeNS( operation, null, "class-name", query );

		boolean gotOne = XdsUtil. copyAttributeNS( operation, null, "dest-dn", query );
		if (gotOne)
		{
			instance = dc. destQueryCache. getByDN( operation.getAttributeNS( null, "dest-dn" ), attrNames );
			if (instance != null)
				return instance;
		}

		gotOne |= XdsUtil. copyAttributeNS( operation, null, "dest-entry-id", query );
		// This test is the reverse of the one in getSrcInstance. The destination query uses the
		// association when the source is NDS, or when nothing else identifies the object.
		if (sc. fromNDS || !gotOne)
		{
			// The association is used when the source is NDS, or when
			// neither a DN nor an entry id was found.
			String association = XdsUtil. getAssociationValue( operation );
			if ((association != null) && (association. length( ) != 0))
			{
				instance = dc. destQueryCache. getByAssociation( association, attrNames );
				if (instance != null)
					return instance;
				Element assocElem = doc. createElementNS( null, "association" );
				query. appendChild( assocElem );
				XdsUtil. setNodeText( assocElem, association );
				gotOne = true;
			}
		}
		if (!gotOne)
			return null;

		// Create a dest-query using the dest-dn/dest-entry-id in the operation,
		// and run the destination query processor.
		String className = operation. getAttributeNS( null, "class-name" );
		attrNames = calcPreFetch( className, attrName, proc.destQueryPrefetch );

		for (int i = 0; i < attrNames. length; i++)
		{
			Element readAttr = doc.createElementNS( null, "read-attr");
			query. appendChild( readAttr );
			readAttr.setAttributeNS( null, "attr-name", attrNames[ i ]);
		}

		Document result = dc.destQueryProcessor. query( doc );
		if (result == null)
			return null;
		instance = XdsUtil. getFirstElementByTagNameNS( result, null, "instance" );
		if (instance != null)
			dc. destQueryCache. add( instance, attrNames );
		return instance;
	}
	
	public static String[ ] calcPreFetch( String className, String attrName, Map prefetchData )
	{
		// With an empty class name nothing is recorded, and only the requested attribute is read.
		if (className. length( ) != 0)
		{
			// This call changes the shared prefetch map. The first request for an attribute of a
			// class returns just that attribute and records it. A later request for an attribute
			// already recorded returns everything recorded. Example: "CN" gives [CN] and records
			// {CN}. "Surname" then gives [Surname] and records {CN, Surname}. "cn" then matches
			// case-insensitively and gives [CN, Surname].
			Set attrSet = (Set)prefetchData. get( className );
			if (attrSet == null)
			{
				// No prefetch config for this class, so don't pre-fetch anything.
				attrSet = new TreeSet( StringUtil.getCaseIgnoreComparator( ) );
				prefetchData. put( className, attrSet );
			}
			else if (attrSet.contains( attrName ))
				return (String[]) attrSet. toArray( new String[ attrSet.size( ) ] );
			// Remember the attribute for later prefetches.
			attrSet. add( attrName );
		}
		return new String[ ] { attrName };
	}

	/**
	 * Find an occurrence of a value of the given attribute in the
	 * given operation.
	 *
	 * <p>If there is no such value in that node, we return null.</p>
	 *
	 * @param operation	the operation to search
	 * @param attrName	attribute name to be searched for
	 * @param valueElt	the xds:value element with the value
	 * @return the matching value element, or null if there is none.
	 */
	public static Element findValue( Element operation, String attrName, Element valueElt )
	{
		for (Node attrElt = operation. getFirstChild( ); attrElt != null; attrElt = attrElt. getNextSibling( ))
		{
			// Unlike getValues, this match ignores namespaces and the element name, and it
			// compares attr-name case-sensitively. A value element is recognised by its qualified
			// name "value".
			if ((attrElt. getNodeType( ) == Node. ELEMENT_NODE) &&
			    attrName.equals(((Element) attrElt ). getAttributeNS( null, "attr-name" ) ))
			{
				for (Node x = attrElt. getFirstChild( ); x != null; x = x. getNextSibling( ))
				{
					if ((x. getNodeType( ) == Node. ELEMENT_NODE) &&
					((Element) x ). getNodeName( ).equals("value"))
					{
						if (valuesEqual( valueElt, (Element) x ))
						{
							return (Element) x;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Add an attribute value for a given attribute.  Returns false
	 * if the value was not added.
	 *
	 * @param operation	the operation to search
	 * @param attrName	attribute name to be searched for
	 * @param addValue	the value to add (as an xds:value)
	 * @param always	if false, the value is only added when the attribute has
	 * 					no value yet; if true, it is added unless an equal value
	 * 					is already present.
	 * @param sc		static context
	 * @return false	if the value was not added.
	 *
	 */
	public static boolean addValue( Element operation, String attrName, Element addValue, boolean always, RuleStaticContext sc )
	{
		// Search for an attribute with the right @attr-name, and a value with the right
		// contents.
		Element lastAttr = null;
		for (Node attr = operation. getFirstChild( ); attr != null; attr = attr. getNextSibling( ))
		{
			if ((attr. getNodeType( ) == Node. ELEMENT_NODE) &&
				(( (Element) attr). getAttributeNS( null, "attr-name" ).equals( attrName )))
			{
				lastAttr = (Element) attr;
				// lastAttr ends as the last element with this attr-name. A new value is appended
				// there, not to an earlier attribute element of the same name.
				for (Node value = attr. getFirstChild( ); value != null; value = value. getNextSibling( ))
				{
					if ((value. getNodeType( ) == Node. ELEMENT_NODE) &&
							(( (Element) value ). getNodeName( ).equals( "value" )))
					{
						// The attribute already has a value.
						if (!always)
						{
							// Not in "always" mode, so the value is not needed.
							if (sc. tracer. getLevel( ) >= 3 )
								sc. tracer. trace( 3, "rct_skipping_value_not_needed", messageSource, attrName, makeTraceValue( addValue ) );
							return false;
						}
						else if (valuesEqual( addValue, (Element) value ))
						{
							// The value is already present.
							if (sc. tracer. getLevel( ) >= 3 )
								sc. tracer. trace( "rct_skipping_value_dup", messageSource, attrName, makeTraceValue( addValue ) );
							return false;
						}
					}
				}
			}
		}

		// the attribute isn't in the operation yet at all, so add it
		if (lastAttr == null)
		{
			if (sc. tracer. getLevel( ) >= 3 )
				sc. tracer. trace( "rct_adding_value", messageSource, attrName, makeTraceValue( addValue ) );
			Document doc = operation. getOwnerDocument( );
			String attrElementName;
			// The element name follows the operation's qualified name: add gives add-attr, query
			// gives search-attr, and anything else gives attr.
			if (operation. getNodeName( ).equals( "add" ))
			{
				attrElementName = "add-attr";
			}
			else if (operation. getNodeName( ).equals( "query" ))
			{
				attrElementName = "search-attr";
			}
			else
			{
				attrElementName = "attr";
			}

			lastAttr = doc. createElementNS( null, attrElementName );
			lastAttr. setAttributeNS( null, "attr-name", attrName );
			addAttr( operation, lastAttr );
		}

		lastAttr.appendChild( addValue );

		return true;
	}

	/**
	 * add the given <attr> or <modify-attr> child element to the element,
	 * without violating the document structure.
	 *
	 * @param operation	the parent element for the new attr-definition
	 * @param attrElement the new <add-attr> or <attr> of <modify-attr>
	 */
	public static void addAttr( Element operation, Element attrElement)
	{
		// Insert before any password element, and keep operation-data last.
		Element securityCredentials = XdsUtil.getFirstChildElementByTagNameNS( operation, null, "password" );
		// When there is no password child, insertBefore with null appends at the end. The loop
		// then moves every operation-data child to the end, keeping their order, so operation-data
		// stays last.
		operation.insertBefore( attrElement, securityCredentials );

		Element[] opDatas = XdsUtil.getChildElementsByTagNameNS( operation, null, "operation-data" );
		for ( int ix = 0; ix < opDatas.length; ix++ )
		{
			operation.removeChild( opDatas[ix] );
			operation.appendChild( opDatas[ix] );
		}
	} //addAttr

	/**
	 * check if two values are equal
	 *
	 * @param value1	one of the values
	 * @param value2	the other
	 * @return true if both have the same text, or the same named components with the same text
	 */
	public static boolean valuesEqual( Element value1, Element value2 )
	{
		// If it's structured, the values are presumed to be a set of <component>
		// elements, matched by name in any order.
		Element[] components1 = XdsUtil. getChildElementsByTagNameNS( value1, null, "component" );
		Element[] components2 = XdsUtil. getChildElementsByTagNameNS( value2, null, "component" );
		// A structured value and a simple value differ in component count (n against 0), so they
		// never compare equal. Component order does not matter: {a=1, b=2} equals {b=2, a=1}.
		if (components1. length != components2. length)
			return false;	// structured of different types
		if (components1. length != 0)
		{
			int ncomps = components1. length;
			for (int i1 = 0; i1 < ncomps; i1++)
			{
				String name = components1[ i1 ].getAttributeNS( null, "name" );
				int i2;
				for (i2 = 0; i2 < ncomps; i2++)
				{
					if ((components2[ i2 ] != null) && name.equals( components2[ i2 ].getAttributeNS( null, "name" ) ))
						break;
				}
				if (i2 >= ncomps)
					// not found.
					return false;
				if (!XdsUtil.getNodeText( components1[ i1 ] ).equals( XdsUtil.getNodeText( components2[ i2 ] ) ))
					return false;
				// Clearing a matched slot stops one component from satisfying two components of
				// the same name. Example: {a=1, a=2} against {a=2, a=1} fails, because the first
				// "a" pairs with the first "a" and their texts differ.
				components2[ i2 ] = null;	// don't find the same component twice
			}
			return true;	// they have the same components, and therefore are the
							// same type (as we assume that they're well-formed)
		}
		else
		{
			// A simple value.  We only care about the text.
			return XdsUtil.getNodeText( value1 ).equals( XdsUtil.getNodeText( value2 ) );
		}
	}

	/**
	 * get a string naming the location at which the given element was found in
	 * the original source
	 *
	 * @param e	the element which the returned string describes
	 * @return	location of the element
	 */
	public static String getNodeLocation( Node e )
	{
		String location = "";
		// Non-NodeImpl nodes give "". A line number is appended only when there is a base URI and
		// the line is positive, as in "base:42".
		if (e instanceof NodeImpl)
		{
			location = ((NodeImpl)e).getBaseURI( );
			if ((location != null) && location. length( ) > 0)
			{
				int lineNumber = ((NodeImpl)e).getLineNumber( );
				if (lineNumber > 0)
					location = location + ":" + lineNumber;
			}
		}
		return location;
	} //getNodelocation

	/**
	 * get the URL of a node.
	 *
	 * @param e	the node
	 * @return	the URL, or null if there isn't one.
	 */
	public static URL getNodeURL( Node e )
	{
		URL url = null;
		if (e instanceof NodeImpl)
		{
			String baseUriString = ((NodeImpl)e).getBaseURI( );
			if (baseUriString != null)
			{
				try
				{
					// A malformed base URI yields null rather than an exception.
					url = new URL( baseUriString );
				}
				catch (MalformedURLException and )
				{
				}
			}
		}
		return url;
	} //getNodeURL

	/**
	 * get the DN of the input document containing a node.
	 *
	 * @param node	the node
	 * @return	the DN, or null if the node has no URL or no DN can be
	 * 			taken from its URL
	 */
	public static String getNodeDN( Node node )
	{
		String dn = null;
		URL url = getNodeURL( node );
		if (url == null)
			return null;
		try
		{
			// A URL from which no DN can be taken yields null.
			dn = NDSURLConnection. getDNFromURL( url );
		}
		catch (MalformedURLException mue)
		{
		}
		return dn;
	}

	/**
	 * make a String containing the value of a token
	 */
	public static String makeTraceValue( Element value )
	{
		// Structured values are shown as their components joined by '#'.
		Element[] comps = XdsUtil.getChildElementsByTagNameNS( value, null, "component" );
		// Structured values are joined in document order. Components "a" and "b" give "a#b".
		if (comps.length > 0)
		{
			StringBuffer v = new StringBuffer();
			for (int i = 0; i < comps.length; ++i)
			{
				if (i > 0) v.append( "#" );
				v.append( XdsUtil.getNodeText( comps[i] ) );
			}
			return v.toString();
		}
		else
			return XdsUtil.getNodeText( value );
	}

	/**
	 * get the values of (entitlement name)
	 *
	 * Further, we wish to return only the values of granted entitlements, or of revoked
	 * ones, as specified by bits in mask.
	 *
	 * @return an array of XDS Elements, as follows:
	 * 			<entitlement-impl state="0||1" name="entitlement-name"> interesting-params </entitlement-impl>
	 */
	public static Element[] getEntitlementValues( RuleDynamicContext rdc, Element operation, Element[] entValues, XdsDN targetDrv, int mask )
	{
		ArrayList result = new ArrayList( entValues.length );
		// The label lets a failing component check skip the whole value, not just that component.
		// Only values with exactly three components are considered.
		entlevals:
			for (int ev = 0; ev < entValues.length; ++ev)
			{
				try
				{
					Element aValue = entValues[ ev ];
					Element[] tokenValue = XdsUtil. getChildElementsByTagNameNS( aValue, null, "component" );
					// The components are the volume (entitlement DN), the nameSpace (state)
					// and the path.xml (src, param and id).
					String id = null;
					String src = null;
					int state = 0;
					String param = null;

					if (tokenValue. length == 3)
					{
						for (int vix = 0; vix < 3; ++vix)
						{
							String component = tokenValue[ vix ].getAttributeNS( null, "name" );
							if (component.equals( "volume" ))
							{
								// The volume component must name the entitlement we want.
								XdsDN sourceDriver = new XdsDN(XdsUtil. getNodeText( tokenValue[ vix ] ), NdsConstants. SLASH_DELIMS_ARRAY );
								if (!targetDrv. equals( sourceDriver ))
									continue entlevals;
							}
							else if (component.equals( "nameSpace" ))
							{
								// Low bit of the nameSpace: 0 => revoked, or 1 => granted.
								state = Integer. parseInt( XdsUtil. getNodeText( tokenValue[ vix ] ) ) & 1;
								boolean isGranted = (state == 1);
								if (
										!(((mask & GETVALUES_POSITIVE) != 0 && isGranted)
												|| ((mask & GETVALUES_NEGATIVE) != 0 && !isGranted))
								)
								{
									// Not the kind of value we were looking for.
									continue entlevals;
								}
							}
							else if (component.equals( "path.xml" ))
							{
								Element localName = XdsUtil. getFirstElementByTagNameNS( tokenValue[ vix ], null, "src" );
								if (localName != null)
									src = XdsUtil.getNodeText(localName);
								localName = XdsUtil. getFirstElementByTagNameNS( tokenValue[ vix ], null, "param" );
								if (localName != null)
									param = XdsUtil.getNodeText(localName);
								localName = XdsUtil. getFirstElementByTagNameNS( tokenValue[ vix ], null, "id" );
								if (localName != null)
									id = XdsUtil.getNodeText(localName);
							}
							else
								// unexpected tokenValue component
								continue entlevals;
						}
						// We've got all that we want from this token value.
						Element entElement = createSandboxElement(rdc, null, "entitlement-impl" );
						entElement.setAttributeNS( null, "state", String. valueOf( state ) );
						// The entitlement name is the last component of targetDrv.
						entElement.setAttributeNS( null, "name", targetDrv. getComponent( -1 ).getValue( ) );
						XdsUtil. copyAttributeNS( operation, null, "src-dn", entElement );
						XdsUtil. copyAttributeNS( operation, null, "src-entry-id", entElement );

						if (id != null)
							entElement.setAttributeNS( null, "id", id);
						if (src != null)
							entElement.setAttributeNS( null, "src", src);
						if (param != null)
							XdsUtil. setNodeText( entElement, param);

						result. add( entElement );

						// This break leaves the outer loop, because the component loop has already
						// ended.
						if ((mask & GETVALUES_FIRSTONLY) != 0)
							break;
					}
				}
				catch (NumberFormatException nfee)
				{
					// Bad state value.  Ignore this value.
					continue;
				}
			}
		if (result. size( ) == 0)
			return null;
		result.trimToSize( );
		return (Element[]) result.toArray( new Element[ result.size( ) ] );
	}

	/**
	 * generate an XdsDN representation of the DN of an
	 * entitlement.
	 *
	 * @param sc	the RuleStaticContext
	 * @param name	the entitlement name
	 * @return		the DN
	 */
	public static XdsDN buildEntitlementDN( RuleStaticContext sc, String name )
	{
		String driverDN = sc. gcvDefs. getValue( "dirxml.auto.driverdn" ).getValue( );
		// The quoted name is appended to the driver DN with a backslash separator, making the
		// entitlement one level below the driver.
		driverDN = driverDN + '\\' +  XdsDN.quote(name,NdsConstants.SLASH_DELIMS_ARRAY);
		return new XdsDN(driverDN,NdsConstants.SLASH_DELIMS_ARRAY);
	}

	/**
	 * copy entitlement mark from the document to the operation above the element we're creating
	 * for rule processing.
	 *
	 * <p>If there are entitlements in the supplied dynamic conext, then the operation-data of
	 * the supplied target will have at its end all of the <entitlement-impl> elements in rdc.entitlementSet</p>
	 *
	 * @param rdc	the supplied dynamic context
	 * @param operation	the operation in the sandbox
	 */
	public static void markOperationEntitlements( RuleDynamicContext rdc, Element operation )
	{
		// Trivial test to avoid extra overhead in the common case
		if (rdc.entitlementSet == null)
			return;
		OperationData odn = new OperationData( operation );
		Element opData = odn.getOpData( );
		if (opData == null)
		{
			// A missing operation-data is created and appended as the operation's last child.
			opData = operation. getOwnerDocument( ).createElementNS( null, "operation-data" );
			operation.appendChild( opData );
		}
		Element[] odEnts = XdsUtil. getChildElementsByTagNameNS( opData, null, "entitlement-impl" );
		Comparator nc = DOMUtil.getDeepNodeComparator( );
		// The comparator compares node contents deeply. Imported copies and the elements of
		// rdc.entitlementSet therefore count as duplicates of each other, and each entitlement is
		// added at most once.
		TreeSet dup = new TreeSet( nc );
		for (int i = 0; i < odEnts.length; ++i)
			dup.add( odEnts[ i ] );

		Iterator iter = rdc.entitlementSet.iterator( );
		Document doc = opData.getOwnerDocument( );
		while (iter.hasNext( ))
		{
			Element entElem = (Element) iter.next( );
			if (!dup.contains( entElem ))
			{
				opData.appendChild( doc.importNode( entElem, true) );
				dup.add( entElem );
			}
		}
	}

	/**
	 * copy entitlement mark from the document to the operation above the given Element
	 *
	 * Given an element which is in the sandbox (or the Element's parent is, or its
	 * grandparent is) copy entitlement-impl elements into the operation-data of the operation.
	 *
	 * @param rdc	the supplied dynamic context
	 * @param target	the element
	 */
	public static void markElementEntitlements( RuleDynamicContext rdc, Element target )
	{
		if (rdc.entitlementSet == null)
			return;
		Node sandBox = rdc.sandBox;
		Node p = target;
		// This walks up to the ancestor whose parent is the sandbox. If the target is not under
		// the sandbox, the walk stops at a node without a parent, and nothing is marked.
		while ((p.getParentNode( ) != null) && (p.getParentNode( ) != sandBox))
			p = p.getParentNode( );
		if (p.getParentNode( ) != null)
			markOperationEntitlements( rdc, (Element) p );
	}

	/**
	 * make a guess at the structured type based on the component name.
	 */
	public static int guessStructuredSyntaxFromComponentName( String componentName )
	{
		// The tests run in order and the first match wins, so a name listed in more than one group
		// gets the earlier group's number. Unknown names give 0.
		if (componentName. equalsIgnoreCase( "octet"))
			return 13;
		if (componentName. equalsIgnoreCase( "string"))
			return 6;
		if (componentName. equalsIgnoreCase( "eMailType") ||
			componentName. equalsIgnoreCase( "eMailAddr"))
		{
			return 14;
		}
		if (componentName. equalsIgnoreCase( "faxNumber") ||
			componentName. equalsIgnoreCase( "faxBitCount") ||
			componentName. equalsIgnoreCase( "faxParameters"))
		{
			return 11;
		}
		if (componentName. equalsIgnoreCase( "holdEntryDn") ||
			componentName. equalsIgnoreCase( "holdAmount"))
		{
			return 26;
		}
		if (componentName. equalsIgnoreCase( "netAddrType") ||
			componentName. equalsIgnoreCase( "netAddr"))
		{
			return 12;
		}
		if (componentName. equalsIgnoreCase( "protectedName") ||
			componentName. equalsIgnoreCase( "trustee") ||
			componentName. equalsIgnoreCase( "privileges"))
		{
			return 17;
		}
		if (componentName. equalsIgnoreCase( "nameSpace") ||
			componentName. equalsIgnoreCase( "volume") ||
			componentName. equalsIgnoreCase( "path") ||
			componentName. equalsIgnoreCase( "path.xml"))
		{
			return 15;
		}
		if (componentName. equalsIgnoreCase( "server") ||
			componentName. equalsIgnoreCase( "replicaType") ||
			componentName. equalsIgnoreCase( "replicaNumber") ||
			componentName. equalsIgnoreCase( "count"))
		{
			return 16;
		}
		if (componentName. equalsIgnoreCase( "seconds") ||
			componentName. equalsIgnoreCase( "replicaNumber") ||
			componentName. equalsIgnoreCase( "eventId"))
		{
			return 19;
		}
		if (componentName. equalsIgnoreCase( "dn") ||
			componentName. equalsIgnoreCase( "level") ||
			componentName. equalsIgnoreCase( "interval"))
		{
			return 25;
		}

		return 0;
	}

	/**
	 * Find or create a modify operation which matches the given parameters.
	 *
	 * If there is no matching operation, we create one, either immediately
	 * before this operation or at the end of its parent.  If a matching
	 * operation is found, it is returned.
	 *
	 * Match means that
	 * <ul>
	 * <li> the operation is a modify (or an add, if FOC_ALLOW_ADD is given)</li>
	 * <li> the association matches, if specified</li>
	 * <li> the dest-dn matches, if specified</li>
	 * <li> the class name matches, if specified</li>
	 * </ul>
	 *
	 * @param	operation is the operation we're working on
	 * @param	association	defines the object on which we are operating
	 * @param	destDN or empty, the DN used for the modification is of no interest
	 * @param	className is the current value of the modify's class-name attribute.
	 * @param	modifyMask is a bit mask of FOC_* flags, to tell us where the new
	 * 			modify should be placed.
	 * @return	the matching or new operation, or null if neither association
	 * 			nor destDN is given when a search is needed
	 */
	public static Element findOrCreateModOperation( Element operation, String association, String destDN, String className, int modifyMask )
	{
		Element target = null;
		// Direct operations and FOC_FORCE_AFTER both force placement after the operation, and
		// FOC_FORCE_BEFORE is cleared. As a result, a newly created modify for them is appended at
		// the end of the parent.
		if ((modifyMask & (FOC_DIRECT_DEST | FOC_DIRECT_SRC | FOC_FORCE_AFTER)) != 0)
		{
			// Direct operations always go after this operation.
			modifyMask &= ~FOC_FORCE_BEFORE;
			modifyMask |= FOC_FORCE_AFTER;
		}

		if ((modifyMask & FOC_FORCE_CURRENT) != 0)
		{
			// Use the current operation itself.
			target = operation;
		}
		else
		{
			// Neither argument may be null. Only the search path needs one of them to be
			// non-empty; FOC_FORCE_CURRENT skips this check.
			if ((association. length( ) == 0) && (destDN. length( ) == 0))
				return null;
				
			// Look for an existing modify operation. Search either in the previous
			// commands, or the subsequent ones, depending on the guidance flag
			Node nextop = operation;
			Node previousop = null;	// end of the search range
			// FOC_FORCE_BEFORE searches the siblings from the first one up to, but not including,
			// this operation. FOC_FORCE_AFTER searches from the next sibling to the end. With
			// neither flag, the search starts at the operation itself.
			if ((modifyMask & FOC_FORCE_BEFORE) != 0)
			{
				nextop = operation.getParentNode( ).getFirstChild( );
				previousop = operation;
			}
			else if ((modifyMask & FOC_FORCE_AFTER) != 0)
				nextop = operation.getNextSibling( );
			// The loop keeps overwriting target, so it ends as the last element in the range whose
			// direct attribute fits. Only that one candidate is checked below; an earlier sibling
			// that would match is never used.
			for (; nextop != null && nextop != previousop; nextop = nextop.getNextSibling( ))
			{
				if (nextop. getNodeType( ) == Node. ELEMENT_NODE)
				{
					String direct = ((Element) nextop ). getAttributeNS( null, "direct" );
					if (
						(
							((modifyMask & FOC_DIRECT_DEST) != 0) && direct.equals("dest")
						)
						||
						(
							((modifyMask & FOC_DIRECT_SRC) != 0) && direct.equals("src")
						)
						||
						(
							((modifyMask & (FOC_DIRECT_DEST | FOC_DIRECT_SRC)) == 0)
								&& (direct.length( ) == 0)
						)
					)
					{
						target = (Element) nextop;
					}
				}
		    }
		}
		// With FOC_PASSWORD an existing modify never matches. Only an add, and only with
		// FOC_ALLOW_ADD, can be reused. Otherwise a new modify-password is created. Empty
		// association, destDN or className act as wildcards.
		if ((target == null) ||
			(target. getNamespaceURI( ) != null) ||
			!((((modifyMask & FOC_PASSWORD) == 0) && target.getLocalName( ).equals( "modify" )) || (((modifyMask & FOC_ALLOW_ADD) != 0) && target.getLocalName( ).equals( "add" ))) ||
			// A match on direct has already been done, so no need to test that.
			!(association. length( ) == 0 || association. equals( XdsUtil. getAssociationValue( target ) )) ||
			!(destDN. length( ) == 0 || destDN. equals( target. getAttributeNS( null, "dest-dn" ) )) ||
			!(className. length( ) == 0 || className. equals( target. getAttributeNS( null, "class-name" ) ))
		)
		{
			// There is no modify op in the right position, or the operation does not match. Create
			// a new modify operation.
			Document doc = operation.getOwnerDocument( );
			target = doc.createElementNS( null,
				((modifyMask & FOC_PASSWORD) != 0 ? "modify-password" : "modify") );

			// The new operation copies only event-id from the current one. Its association,
			// dest-dn, class-name and direct come from the arguments and the flags.
			if ((modifyMask & FOC_FORCE_BEFORE) != 0)
				operation.getParentNode( ).insertBefore( target, operation );
			else
				operation.getParentNode( ).appendChild( target );

			XdsUtil. copyAttributeNS( operation, null, "event-id", target );

			if (destDN. length( ) != 0)
				target.setAttributeNS( null, "dest-dn", destDN );
			if (className. length( ) != 0)
				target.setAttributeNS( null, "class-name", className );
			if (association. length( ) != 0)
			{
				Element assoc = doc.createElementNS( null, "association");
				target. appendChild( assoc );
				XdsUtil. setNodeText( assoc, association );
			}
			if ((modifyMask & FOC_DIRECT_SRC) != 0)
				target.setAttributeNS( null, "direct", "src");
			else if ((modifyMask & FOC_DIRECT_DEST) != 0)
				target.setAttributeNS( null, "direct", "dest");
		}
		return target;
	}

	/**
	 * Update the document order for the sandbox.  Currently nothing needs
	 * to be done.
	 *
	 * @param	rdc	dynamic context specifying the sandbox to be updated.
	 */
	public static void updateSandboxDocumentOrder( RuleDynamicContext rdc )
	{
	}

	/**
	 * create a text node in the document of the rule processor's sandbox.
	 *
	 * @param	text	the text of the node.
	 * @param	rdc		dynamic context
	 * @return	the text node
	 */
	public static Text createSandboxTextNode( String text, RuleDynamicContext rdc )
	{
		Document doc = rdc. sandBoxFragment. getOwnerDocument( );
		// The node is created in the sandbox document but not attached anywhere.
		return doc.createTextNode( text );
	} //createSandboxTextNode

	/**
	 * create an element in the document of the rule processor's sandbox.
	 *
	 * @param	namespaceURI	the namespace URI, or null
	 * @param	qName			the name of the newly-created element
	 * @param	rdc				dynamic context
	 * @return	the element
	 */
	public static Element createSandboxElement( RuleDynamicContext rdc, String namespaceURI, String qName )
	{
		Document doc = rdc. sandBoxFragment. getOwnerDocument( );
		return doc.createElementNS( namespaceURI, qName );
	} //createSandboxElement

	/**
	 * Parse a string value into an XdsDN, throwing an exception if there is a parse error.
	 *
	 * @param value	the DN, containing quoting
	 * @param delims Characters that will be used as delimiters in the components of the DN.
	 * @return the parsed DN
	 * @throws VRDException if there is a parse error
	 */
	public static XdsDN parseDN( String value, char[ ] delims )
		throws VRDException
	{
		XdsDN dn = new XdsDN( value, delims );
		// Any non-zero parse error code rejects the DN.
		if (dn.getParseErr( ) != 0)
			throw new VRDException(
				Errors.E_INVALID_DN
				, value
				);
		return dn;
	}

	/**
	 * method createMap creates a Map from an array of objects.  The
	 * first element of the array is assumed to be a String that names
	 * the first key; the next element is the desired value for that key, and
	 * so on.
	 *
	 * @param d	alternating keys and values
	 * @return the Map
	 */
	public static Map createMap(Object[] d)
	{
		TreeMap result = new TreeMap( );
		// A trailing key without a value is ignored: {"a", 1, "b"} gives {a=1}. A repeated key
		// keeps its last value. Keys must be mutually comparable for the TreeMap.
		for (int i = 0; i < d.length - 1; i+= 2)
		{
			result.put(d[i], d[i+1]);
		}
		return result;
	}

	/**
	 * instantiate a target object of a type defined by a map.
	 *
	 * @param map
	 * @param key
	 * @return the instantiated object
	 */
	public static Object instantiateFromMap(Map map, String key, Class[ ] paramTypes, Object[ ] params)
	throws Throwable
	{
		try
		{
			Class clas = (Class ) map.get(key);
			if (clas == null)
				return null;
			Constructor ctor = clas.getConstructor( paramTypes );
			if (ctor == null)
				return null;
			return ctor.newInstance( params );
		}
		catch ( InvocationTargetException ite )
		{
			// Exceptions thrown by the constructor reach the caller unwrapped. Any other failure,
			// such as a missing constructor or a map entry that is not a Class, is printed and
			// turns into null.
			throw ite.getCause();
		}
		catch ( Throwable t)
		{
			t.printStackTrace( );
		}
		return null;
	}

	/**
	 * Return the current operation from the local variables
	 */
	public static Element getCurrentOp(RuleDynamicContext rc)
	{
		NodeSet nodes = (NodeSet) rc.localVariables.get( "current-op" );
		// The "current-op" local variable must be set. The first node of the set is taken as the
		// operation.
		return (Element) nodes. first( );
	}

	/**
	 * assemble a URL for a file named relative to a similary-named file.
	 *
	 * @param baseURL	base URL for the file name.  May be null.
	 * @param localName	relative file name
	 * @return the resolved URL
	 * @throws MalformedURLException
	 */
	public static URL resolveRelativeDNToURL( URL baseURL, String localName )
	throws
		MalformedURLException
	{
		URL result = null;
		ConfigAbstraction localRegistry = (ConfigAbstraction)ThreadGroupVars.get("registry");
		
		// If the name is not an absolute URL, it may be a DN (beginning with a backslash)
		// or a name relative to the base URL.  Without a base URL, anything else is an error.
		try
		{
			result = new URL( localName );
		}
		catch (MalformedURLException mfe)
		{
			// localName must be non-empty, because charAt(0) is read. An absolute URL is tried
			// first. A name starting with a backslash is accepted without a base URL; any other
			// non-URL name needs one.
			if (baseURL == null && localName.charAt(0) != '\\')
				throw mfe;
			// else leave it null, and we'll work out something
		}
		
		if (result == null)
		{
			if (localName.charAt(0) == '\\')
			{
				// It's some kind of DN, so it must be nds stream. It's assumed to be distinguishedName format.
				XdsDN dn = new XdsDN(localName, "00.\\+=*'".toCharArray());
				// Use the registry's tree name, or "root" if there is no registry.
				if (localRegistry != null)
					dn.setTreeName(localRegistry.getTreeName());
				else
					dn.setTreeName("root");
				result = new URL(dn.getNDSStreamURL());
			}
			else if (baseURL.getProtocol().equals("vnd.nds.stream") && !localName.matches("\\.*/.*"))
			{
				// It's a relative DN in the same scheme, unless it looks like a path.
				XdsDN dn = new XdsDN( localName, "00.\\+=*'".toCharArray() );
				result = new URL( baseURL, dn.getNDSURLForm( ) );
			}
			else
			{
				// Otherwise resolve it as a URL relative to the base.
				result = new URL( baseURL, localName );
			}
		}
		return result;
	}

	/**
	 * resolve a (possibly) relative DN to a fully-qualified DN
	 *
	 * @param relDN	the relative DN
	 * @param baseDN DN against which the relative DN is resolved, or null
	 * @return fully-qualified DN, or null if relDN is relative and there is no baseDN
	 */
	public static String resolveRelativeDN( String baseDN, String relDN )
	{
		String resultDN = null;
		
		// A DN beginning with a backslash is already fully qualified.
		if (relDN.charAt(0) == '\\')
			resultDN = relDN;
		else if (baseDN != null)
		{
			char[ ] delims = "00.\\+=*'".toCharArray( );
			resultDN = (new XdsDN( baseDN, delims ).split( delims )[ 0 ]) + '\\' + relDN;
		}
		return resultDN;
	}

	/**
	 * Read and parse the document at the given URL.
	 *
	 * @param url	location of the document
	 * @return the parsed document
	 * @throws VRDException if the document can't be parsed
	 */
	public static Document getReferencedDocument( URL url )
	throws
		IOException, VRDException
	{
		XmlDocument xdoc = new XmlDocument( );
		xdoc.readDocument( url );
		Document doc = xdoc.getDocument( );
		// A document that fails to parse is reported with the parser's message. Read failures
		// surface as IOException.
		if (doc == null)
			throw new VRDException( Errors.E_PARSING_XML_ATTR, xdoc.getParserErrorMsgString( ) );
		return doc;
	}

	/**
	 * Check whether a character set name is supported; an empty name is accepted
	 */
	public static boolean validateCharSet(String charset)
	{
		if (charset.length() > 0)
		{
			try
			{
				// Names that are illegal in form give false instead of throwing.
				return Charset. isSupported( charset );
			}
			catch (IllegalCharsetNameException icne)
			{
				return false;
			}
		}
		else
		{
			// default character encoding is OK.
			return true;
		}
	}

	/**
	 * Returns the LDAP DN of the directory object that holds an association value,
	 * or null when no object holds it.
	 */
	public static String associationToLdap( String association, RuleDynamicContext dc, RuleStaticContext sc )
	throws VRDException
	{
		Element inputElement = NdsDtd.createDoc( "input" );
		Document queryDoc = inputElement.getOwnerDocument( );
		Element queryElement = queryDoc.createElementNS( null, "query" );
		inputElement.appendChild( queryElement );
		queryElement.setAttributeNS( null, "scope", "entry" );
		Element assocElement = queryDoc.createElementNS( null, "association" );
		XdsUtil.setNodeText( assocElement, association );
		queryElement.appendChild( assocElement );
		queryElement.appendChild( queryDoc.createElementNS( null, "read-attr" ) );
		// The directory is the source on the subscriber channel, the destination on the publisher.
		Document resultDoc = (sc. fromNDS ? dc. srcQueryProcessor : dc. destQueryProcessor).query( queryDoc );
		if (resultDoc == null)
			return null;
		Element instance = XdsUtil.getFirstElementByTagNameNS( resultDoc.getDocumentElement( ), null, "instance" );
		if (instance == null)
			return null;
		return dnToLdap( instance.getAttributeNS( null, "src-dn" ), sc. fromNDS ? sc. srcDelims : sc. destDelims );
	}

	/**
	 * Returns the LDAP DN of the directory object an operation is about: its source
	 * DN on the subscriber channel, else its destination DN or the object holding its
	 * association. Null when there is none.
	 */
	public static String opToLdap( Element op, RuleDynamicContext dc, RuleStaticContext sc )
	throws VRDException
	{
		if (sc. fromNDS)
			return dnToLdap( getSrcDN( op, sc ).getDN( sc. srcDelims ), sc. srcDelims );
		String destDN = op.getAttributeNS( null, "dest-dn" );
		if (destDN.length( ) > 0)
			return dnToLdap( destDN, sc. destDelims );
		String association = XdsUtil.getAssociationValue( op );
		return (association == null || association.length( ) == 0) ? null : associationToLdap( association, dc, sc );
	}

	private static String dnToLdap( String dn, char[ ] delims )
	{
		if (dn.length( ) == 0)
			return null;
		String slashDN = new XdsDN( dn, delims ).getDN( NdsConstants.SLASH_DELIMS_ARRAY );
		return new DNConverterImpl( ).convert( slashDN, "slash", "ldap" );
	}

	/**
	 * Returns the correlation ID of a request made for an operation: the given one,
	 * else the operation's event ID, else the current date.
	 */
	public static String getCorFromOp( Element op, String correlationID )
	{
		if (correlationID != null && correlationID.length( ) > 0)
			return correlationID;
		String eventID = (op == null) ? "" : op.getAttributeNS( null, "event-id" );
		return (eventID.length( ) > 0) ? eventID : new java.util.Date( ).toString( );
	}
} // class: RuleUtil
