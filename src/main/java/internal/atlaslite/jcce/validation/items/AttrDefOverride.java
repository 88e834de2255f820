package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * A special placeholder for an overridden definition. It is used to store the attribute definition instance that
 * should be overridden.
 */
public class AttrDefOverride implements ValidationItem {
	
	/**
	 * Given override instance
	 */
	private AttrDefItem m_override;

	/**
	 * Constructs a new override definitional instance.
	 *
	 * @param p_overrideDef overriden definitional instance
	 */
	public AttrDefOverride(AttrDefItem p_overrideDef) {
		// Stored as given with no null check, so getOverride can return null.
		m_override = p_overrideDef;
	}

	/**
	 * Returns the override definitional instance
	 *
	 * @return override definitional instance
	 */
	public AttrDefItem getOverride() {
		return m_override;
	}

	/**
	 * Builds a string representation of this override into the given builder.
	 */
	public StringBuilder buildString(StringBuilder p_builder, int p_level) {
		StringUtil.toStringSimpleClass(p_builder, this, p_level);
		// The overridden definition is rendered one nesting level deeper than this item.
		StringUtil.toString(p_builder, "Override", getOverride(), p_level+1);
		return p_builder;
	}

	/**
	 * @see #buildString(java.lang.StringBuilder,int)
	 */
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}
}
