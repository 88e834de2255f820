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
 * <li>At least one of the attributes, in the list, must exist and be valid.</li>
 * </ul>
 *
 */
public class RuleOneOrMoreAttribute
	implements RuleItem {

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Constants ////////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * The maximum length of attribute names to display in a message listng attribute names
	 * for which have invalid values.
	 */
	private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

	/**
	 * Used when a validation of attribute values evaluated to FALSE.
	 * <br>Argument {0} = compact list of attribute names, example: {attr1, attr2}
	 */
	private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
		"At least one attribute value, in the following group of attribute names, must exist and be valid: {0}";

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Fields ///////////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * Attribute definitions for which at least one of these must
	 * have a valid attribute value.
	 */
	private Collection<? extends AttrDefItem> group;

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Constructors /////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates this rule.
	 * @param group Must at least one of the attributes, in this list, exist and be valid?
	 */
	public RuleOneOrMoreAttribute(final Collection<? extends AttrDefItem> group) {
		// A null group becomes an empty list. An empty group can never produce a match, so
		// validate then always returns FALSE and adds an error. This differs from
		// RuleAllAttributes, where an empty group is TRUE.
		this.group = group != null ? group : Collections.<AttrDefItem>emptyList();
	}

	/**
	 * Must at least one of the groupa attributes values exist and be valid?
	 */
	protected Collection<? extends AttrDefItem> getGroup() {
		return group;
	}

	/**
	 * Returns TRUE when any group attribute has a result equal to the exists-and-valid pattern.
	 * Otherwise it adds one error prefixed by pathXPath and returns FALSE.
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
		 * Does at least one attribute value, in the specified group, exist
		 * and validate successfully?
		 */
		if (matchingItems.isEmpty() == false) {
			// Extra matches do not change the outcome. Only a count of zero fails.
			return RuleEvaluationResult.TRUE;
		}

		/*
		 * The identified attribute values, in the specified group, are missing and/or invalid,
		 * so this evaluates to false.
		 */
		final String path = null != pathXPath ? pathXPath : "";
		final String combinedAttributeNames = StringUtil.toSingleString(
			AttrDefItem.getNames(group), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
		messages.addError(path + MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, combinedAttributeNames));
		return RuleEvaluationResult.FALSE;
	}

	/**
	 * Writes the class name at tabLevel and the group under "Attributes" one level deeper.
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
