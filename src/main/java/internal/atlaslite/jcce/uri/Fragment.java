/*
 * Holds a URI fragment in decoded form. set keeps the raw text and decodes it, while setLiteral
 * stores an already decoded value and clears the raw text. toString always re-encodes the decoded
 * value with the fragment codex and never returns the raw text.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

public class Fragment extends UriComponent {

	public static final PercentCodex FRAGMENT_CODEX = new PercentCodex(null,
			"/?");

	private String m_fragment;

	public Fragment() {
		super();
	}

	public Fragment(String raw) {
		super(raw);
		set(raw);
	}

	public Fragment(Fragment copy) {
		super(copy);
		setLiteral(copy.getFragment());
	}

	@Override
	public boolean isEmpty() {
		// Empty only when the base reports empty and the fragment is null or not defined.
		return super.isEmpty() && !StringUtil.isDefined(getFragment());
	}

	public String getFragment() {
		return m_fragment;
	}

	public void set(String raw) {
		setRaw(raw);
		parse(raw);
	}

	public void setLiteral(String frag) {
		setRaw(null);
		m_fragment = frag;
	}

	/**
	 * A null raw string leaves the fragment null, and toString then returns "".
	 */
	private void parse(String raw) {
		m_fragment = null;
		if (raw != null)
			m_fragment = PercentCodex.decode(raw);
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(0, getFragment());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof Fragment) {
			Fragment other = (Fragment) obj;
			return StringUtil.areReferencesEqual(m_fragment,
					other.m_fragment );
		} else {
			return false;
		}
	}

	@Override
	protected PercentCodex getCodex() {
		return FRAGMENT_CODEX;
	}

	@Override
	public String toString() {
		// Re-encoding the decoded value means the escaping of the original raw text is not
		// necessarily kept.
		if (getFragment() != null)
			return getCodex().encode(getFragment());
		else
			return "";
	}

}
