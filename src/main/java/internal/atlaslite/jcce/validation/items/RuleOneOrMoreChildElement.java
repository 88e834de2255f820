package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

/**
 * Evaluates child elements with respect to the rule:
 *
 * <ul>
 * <li>At least one of the child elements, in the group, must exist and validate.</li>
 * </ul>
 *
 */
public class RuleOneOrMoreChildElement
	implements RuleItem {

	/**
	 * The maximum length of element names to display in a message listing element names.
	 */
	private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

	/**
	 * Used when a validation of child elements evaluated to FALSE.
	 * <br>Argument {0} = compact list of child element names, example: {elem1, elem2}
	 */
	private static final String MSG_EVALUATION_FALSE_CHILD_ELEMENTS =
		"At least one child element, in the following group of element names, must exist and be valid:"
		+ " {0}";

	/**
	 * Element definitions for which at least one of these must occur.
	 */
	private Collection<? extends ElementDefItem> group;

	/**
	 * Instantiates this rule.
	 * @param group Must at least one of the child elements, in this group, exist and be valid?
	 */
	public RuleOneOrMoreChildElement(final Collection<? extends ElementDefItem> group) {
		// A null group becomes an empty list. An empty group always evaluates to FALSE.
		this.group = group != null ? group : Collections.<ElementDefItem>emptyList();
	}

	/**
	 * @return Must at least one of these occur?
	 */
	protected Collection<? extends ElementDefItem> getGroup() {
		return group;
	}

	/**
	 * @return The result of this validation rule.
	 */
	@Override
	public RuleEvaluationResult validate(final Collection<? extends ValidationResult> results,
		final ValidationMessages messages, final String pathXPath) {

		/*
		 * Walk through all results, for child element items, and check whether there is
		 * at least one result.
		 */
		int countChildElementsValid = 0;
		// Null results skip the search entirely, so the rule evaluates to FALSE and adds the
		// error.
		if (null != results) {

			// Only ElementDefStaticChild entries are examined. A dynamic child in the group can
			// never make this rule TRUE.
			for (final ElementDefItem elementItem : getGroup()) {
				/*
				 * Note that we are currently handling static children only, not dynamic children.
				 */
				if (elementItem instanceof ElementDefStaticChild) {
					// The first result whose validation item equals this definition is used. Any
					// other result type, or no result, adds nothing to the count.
					final ValidationResult result =
						ValidationEngine.getResultForItem(results, elementItem);
					/*
					 * If this is a static child element, and it successfully validated,
					 * then increment the successful validation count, and check whether
					 * this one validation renders this rule's evaluation to TRUE.
					 */
					if (result instanceof ValidationResultElementMatchedCardinality) {
						final ValidationResultElementMatchedCardinality
							matchedCardinality = (ValidationResultElementMatchedCardinality) result;
						// Counts are summed across definitions and the method returns at the first
						// positive total. For example, counts 0, 0, 2 return TRUE at the third
						// definition.
						countChildElementsValid += matchedCardinality.count();
						if (countChildElementsValid >= 1) {
							return RuleEvaluationResult.TRUE;
						}
					}
				}
			}
		}

		/*
		 * The identified child elements, in the specified group, are missing and/or invalid,
		 * so this evaluates to false.
		 */
		final String path = null != pathXPath ? pathXPath : "";
		// The message names every element in the group, including dynamic ones that were not
		// checked.
		final String combinedAttributeNames = StringUtil.toSingleString(
			ElementDefItem.getNames(group), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
		messages.addError(path + MessageFormat.format(MSG_EVALUATION_FALSE_CHILD_ELEMENTS, combinedAttributeNames));
		return RuleEvaluationResult.FALSE;
	}

	/**
	 * Builds a string to describe this object.
	 * @param sb To build a string for this object.
	 * @param tabLevel Number of first tab characters to insert.
	 * @return The completed string containing a description of this object.
	 */
	@Override
	public StringBuilder buildString(final StringBuilder sb, final int tabLevel) {
		StringUtil.toStringSimpleClass(sb, this, tabLevel);
		StringUtil.toStringLabeled(sb, "Elements", getGroup(), tabLevel + 1);
		return sb;
	}

	/**
	 * Converts this object in a human-readable string for logging purposes.
	 */
	@Override
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}
}
