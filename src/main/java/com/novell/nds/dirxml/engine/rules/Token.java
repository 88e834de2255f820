/*
 * Builds the tokens of a rule policy from DOM elements and gives them a shared base. `createToken`
 * checks that an element has no namespace. It then looks up the element's local name in a static
 * table of token classes and constructs the matching class through its (processor, element,
 * boolean) constructor. That constructor chains to the base constructor here, which records the
 * source location, a display string and the notrace flag. Callers later invoke `expand` on the
 * built token with a context element and a dynamic context. The class table and the constructor
 * signature are built once, when the class is initialised.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Each concrete token is listed by element name in `tokenClasses` and must declare a constructor
 * matching `handlerSignature`, or `createToken` cannot build it.
 */
abstract class Token implements RuleConstants
{
	/**
	 * Readable form of the token element, produced by `displayString`; `TokenText` instances get
	 * it wrapped in "token-text(...)".
	 */
	protected String display;
	/**
	 * Position of the token element in the policy document, as given by
	 * `RuleUtil.getNodeLocation`; the same helper supplies the location in `createToken`'s error
	 * messages.
	 */
	protected String location;
	/**
	 * Set from the element's "notrace" attribute in the constructor; it stays false when that
	 * attribute is absent.
	 */
	protected boolean noTrace = false;
	
	/**
	 * Passed straight through from `createToken`, which boxes it to match the boolean slot of
	 * `handlerSignature`.
	 */
	protected boolean nodesetContext;
	/**
	 * Taken from the processor when the token is built, so each token holds the processor's static
	 * context reference from construction time.
	 */
	protected RuleStaticContext staticContext;
	/**
	 * Owning policy processor; the constructor needs it non-null because it reads
	 * `policy.staticContext` at once.
	 */
	protected DirXMLScriptProcessor policy;

