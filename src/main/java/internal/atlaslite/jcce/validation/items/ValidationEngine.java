package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This engine validates XML content against an object containing
 * CDATA, an attribute list, and child elements definitions.
 *
 */
public class ValidationEngine {
	
	/**
	 * Used when an attribute on the element is not defined.
	 * <br>Argument {0} = qualified attribute name, such as h:id
	 */
	private static final String MSG_UNRECOGNIZED_ATTR =
		"Unrecognized attribute ''{0}''";

	/**
	 * Used when a child element of the element is not defined.
	 * <br>Argument {0} = qualified child element name, such as h:img
	 * <br>Argument {1} = qualified parent element name, such as h:div
	 */
	private static final String MSG_UNRECOGNIZED_CHILD_ELEMENT =
		"Unrecognized child element ''{0}'' under parent element ''{1}''";

	/**
	 * Key in user data that identifies if this element has been validated.
	 */
	private static final String ELEMENT_USERDATA_KEY_VALIDATED = ValidationEngine.class.getName() + "-Validated";

	/**
	 * Validates one element in a fixed order: enabled flag, overrides, attributes, CDATA, child
	 * element definitions, then rules. Rules read the results gathered by the earlier steps, so
	 * they must stay last. Unrecognized attributes and child elements are reported as warnings at
	 * the end. A null configuration or element does nothing.
	 */
	public static void validate(
		final XMLBase configuration, final Collection<ValidationItem> validationItems, final ValidationMessages messages) {
		/*
		 * Get the element.
		 */
		if (null == configuration) {
			return;
		}
		final Element element = configuration.getElement();
		if (null == element) {
			return;
		}
		/*
		 * Set the user data indicating that this element has been visited by the validation engine.
		 */
		element.setUserData(ELEMENT_USERDATA_KEY_VALIDATED, Boolean.TRUE, null);
		final Collection<ValidationResult> results = new ArrayList<ValidationResult>();
		final Collection<String> attributeNames = new ArrayList<String>(); // To remember attribute names.
		final Collection<ElementDefItem> elementDefinitions = new ArrayList<ElementDefItem>();

		/*
		 * Retrieve attributes.
		 */
		final NamedNodeMap attributes = XMLUtil.getAllAttributes(element);

		/*
		 * Was this element enabled or disabled?
		 * Unless the 'enabled' flag was set to false, continue.
		 */
		if (configuration instanceof HasIsEnabled) {
			// Recorded so an 'enabled' attribute is never warned about as unrecognized.
			attributeNames.add("enabled");
			final ValidationResult enableResult =
				validateAttrDefItem(HasIsEnabled.ATTR_DEF_ENABLED,
					attributes, messages);
			if (enableResult instanceof ValidationResultValueExistsAndValid) {
				final ValidationResultValueExistsAndValid exists =
					(ValidationResultValueExistsAndValid) enableResult;
				/*
				 * Is this element enabled or disabled?
				 */
				if (HasIsEnabled.ATTR_DEF_ENABLED.equalsAttributeValue(
					exists.getValue(), new ValidationValueString(Boolean.FALSE.toString()))) {
					// An explicit enabled="false" ends validation here: no other attributes,
					// children or rules are checked, and nothing is warned about.
					return; // No further issues 
				}
			} else if (enableResult instanceof ValidationResultValueDoesNotExist) {
				/*
				 * If no 'enabled' attribute was specified, and the current value
				 * says false, then stop processing and return.
				 */
				if (!((HasIsEnabled)configuration).isEnabled()) {
					// With no 'enabled' attribute, the object's own isEnabled value decides. False
					// ends validation the same way.
					return; // No further issues
				}
			}
			// Any other result, including an invalid value, is kept so rules can refer to it, and
			// validation continues.
			results.add(enableResult);
		}
		// With no validation items, only the warnings below run. Every attribute except 'enabled'
		// and the xmlns and xml ones is reported as unrecognized, and so is every child element.
		if (!CollectionUtil.isEmpty(validationItems)) {
			/*
			 * Apply overrides by replacing base attribute definitions with new overriding definitions.
			 */
			 if (existsOverride(validationItems)) {
				 // Changes are collected first and applied after the loop, because removing from
				 // validationItems while iterating it would fail. The caller's collection is
				 // changed in place, so it must be modifiable.
				 final Collection<AttrDefItem> attrsToAdd = new ArrayList<AttrDefItem>();
				 final Collection<AttrDefItem> attrsToRemove = new ArrayList<AttrDefItem>();
				 final Collection<AttrDefOverride> attrsOverriden = new ArrayList<AttrDefOverride>();
				 for (final ValidationItem validationItem : validationItems) {
					 if (validationItem instanceof AttrDefOverride) {
						 final AttrDefOverride override = (AttrDefOverride) validationItem;
						 applyOverride(validationItems, override, attrsToAdd, attrsToRemove);
						 attrsOverriden.add((AttrDefOverride) validationItem);
					 }
				 }
				 /*
				  * Remove and add override items.
				  */
				 for (final AttrDefItem itemToRemove : attrsToRemove) {
					 // Base definitions are removed first, then overriding ones are added. Last,
					 // the override wrappers are dropped so none is treated as an item below.
					 validationItems.remove(itemToRemove);
				 }
				 for (final AttrDefItem itemToAdd : attrsToAdd) {
					 validationItems.add(itemToAdd);
				 }
				 for (final AttrDefOverride itemOverriden : attrsOverriden) {
					 validationItems.remove(itemOverriden);
				 }
			 }
			/*
			 * Validate all defined attributes against the element.
			 */
			for (final ValidationItem validationItem : validationItems) {
				if (validationItem instanceof AttrDefItem) {
					final AttrDefItem attrDefItem = (AttrDefItem) validationItem;
					// Only the local name is recorded, so the unrecognized-attribute check does
					// not tell namespaces apart.
					attributeNames.add(attrDefItem.getName());
					final ValidationResult result = validateAttrDefItem(attrDefItem, attributes, messages);
					results.add(result);
				}
			}
			/*
			 * Validate element CDATA against any defined content definition instance.
			 */
			String elementCData = XMLUtil.getText(element);
			for (final ValidationItem validationItem : validationItems) {
				if (validationItem instanceof ContentDefItem) {
					final ContentDefItem contentDef = (ContentDefItem) validationItem;
					// The trimmed text is stored back into elementCData, so once one definition
					// trims, later content definitions also receive the trimmed text.
					if (!contentDef.isAllowAllWhitespace() && elementCData != null) {
						elementCData = elementCData.trim();
					}
					final ValidationResult result =
						contentDef.validate(element.getLocalName(), elementCData, messages);
					results.add(result);
				}
			}
			/*
			 * Validate all defined child elements against the element.
			 */
			for (final ValidationItem validationItem : validationItems) {
				if (validationItem instanceof ElementDefItem) {
					final ElementDefItem elementDef = (ElementDefItem) validationItem;
					final ValidationResult result = elementDef.validate(element, messages);
					results.add(result);
					// Kept so actual child elements can be matched against these definitions
					// below.
					elementDefinitions.add(elementDef); // To remember our element definitions.
				}
			}
			/*
			 * Validate all rules that across multiple items.
			 */
			final Collection<RuleEvaluationResult> ruleResults = new ArrayList<RuleEvaluationResult>();
			for (final ValidationItem validationItem : validationItems) {
				if (validationItem instanceof RuleItem) {
					final RuleItem rule = (RuleItem) validationItem;
					// Rules get a null path, so their messages carry no XPath prefix.
					ruleResults.add(rule.validate(results, messages, null));
				}
			}
		}
		
		/*
		 * Identify attributes on the element that were not defined.
		 */
		final Collection<String>
			attributesNotDefined = XMLUtil.getUnnamedAttributes(element, Namespace.NULL, attributeNames);
		for (final String attributeNotDefined : attributesNotDefined) {
			/*
			 * Skip xmlns attributes at the top of an XML document, such as:
			 * <br>xmlns="http://..."
			 * <br>xmlns:h="http://..."
			 * <br>xml:space="default"
			 */
			if ("xmlns".equals(attributeNotDefined)
				|| attributeNotDefined.startsWith("xmlns:")
				|| attributeNotDefined.startsWith("xml:")) {
				// Namespace declarations and xml: attributes are never warned about.
				continue;
			}
			messages.addWarning(createMessageAttrName(MSG_UNRECOGNIZED_ATTR, attributeNotDefined));
		}

		/*
		 * Validate child elements against definitions.
		 */
		final Namespace parentNamespace =
			Namespace.get(element.getNamespaceURI(), element.getPrefix());
		for (final Element childElement : XMLUtil.getChildElements(element)) {
			/*
			 * Child element is matched by either an explicit element definition,
			 * or dynamically through code that loaded that element.
			 */
			boolean childElementMatched = false;

			for (final ElementDefItem elementDefItem : elementDefinitions) {
				// Stops at the first definition that claims the child.
				if (childElementMatched) {
					break; // processed!
				}
				if (elementDefItem instanceof ElementDefStaticChild) {
					final ElementDefStaticChild elementDefStaticChild =
						(ElementDefStaticChild) elementDefItem;
					// A static definition matches on local name. It also matches on namespace URI
					// unless its namespace is Namespace.ANY, which is compared by identity.
					if (elementDefStaticChild.getName().equals(childElement.getLocalName())) {
						if (elementDefStaticChild.getNamespace() == Namespace.ANY
							|| (elementDefStaticChild.getNamespace().getURI().toString()
							.equals(childElement.getNamespaceURI()))) {
							childElementMatched = true;
						}
					}
				}
				// Dynamic definitions are asked only when the static check did not match.
				if (!childElementMatched && elementDefItem instanceof ElementDefDynamicChild) {
					final ElementDefDynamicChild dynamicElement = (ElementDefDynamicChild) elementDefItem;
					childElementMatched = dynamicElement.dynamicallyLoadedByFactory(childElement);
				}
			}

			// Unmatched children are warnings, not errors, named by qualified name together with
			// their parent.
			if (!childElementMatched) {
				final Namespace namespace =
					Namespace.get(childElement.getNamespaceURI(), childElement.getPrefix());
				messages.addWarning(
					MessageFormat.format(MSG_UNRECOGNIZED_CHILD_ELEMENT,
						namespace.constructQName(childElement.getLocalName()),
						parentNamespace.constructQName(element.getLocalName())));
			}
		}
	}

