package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

/**
 * Evaluates attribute value specifications with respect to the rule:
 *
 * <ul>
 * <li>At most one of a specified group of attributes may exist.
 * This is a valid evaluation when exactly one of the valid attributes, and any number of
 * invalid attributes exist.
 * Also this evaluates to be true, when this group has no existing attribute values.
 * The only attribute that this rule evaluates as false is when multiple attribute values
 * exist.</li>
 * <li>Given two or more attribute values in a specified group,
 * one of these, at most, may exist. If only none exists, this is valid.</li>
 * </ul>
 *
 */
public class RuleOnlyOneOfTheseAttributes
	implements RuleItem {

	/**
	 * The maximum length of attribute names to display in a message listing attribute names.
	 */
	private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

	/**
	 * Used when multiple attribute values, in a specified list, exist and are valid.
	 * <br>Argument {0} = compact list of attribute names, example: {attr1, attr2}
	 */
	private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
		"At most one attribute, in the following group of attribute names, may exist: {0}."
		+ " Found multiple attributes on this element.";

	/** @see #getItems() */
	private final Collection<? extends AttrDefItem> m_items;

	/**
	 * Instantiates this rule.
	 * @param items May at most one attribute value, in this group, exist and be valid?
	 */
	public RuleOnlyOneOfTheseAttributes(final AttrDefItem ...items) {
		// A null or empty array becomes null, so the collection constructor throws. A single item
		// also fails there.
		this(ArrayUtil.isEmpty(items) ? null : Arrays.asList(items));
	}

	/**
	 * Instantiates this rule.
	 * @param items May at most one attribute value, in this group, exist and be valid?
	 */
	public RuleOnlyOneOfTheseAttributes(
		final Collection<? extends AttrDefItem> items) {
		// Fewer than two definitions is refused, so validate always has a group of two or more.
		if (CollectionUtil.isEmpty(items) || items.size() < 2) {
			throw new IllegalArgumentException("Must have at least two attribute definitions.");
		}
		// The collection is kept as passed, not copied. From the array constructor it is the
		// fixed-size list backed by that array.
		m_items = items;
	}

	/**
	 * @return May at most one of the attribute values, in this group, exist
	 * and be valid?
	 */
	protected Collection<? extends AttrDefItem> getItems() {
		return m_items;
	}

	/**
	 * @return The result of this validation rule.
	 */
	@Override
	public RuleEvaluationResult validate(final Collection<? extends ValidationResult> results,
		final ValidationMessages messages, final String pathXPath) {

		/*
		 * Search results for any attribute values that exist and successfully validate,
		 * returning those validation items for these such attribute values.
		 */
		final Collection<? extends ValidationItem> matchingItems =
			ValidationEngine.getMatchingItems(results, getItems(),
				new ValidationResultPatterns(
					new ValidationResultValueExistsAndValid(ValidationItemAny.getInstance(),
						ValidationValueAny.getInstance())));
		/*
		 * Exactly one of this group of attribute values exists and validates successfully
		 * OR no attribute value from this group exists, hence this evaluation is true.
		 */
		if (CollectionUtil.isEmpty(matchingItems) || matchingItems.size() == 1) {
			// Only attributes that exist and validate are counted, so any number of existing but
			// invalid attributes still pass. Zero or one match evaluates to TRUE.
			return RuleEvaluationResult.TRUE;
		}

		/** Multiple attribute values exist in the specified group. */
		final String path = null != pathXPath ? pathXPath : "";
		final String combinedAttributeNames = StringUtil.toSingleString(
			AttrDefItem.getNames(getItems()), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
		// Reached only with two or more matches. The message lists the whole group, not just the
		// attributes found.
		messages.addError(path + MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, combinedAttributeNames));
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
		StringUtil.toStringLabeled(sb, "Attributes", getItems(), tabLevel + 1);
		return sb;
	}
}