	/**
	 * Base constructor run by every subclass; it reads only the element's location, display text
	 * and "notrace" attribute, and any other token-specific parsing is done in the subclass.
	 */
	protected Token (DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
		throws VRDException
	{
		this.policy = policy;
		// Read before anything else from the element, so a null policy fails here with a
		// `NullPointerException`.
		this.staticContext = policy.staticContext;
		this.nodesetContext = nodesetContext;
		
		location = RuleUtil.getNodeLocation(tokenElement);
		// Runs while the subclass constructor is still in its super call, so the `instanceof` test
		// below already sees the runtime subclass.
		display = displayString.getTokenString(tokenElement);
		// For example, if `getTokenString` yields "abc" for a `TokenText` element, `display`
		// becomes "token-text(abc)"; every other token keeps the plain string.
		if (this instanceof TokenText)
			display = "token-text(" + display + ")";

		// The default of false means tokens are not marked notrace unless the element says so.
		this.noTrace = RuleUtil.getAttrBoolean(tokenElement, "notrace", false);
	}

	/**
	 * Evaluates the token against the current element and the per-run dynamic context; the result
	 * is a plain `Object`, so callers must know what each subclass returns.
	 */
	abstract Object expand (Element context, RuleDynamicContext dynamicContext)
		throws VRDException;

	/**
	 * Factory for all tokens: the element's local name selects the class, and every failure is
	 * reported as a `VRDException`.
	 */
	static Token createToken (
		DirXMLScriptProcessor policy,
		Element tokenElement,
		boolean nodesetContext)
		throws VRDException
	{
		// The catch clauses below make a `VRDException` the only checked exception callers see,
		// whatever the reflective construction throws.
		try
		{
			// tokens must not be in a namespace
			if (tokenElement.getNamespaceURI() != null)
				throw new VRDException(
					Errors.E_ELEMENT_NOT_ALLOWED,
					RuleUtil.getNodeLocation(tokenElement),
					tokenElement.getNodeName(),
					tokenElement.getParentNode().getNodeName());

			// The local name is the key into `tokenClasses`, for example "token-attr"; the DOM API
			// returns null here for elements created without namespace support.
			String localName = tokenElement.getLocalName();
			
			// The boxed `Boolean` fills the primitive boolean slot of `handlerSignature`, because
			// reflective constructor calls take object arguments.
			Object o = RuleUtil.instantiateFromMap(
				tokenClasses,
				localName,
				handlerSignature,
				new Object[] {policy, tokenElement, new Boolean(nodesetContext)});
			// A null result or an object of another type is reported as a disallowed element;
			// unlike the namespace check above, the message gives the element's own name twice
			// rather than its parent's name.
			if (o == null || ! (o instanceof Token))
				throw new VRDException(
					Errors.E_ELEMENT_NOT_ALLOWED,
					RuleUtil.getNodeLocation(tokenElement),
					tokenElement.getNodeName(),
					tokenElement.getNodeName());
				
			// The check above guarantees the cast succeeds.
			return (Token)o;
		} catch (VRDException vrde)
		{
			// Rethrown unchanged so that errors already carrying a location are not wrapped a
			// second time by the `Throwable` handler.
			throw vrde;
		} catch (Throwable t)
		{
			// Any other failure during lookup or construction, including exceptions thrown by a
			// token constructor, is wrapped so callers handle one exception type.
			throw new VRDException(t);
		}
	}

	// maps token element names to their implementing classes
	private static Map tokenClasses =
		RuleUtil.createMap(
			new Object[] {
				"token-added-entitlement",
				Token.addedEntitlementClass
					!= null
					? Token.addedEntitlementClass
					: (addedEntitlementClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenAddedEntitlement")),
				"token-association",
				Token.associationClass
					!= null
					? Token.associationClass
					: (associationClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenAssociation")),
				"token-attr",
				Token.attrClass != null
					? Token.attrClass
					: (attrClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenAttr")),
				"token-base64-decode",
				Token.base64DecodeClass
					!= null
					? Token.base64DecodeClass
					: (base64DecodeClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenBase64Decode")),
				"token-base64-encode",
				Token.base64EncodeClass
					!= null
					? Token.base64EncodeClass
					: (base64EncodeClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenBase64Encode")),
				"token-char",
				Token.charClass != null
					? Token.charClass
					: (charClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenChar")),
				"token-class-name",
				Token.classNameClass
					!= null
					? Token.classNameClass
					: (classNameClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenClassName")),
				"token-convert-time",
				Token.convertTimeClass
					!= null
					? Token.convertTimeClass
					: (convertTimeClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenConvertTime")),
				"token-dest-attr",
				Token.destAttrClass
					!= null
					? Token.destAttrClass
					: (destAttrClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenDestAttr")),
				"token-dest-dn",
				Token.destDNClass
					!= null
					? Token.destDNClass
					: (destDNClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenDestDN")),
				"token-dest-name",
				Token.destNameClass
					!= null
					? Token.destNameClass
					: (destNameClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenDestName")),
				"token-document",
				Token.documentClass
					!= null
					? Token.documentClass
					: (documentClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenDocument")),
				"token-entitlement",
				Token.entitlementClass
					!= null
					? Token.entitlementClass
					: (entitlementClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenEntitlement")),
				"token-escape-for-dest-dn",
				Token.escapeForDestDNClass
					!= null
					? Token.escapeForDestDNClass
					: (escapeForDestDNClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenEscapeForDestDN")),
				"token-escape-for-src-dn",
				Token.escapeForSrcDNClass
					!= null
					? Token.escapeForSrcDNClass
					: (escapeForSrcDNClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenEscapeForSrcDN")),
				"token-global-variable",
				Token.globalVariableClass
					!= null
					? Token.globalVariableClass
					: (globalVariableClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenGlobalVariable")),
				"token-generate-password",
				Token.generatePasswordClass
					!= null
					? Token.generatePasswordClass
					: (generatePasswordClass =
						loadClass(
							"com.novell.nds.dirxml.engine.rules.TokenGeneratePassword")),
				"token-join",
				Token.joinClass
					!= null
					? Token.joinClass
					: (joinClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenJoin")),
				"token-local-variable",
				Token.localVariableClass
					!= null
					? Token.localVariableClass
					: (localVariableClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenLocalVariable")),
				"token-lower-case",
				Token.lowerCaseClass
					!= null
					? Token.lowerCaseClass
					: (lowerCaseClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenLowerCase")),
				"token-map",
				Token.mapClass
					!= null
					? Token.mapClass
					: (mapClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenMap")),
				"token-named-password",
				Token.namedPasswordClass
					!= null
					? Token.namedPasswordClass
					: (namedPasswordClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenNamedPassword")),
				"token-op-attr",
				Token.opAttrClass
					!= null
					? Token.opAttrClass
					: (opAttrClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenOpAttr")),
				"token-op-property",
				Token.opPropertyClass
					!= null
					? Token.opPropertyClass
					: (opPropertyClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenOpProperty")),
				"token-operation",
				Token.operationClass
					!= null
					? Token.operationClass
					: (operationClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenOperation")),
				"token-parse-dn",
				Token.parseDNClass
					!= null
					? Token.parseDNClass
					: (parseDNClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenParseDN")),
				"token-password",
				Token.passwordClass
					!= null
					? Token.passwordClass
					: (passwordClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenPassword")),
				"token-query",
				Token.queryClass
					!= null
					? Token.queryClass
					: (queryClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenQuery")),
				"token-removed-attr",
				Token.removedAttrClass
					!= null
					? Token.removedAttrClass
					: (removedAttrClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenRemovedAttr")),
				"token-removed-entitlement",
				Token.removedEntitlementClass
					!= null
					? Token.removedEntitlementClass
					: (removedEntitlementClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenRemovedEntitlement")),
				"token-replace-all",
				Token.replaceAllClass
					!= null
					? Token.replaceAllClass
					: (replaceAllClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenReplaceAll")),
				"token-replace-first",
				Token.replaceFirstClass
					!= null
					? Token.replaceFirstClass
					: (replaceFirstClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenReplaceFirst")),
				"token-resolve",
				Token.resolveClass
					!= null
					? Token.resolveClass
					: (resolveClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenResolve")),
				"token-split",
				Token.splitClass
					!= null
					? Token.splitClass
					: (splitClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenSplit")),
				"token-src-attr",
				Token.srcAttrClass
					!= null
					? Token.srcAttrClass
					: (srcAttrClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenSrcAttr")),
				"token-src-dn",
				Token.srcDNClass
					!= null
					? Token.srcDNClass
					: (srcDNClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenSrcDN")),
				"token-src-name",
				Token.srcNameClass
					!= null
					? Token.srcNameClass
					: (srcNameClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenSrcName")),
				"token-substring",
				Token.substringClass
					!= null
					? Token.substringClass
					: (substringClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenSubstring")),
				"token-text",
				Token.textClass != null
					? Token.textClass
					: (textClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenText")),
				"token-time",
				Token.timeClass != null
					? Token.timeClass
					: (timeClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenTime")),
				"token-unique-name",
				Token.uniqueNameClass
					!= null
					? Token.uniqueNameClass
					: (uniqueNameClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenUniqueName")),
				"token-unmatched-src-dn",
				Token.unmatchedSrcDNClass
					!= null
					? Token.unmatchedSrcDNClass
					: (unmatchedSrcDNClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenUnmatchedSrcDN")),
				"token-upper-case",
				Token.upperCaseClass
					!= null
					? Token.upperCaseClass
					: (upperCaseClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenUpperCase")),
				"token-xml-parse",
				Token.xmlParseClass
					!= null
					? Token.xmlParseClass
					: (xmlParseClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenXMLParse")),
				"token-xml-serialize",
				Token.xmlSerializeClass
					!= null
					? Token.xmlSerializeClass
					: (xmlSerializeClass =
						loadClass("com.novell.nds.dirxml.engine.rules.TokenXMLSerialize")),
				"token-xpath",
				Token.xPathClass != null
					? Token.xPathClass
					: (xPathClass = loadClass("com.novell.nds.dirxml.engine.rules.TokenXPath"))});

	// constructor signature every token class must provide
	private static Class [] handlerSignature = 
		new Class[]{
				Token.dirXMLScriptProcessorClass
					!= null
					? Token.dirXMLScriptProcessorClass
					: (dirXMLScriptProcessorClass =
					   loadClass("com.novell.nds.dirxml.engine.rules.DirXMLScriptProcessor")),
				Token.elementClass != null
					? Token.elementClass
					: (elementClass = loadClass("org.w3c.dom.Element")),
				boolean.class};

	/**
	 * Used by the static initialisers of the class table and `handlerSignature`; those
	 * initialisers cannot throw checked exceptions, so this method converts the failure.
	 */
	static Class loadClass (String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe)
		{
			// A missing class surfaces as an `Error` thrown during initialisation of `Token`, so
			// no token can be built afterwards.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * These class caches have no initialisers of their own; each starts null and is filled by the
	 * conditional in the table or signature initialiser above, which calls `loadClass` once per
	 * entry.
	 */
	static Class addedEntitlementClass;
	static Class associationClass;
	static Class attrClass;
	static Class base64DecodeClass;
	static Class base64EncodeClass;
	static Class charClass;
	static Class classNameClass;
	static Class convertTimeClass;
	static Class destAttrClass;
	static Class destDNClass;
	static Class destNameClass;
	static Class documentClass;
	static Class entitlementClass;
	static Class escapeForDestDNClass;
	static Class escapeForSrcDNClass;
	static Class globalVariableClass;
	static Class generatePasswordClass;
	static Class joinClass;
	static Class localVariableClass;
	static Class lowerCaseClass;
	static Class mapClass;
	static Class namedPasswordClass;
	static Class opAttrClass;
	static Class opPropertyClass;
	static Class operationClass;
	static Class parseDNClass;
	static Class passwordClass;
	static Class queryClass;
	static Class removedAttrClass;
	static Class removedEntitlementClass;
	static Class replaceAllClass;
	static Class replaceFirstClass;
	static Class resolveClass;
	static Class splitClass;
	static Class srcAttrClass;
	static Class srcDNClass;
	static Class srcNameClass;
	static Class substringClass;
	static Class textClass;
	static Class timeClass;
	static Class uniqueNameClass;
	static Class unmatchedSrcDNClass;
	static Class upperCaseClass;
	static Class xmlParseClass;
	static Class xmlSerializeClass;
	static Class xPathClass;
	/**
	 * Together with `elementClass`, this gives the first two types of `handlerSignature`; the
	 * third is the primitive `boolean.class`, which needs no loading.
	 */
	static Class dirXMLScriptProcessorClass;
	static Class elementClass;
}