	/**
	 * Validates an attribute value with respect to its value definition.
	 * @param attrDefItem Specifies the attribute definition.
	 * @param attributes The attibute values list that is being validated.
	 */
	private static ValidationResult validateAttrDefItem(
		final AttrDefItem attrDefItem, final NamedNodeMap attributes, final ValidationMessages messages) {

		// An absent attribute leaves value null, and the definition itself decides whether absence
		// is valid.
		String value = null;
		try {
			final Node node =
				attributes.getNamedItemNS(attrDefItem.getNamespace().getURI().getValue(),
					attrDefItem.getName());
			if (null != node) {
				value = ((Attr) node).getNodeValue();
			}
			return attrDefItem.validate(value, messages);
		} catch (final Exception e) {
			/*
			 * Report any exception that was reported during valdiation, and add that message
			 * to the list of messages reported.
			 */
			messages.add(
				ValidationMessage.Level.ERROR, attrDefItem.getErrorValidatingAttributeFormatString(), e);
			// Any exception during lookup or validation becomes an error message and a
			// does-not-exist result, so rules treat the attribute as missing.
			return new ValidationResultValueDoesNotExist(attrDefItem);
		}
	}

	/**
	 * Reports any given element that was not visited during object model validation.
	 * The path XPath parameter should be null when invoked externally from this class.
	 * One can choose to report these errors or warnings using an appropriate "level".
	 * @param element To verify was visited, otherwise this element has one or more unrecognized attributes
	 * and/or a BEAN that is not defined, and/or the parent element has invalid content CDATA.
	 * @param messages To identify any unvalidated elements.
	 * @param level The level to use when a validation error occurs.
	 * @param pathXPath The parent XPath, up to this element, locating the specified element.
	 * If null, a forward slash is used.
	 */
	public static void reportAllUnvalidated(final Element element,
		final ValidationMessages messages, final ValidationMessage.Level level, String pathXPath) {
		// A null path starts the walk at the root. Each recursive call appends "/" and the
		// parent's local name.
		if (null == pathXPath) {
			pathXPath = "/";
		}
		final Boolean validated = (Boolean) element.getUserData(ELEMENT_USERDATA_KEY_VALIDATED);
		// An element that validate never reached lacks the user-data flag and is reported at the
		// given level. The walk continues through all descendants either way.
		if (null == validated) {
			messages.add(level, "Unvalidated element " + pathXPath + "/" + element.getLocalName());
		}
		for (final Element childElement : XMLUtil.getChildElements(element)) {
			reportAllUnvalidated(childElement, messages, level, pathXPath + "/" + element.getLocalName());
		}
	}

