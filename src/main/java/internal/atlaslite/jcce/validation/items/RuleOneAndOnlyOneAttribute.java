package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Evaluates attribute values with respect to the rule:
 *
 * <ul>
 * <li>Exactly one of a specified group of attributes may exist and be valid.</li>
 * <li>Given two or more attribute values in a specified group,
 * exactly one of these must exist and have a valid value.</li>
 * </ul>
 *
 */
public class RuleOneAndOnlyOneAttribute
	implements RuleItem {

	/**
	 * The maximum length of attribute names to display in a message listing attribute names.
	 */
	private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

	/**
	 * Used when not exactly one attribute value, in a specified list, exists and is valid.
	 * <br>Argument {0} = compact list of attribute names, example: {attr1, attr2}
	 */
	private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
		"Only one attribute value, in the following group of attribute names, may exist and be valid:"
		+ " {0}."
		+ " Found multiple attributes with existing and valid attribute values in this set.";

	/** @see #getGroup() */
	private final Collection<? extends AttrDefItem> m_group;

	/**
	 * Instantiates this rule.
	 * @param group Must one and only one attribute value, in this group, exist and be valid?
	 */
	public RuleOneAndOnlyOneAttribute(final AttrDefItem ...group) {
		// An explicit null array is passed on as null, so the collection constructor rejects it
		// with the same exception as a short group.
		this(null != group ? Arrays.asList(group) : null);
	}

	/**
	 * Instantiates this rule.
	 * @param group Must one and only one attribute value, in this group, exist and be valid?
	 */
	public RuleOneAndOnlyOneAttribute(
	final Collection<? extends AttrDefItem> group) {
		// Fewer than two definitions is refused here, so validate always works on a group of two
		// or more.
		if (CollectionUtil.isEmpty(group) || group.size() < 2) {
			throw new IllegalArgumentException("Must have at least two attribute definitions.");
		}
		m_group = group != null ? group : Collections.<AttrDefItem>emptyList();
	}

	/**
	 * @return Must one and only of the attribute values, in this group, exist
	 * and be valid?
	 */
	protected Collection<? extends AttrDefItem> getGroup() {
		return m_group;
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
			ValidationEngine.getMatchingItems(results, getGroup(),
				new ValidationResultPatterns(
					new ValidationResultValueExistsAndValid(ValidationItemAny.getInstance(),
						ValidationValueAny.getInstance())));
		/*
		 * Is there a single matching item, given a specified group of attribute
		 * values, and meaning that only one of these attribute valeus exists
		 * and validates successfully?
		 */
		if (matchingItems.size() == 1) {
			// Only a single match passes. Zero matches and two or more matches both fall through
			// to the same error below.
			return RuleEvaluationResult.TRUE;
		}
		/*
		 * Zero or more than one attribute values exist in the specified group.
		 */
		final String path = null != pathXPath ? pathXPath : "";
		final String combinedAttributeNames = StringUtil.toSingleString(
			AttrDefItem.getNames(m_group), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
		// The error lists every name in the group, limited to the display length constant,
		// prefixed by the path with no separator.
		messages.addError(path
			+ MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, combinedAttributeNames));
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
		StringUtil.toStringLabeled(sb, "Attributes", getGroup(), tabLevel + 1);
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
