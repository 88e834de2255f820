package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

/**
 * Evaluates attribute values with respect to the rule:
 *
 * <ul>
 * <li>"All of the attributes, in the list, must exist and be valid."</li>
 * </ul>
 *
 */
public class RuleAllAttributes
	implements RuleItem {
	/**
	 * The maximum length of attribute names to display in a message listng attribute names
	 * for which have invalid values.
	 */
	private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

	/**
	 * Used when validation of attribute values evaluated to FALSE.
	 * <br>Argument {0} = compact list of attribute names, example: {attr1, attr2}
	 */
	private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
		"All of the attribute values, in the following group of attribute names, must exist and be valid: {0}";

	/**
	 * Must all attribute values, in this group, exist and validate?
	 */
	private Collection<? extends AttrDefItem> group;
	
	/**
	 * Instantiates this rule.
	 * @param group Must all of the attribute values, in this group, exist and be valid?
	 */
	public RuleAllAttributes(final Collection<? extends AttrDefItem> group) {
		setGroup(group);
	}

	/**
	 * Must all of the attribute values, in this group, exist and be valid?
	 */
	protected Collection<? extends AttrDefItem> getGroup() {
		return group;
	}
	
	/**
	 * Specifies the attribute definitions for which all of the group
	 * must have valid attribute values.
	 * @param group Must all attribute values, in this group, exist and validate?
	 */
	protected void setGroup(final Collection<? extends AttrDefItem> group) {
		// A null group is stored as an empty list, so validate and buildString never see null.
		// With an empty group no item can match, 0 equals 0, and the rule evaluates to TRUE.
		this.group = group != null ? group : Collections.emptyList();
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
		 * Are the number of matching items count equal to the specified group of attribute
		 * values, meaning all of these attribute valeus exist and validate successfully?
		 */
		if (matchingItems.size() == getGroup().size()) {
			// Only one pattern is passed, so each group item is counted at most once. The counts
			// are equal only when every item in the group has an existing, valid value.
			return RuleEvaluationResult.TRUE;
		}

		/*
		 * The identified attribute values, in the specified group, are missing and/or invalid,
		 * so this evaluates to false.
		 */
		final String path = null != pathXPath ? pathXPath : "";
		// The message lists the names of the whole group, not only the failing ones, limited to
		// the display length constant.
		final String combinedAttributeNames = StringUtil.toSingleString(
			AttrDefItem.getNames(getGroup()), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
		// The path is prepended with no separator. Messages must be non-null whenever the rule
		// fails.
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