	/**
	 * Formats follow MessageFormat rules: '' prints one quote, and a lone quote starts quoted
	 * text. This is why the engine's messages write ''{0}''.
	 */
	public static final String createMessageAttrName(final String format, final String attrName) {
		return MessageFormat.format(format, attrName);
	}

	public static final String createMessageAttrName(final String format, final Namespace namespace, final String name) {
		return MessageFormat.format(format, namespace.constructQName(name));
	}

	public static final String createMessageAttrNameAndValue(final String format, final Namespace namespace, final String name, final String value) {
		return MessageFormat.format(format, namespace.constructQName(name), value);
	}

	public static final String createMessageAttrNameAndValue(final String format, final String name, final String value) {
		return MessageFormat.format(format, name, value);
	}

	public static final String createMessageAttrNameValueAndExpectedValues(final String format, final Namespace namespace, final String name, final String value, final String expectedValues) {
		return MessageFormat.format(format, namespace.constructQName(name), value, expectedValues);
	}

	public static final String createMessageAttrNameValueAndRange(final String format, final Namespace namespace, final String name, final String value, final String min, final String max) {
		return MessageFormat.format(format, namespace.constructQName(name), value, min, max);
	}

	/**
	 * Returns the items whose validation results equal any of the specified patterns.
	 * @param results To search for matches.
	 * @param allIncludedItems To search.
	 * @param patterns Value of {@link ValidationResult#validationItem()} must equal that of any pattern defined in this collection.
	 * @return Collection of matching items.
	 */
	public static Collection<? extends ValidationItem> getMatchingItems(final Collection<? extends ValidationResult> results,
		final Collection<? extends ValidationItem> allIncludedItems, final ValidationResultPatterns patterns) {
		final Collection<ValidationItem> matching = new ArrayList<ValidationItem>();
		// No patterns means no matches. allIncludedItems must be non-null.
		if (null == patterns || patterns.isEmpty()) {
			return matching;
		}
		for (final ValidationItem item : allIncludedItems) {
			final ValidationResult result = getResultForItem(results, item);
			if (null != result) {
				for (final ValidationResult pattern : patterns.getPatterns()) {
					// An item is added once for every pattern equal to its result, so several
					// equal patterns can list it more than once. The rules pass a single pattern.
					if (pattern.equals(result)) {
						matching.add(item);
					}
				}
			}
		}
		return matching;
	}

