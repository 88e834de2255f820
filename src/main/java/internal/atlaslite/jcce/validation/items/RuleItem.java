package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;

/**
 * An interface for rules to validate a group of items.
 * 
 */
interface RuleItem
	extends ValidationItem {
	/**
	 * Validates the specified items.
	 * @param results To validate.
	 * @param messages To add a message if the evaluation result is FALSE, perhaps.
	 * @param pathXPath The XPath to add to each message.
	 * @return The evaluation result.
	 */
	public RuleEvaluationResult validate(Collection<? extends ValidationResult> results,
		ValidationMessages messages, String pathXPath);
}
