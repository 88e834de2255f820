package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collections;
import java.util.Map;

/**
 * Replaces tags, inside a URL value, with their tag values
 * before validating the URL.
 *
 */
public class UrlWithTagsValidator
	extends UrlWithReferencesValidator {

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Fields ///////////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * Tags, inside attribute values, to scan and replace with object values.
	 */
	private final Map<? extends String, ? extends String> m_tagValues;

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Constructors /////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * @param tagValues Tags, inside attribute values, to scan and replace with object values.
	 */
	public UrlWithTagsValidator(final Map<? extends String, ? extends String> tagValues) {
		this(tagValues, null);
	}

	/**
	 * Constructor.
	 * @param tagValues Tags, inside attribute values, to scan and replace with object values.
	 * @param references To validate this value, when not defined as an actual value.
	 */
	public UrlWithTagsValidator(
		final Map<? extends String, ? extends String> tagValues, final Map<? extends String, ? extends String> references) {
		super(references);
		// A null or empty tag map is replaced by the immutable empty map, so validate, hashCode
		// and equals never iterate a null map.
		if (CollectionUtil.isEmpty(tagValues)) {
			m_tagValues = Collections.emptyMap();
		} else {
			m_tagValues = tagValues;
		}
	}

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Protected Methods ///////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
	 * @return Tags, inside attribute values, to scan and replace with object values.
	 */
	protected Map<? extends String, ? extends String> getTagValues() {
		return m_tagValues;
	}

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Public Methods ///////////////////////////
	///////////////////////////////////////////////////////////////////////

	@Override
	public ValidationResultValue validate(String value, final ValidationItem itemUsingValue) {
		if (StringUtil.isDefined(value)) {
			// Tags are replaced in the map's iteration order, and each replacement sees the output
			// of the earlier ones. With "${a}" mapped to "x${b}" and "${b}" mapped to "y",
			// handling ${a} first gives "xy", while handling ${b} first leaves "x${b}".
			for (final Map.Entry<? extends String, ? extends String> tagEntry : getTagValues().entrySet()) {
				// The indexOf check skips the replacement call when the tag does not occur.
				final int pos = value.indexOf(tagEntry.getKey());
				if (pos >= 0) {
					value = StringUtil.replaceSubString(value, tagEntry.getKey(), tagEntry.getValue());
				}
			}
		}
		// Undefined values reach the URL validation unchanged.
		return super.validate(value, itemUsingValue);
	}

	@Override
	public int hashCode() {
		// Mixes the tag map into the base hash so that validators equal under equals also hash
		// alike.
		return HashCodeUtil.hash(super.hashCode(), getTagValues());
	}

	/**
	 * Is the object specified equal to this object?
	 * @param o To compare, can be null.
	 * @return Is the object specified equal to this object?
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Both the base fields and the runtime type must match before the tag maps are compared.
		if (!super.equals(o) || !(o instanceof UrlWithTagsValidator)) {
			return false;
		}
		return CollectionUtil.equals(getTagValues(), ((UrlWithTagsValidator) o).getTagValues());
	}

	@Override
	public StringBuilder buildString(final StringBuilder sb, final int tabLevel) {
		final StringBuilder sb2 = super.buildString(sb, tabLevel);
		// The Tags section is written only when there are tags, one level under the base
		// description.
		if (!CollectionUtil.isEmpty(getTagValues())) {
			sb2.append(StringUtil.getSpaces(tabLevel + 1)).append("Tags:\n");
			StringUtil.toString(sb2, getTagValues(), tabLevel + 2);
		}
		return sb2;
	}
}