	/**
	 * @return The validation result for the specified item.
	 */
	public static ValidationResult getResultForItem(
		final Collection<? extends ValidationResult> results, final ValidationItem item) {
		if (null == item || null == results) {
			return null;
		}
		for (final ValidationResult result : results) {
			// The first result for the item wins. Later results for the same item are ignored.
			if (item.equals(result.validationItem())) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return True, if an override exists, in the specified definition collection.
	 */
	private static boolean existsOverride(final Collection<? extends ValidationItem> items) {
		for (ValidationItem item : items) {
			if (item instanceof AttrDefOverride) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Identifies an attribute definition in the specified list that matches the specified override.
	 * Also adds the override definition to the list of override definitions to be added afterwards.
	 * @param items
	 * @param overrideDefinition
	 * @param attrsToAdd
	 * @param attrsToRemove
	 */
	private static void applyOverride(
		final Collection<? extends ValidationItem> items, final AttrDefOverride overrideDefinition,
		final Collection<AttrDefItem> attrsToAdd, final Collection<AttrDefItem> attrsToRemove) {
		final String overrideName = overrideDefinition.getOverride().getName();
		final Namespace overrideNamespace = overrideDefinition.getOverride().getNamespace();
		for (final ValidationItem item : items) {
			if (item instanceof AttrDefItem) {
				final AttrDefItem attrDefItem = (AttrDefItem) item;
				// Every definition with the same name and namespace is scheduled for removal. The
				// override definition is added once, whatever the number of matches.
				if (StringUtil.areReferencesEqual(overrideName, attrDefItem.getName())
					&& overrideNamespace.equals(attrDefItem.getNamespace())) {
					attrsToRemove.add(attrDefItem);
				}
			}
		}
		attrsToAdd.add(overrideDefinition.getOverride());
	}
}
