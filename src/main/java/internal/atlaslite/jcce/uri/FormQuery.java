/*
 * Holds an HTML-form style query as an ordered list of name/value pairs, parsing raw text into
 * pairs and writing pairs back with form encoding, where a space becomes '+'. The pairs live in
 * m_components. items() builds a name-to-values map from them on demand and caches it until a set
 * or add call clears the cache. The public set and add methods also clear the raw text held by the
 * base class, so toString encodes from the pairs instead of returning the old raw string. A null
 * value marks a name that appears without '='.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormQuery extends Query {

	public static final PercentCodex FORM_QUERY_CODEX = new FormQueryCodex();

	/**
	 * Flags for ASCII characters: true means the character is percent-encoded, false means it is
	 * written as is. Only letters, digits, '*', '-' and '_' stay literal, so '.', '~' and the
	 * space (outside the '+' rule) are encoded.
	 */
	static final boolean[] TABLE = new boolean[128];
	static {
		Arrays.fill(TABLE, true);
		TABLE['*'] = false;
		TABLE['-'] = false;
		for (int i = '0'; i <= '9'; i++)
			TABLE[i] = false;
		for (int i = 'A'; i <= 'Z'; i++)
			TABLE[i] = false;
		TABLE['_'] = false;
		for (int i = 'a'; i <= 'z'; i++)
			TABLE[i] = false;
	}

	private static class FormQueryCodex extends PercentCodex {

		@Override
		public String encode(CharSequence data) {
			byte[] decodeArray = new byte[6];
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				// form encoding writes a space as '+'
				if (c < 128) {
					// punctuation and whitespace has to be encoded
					if (c == ' ') {
						b.append('+'); // special by form values
					} else if (TABLE[c]) {
						encode(b, c, decodeArray);
					} else {
						b.append(c);
					}
				} else if (c >= Character.MIN_HIGH_SURROGATE
						&& c <= Character.MAX_HIGH_SURROGATE
						&& (i + 1) < data.length()
						&& data.charAt(i + 1) >= Character.MIN_LOW_SURROGATE
						&& data.charAt(i + 1) <= Character.MAX_LOW_SURROGATE) {
					// assume surrogate pair
					i++;
					// A valid high/low surrogate pair is combined into one supplementary code
					// point (65536 or above) and encoded as a whole, using up both chars. A lone
					// surrogate falls through to the single-char branch.
					encode(b,
							(((c & ~Character.MIN_HIGH_SURROGATE) << 10)
									+ (data.charAt(i) & ~Character.MIN_LOW_SURROGATE) + 65536),
							decodeArray);
				} else {
					// Non-ASCII chars that are not part of a valid pair are encoded one char at a
					// time.
					encode(b, c, decodeArray);
				}
			}
			return b.toString();

		}

		@Override
		public void encode(OutputStream out, CharSequence data,
				boolean normalizeNewlines) throws IOException {
			byte[] encodeArray = new byte[6];
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				// Only in normalizing mode does the stream variant write ' ' as '+' and turn both
				// a lone '\n' and "\r\n" into an encoded CR followed by an encoded LF. A lone '\r'
				// is left alone. Without normalization a space goes through TABLE and is
				// percent-encoded.
				if (normalizeNewlines) {
					if (c == ' ') {
						// form query handles spaces differently
						out.write('+');
						continue;
					} else if (c == '\n') {
						encode(out, '\r', encodeArray);
						encode(out, '\n', encodeArray);
						continue;
					} else if (c == '\r' && i + 1 < data.length()
							&& data.charAt(i + 1) == '\n') {
						encode(out, '\r', encodeArray);
						encode(out, '\n', encodeArray);
						i++;
						continue;
					}
				}
				if (c < 128) {
					if (TABLE[c])
						encode(out, c, encodeArray);
					else
						out.write(c);
				} else if (c >= Character.MIN_HIGH_SURROGATE
						&& c <= Character.MAX_HIGH_SURROGATE
						&& (i + 1) < data.length()
						&& data.charAt(i + 1) >= Character.MIN_LOW_SURROGATE
						&& data.charAt(i + 1) <= Character.MAX_LOW_SURROGATE) {
					i++;
					encode(
							out,
							(((c & ~Character.MIN_HIGH_SURROGATE) << 10)
									+ (data.charAt(i) & ~Character.MIN_LOW_SURROGATE) + 65536),
							encodeArray);
				} else {
					encode(out, c, encodeArray);
				}
			}
		}

	}

	/**
	 * Cache derived from m_components by items(). Every public set or add call sets it back to
	 * null.
	 */
	private Map<String, Collection<String>> m_values;

	/**
	 * Name/value pairs in the order they were added or parsed; null when nothing has been set or
	 * parsed.
	 */
	private List<String[]> m_components;

	public FormQuery() {
		super();
	}

	public FormQuery(String query) {
		super();
		set(query);
	}

	/**
	 * Copies by re-adding each pair into a new list. Each public addItem call also clears the raw
	 * text copied by the base constructor, so the copy serializes from its pairs.
	 */
	public FormQuery(FormQuery copy) {
		super(copy);
		if (!copy.isEmpty()) {
			for (String[] item : copy.m_components)
				addItem(item[0], item[1]);
		}
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && CollectionUtil.isEmpty(m_components);
	}

	/**
	 * Groups values by name in order of first appearance; for example "a=1&b=2&a=3" gives a→[1,3]
	 * and b→[2]. A name without '=' maps to a list holding null. The cache itself is returned, not
	 * a copy.
	 */
	public Map<String, Collection<String>> items() {
		if (isEmpty())
			return Collections.emptyMap();
		if (m_values == null) {
			m_values = new LinkedHashMap<String, Collection<String>>();
			for (String[] component : m_components) {
				Collection<String> values = m_values.get(component[0]);
				if (values == null) {
					values = new ArrayList<String>(2);
					m_values.put(component[0], values);
				}
				values.add(component[1]);
			}
		}
		return m_values;
	}

	public Map<String, Collection<String>> getItems() {
		return items();
	}

	public boolean itemExists(String name) {
		return items().containsKey(name);
	}

	/**
	 * Returns a read-only view, or an empty list when the name has no values.
	 */
	public Collection<String> getItem(String name) {
		Collection<String> value = items().get(name);
		if (!CollectionUtil.isEmpty(value))
			return Collections.unmodifiableCollection(value);
		else
			return Collections.emptyList();
	}

	/**
	 * Removes every pair with this name and appends the new pairs at the end, leaving the other
	 * pairs in their order. With no values, a single pair without a value is added.
	 */
	public void setItem(String name, String... values) {
		if (!StringUtil.isDefined(name))
			throw new IllegalArgumentException(
					"Query item name must not be null or empty.");
		setRaw(null);
		m_values = null;
		if (m_components == null) {
			m_components = new ArrayList<String[]>();
		} else {
			Iterator<String[]> itt = m_components.iterator();
			while (itt.hasNext()) {
				String[] item = itt.next();
				if (name.equals(item[0]))
					itt.remove();
			}
		}
		if (!ArrayUtil.isEmpty(values)) {
			for (String value : values)
				m_components.add(new String[] { name, value });
		} else {
			m_components.add(new String[] { name, null });
		}
	}

	/**
	 * Appends pairs without removing any. With no values, a pair without a value is added only if
	 * this name has none yet, so calling addItem(name) twice does not add a duplicate.
	 */
	public void addItem(String name, String... values) {
		if (!StringUtil.isDefined(name))
			throw new IllegalArgumentException(
					"Query item name must not be null or empty.");
		setRaw(null);
		m_values = null;
		if (m_components == null) {
			m_components = new ArrayList<String[]>();
		}
		if (!ArrayUtil.isEmpty(values)) {
			for (String value : values)
				m_components.add(new String[] { name, value });
		} else {
			boolean is = false;
			for (String[] item : m_components) {
				if (name.equals(item[0]) && item[1] == null) {
					is = true;
					break;
				}
			}
			if (!is) {
				m_components.add(new String[] { name, null });
			}
		}
	}

	public void setItem(String name, Collection<? extends String> values) {
		if (!CollectionUtil.isEmpty(values))
			setItem(name, values.toArray(new String[values.size()]));
		else
			setItem(name);
	}

	public void addItem(String name, Collection<? extends String> values) {
		if (!CollectionUtil.isEmpty(values))
			addItem(name, values.toArray(new String[values.size()]));
		else
			addItem(name);
	}

	public void setItem(String name, Iterable<? extends String> values) {
		if (values != null) {
			List<String> list = new ArrayList<String>();
			for (String value : values) {
				list.add(value);
			}
			setItem(name, list);
		} else {
			setItem(name);
		}
	}

	/**
	 * Unlike setItem(Iterable), values that StringUtil.isDefined rejects are dropped. If none
	 * remain, the name is added without a value.
	 */
	public void addItem(String name, Iterable<? extends String> values) {
		if (values != null) {
			List<String> list = new ArrayList<String>();
			for (String value : values) {
				if (StringUtil.isDefined(value))
					list.add(value);
			}
			if (!CollectionUtil.isEmpty(list))
				addItem(name, list);
			else
				addItem(name);
		} else {
			addItem(name);
		}
	}

	@Override
	public int hashCode() {
		// Hash and equals use only the pairs, not the raw text.
		return HashCodeUtil.hash(0, m_components);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof FormQuery) {
			FormQuery other = (FormQuery) obj;
			return CollectionUtil.equals(m_components, other.m_components);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Raw text, when present, is returned unchanged. Parsing sets it and the public set and
		// add methods clear it.
		if (getRaw() != null)
			return getRaw();
		StringBuilder b = new StringBuilder();
		if (!CollectionUtil.isEmpty(m_components)) {
			boolean first = true;
			for (String[] component : m_components) {
				if (!first)
					b.append('&');
				b.append(encode(component[0]));
				// A pair without a value is written as the bare name, with no '='.
				if (component[1] != null) {
					b.append('=');
					b.append(encode(component[1]));
				}
				first = false;
			}
		}
		return postEncode(b.toString());
	}

	public static CharSequence encode(String component) {
		return FORM_QUERY_CODEX.encode(component);
	}

	public static String decode(String component) {
		// '+' becomes a space before percent-decoding, so a literal plus must arrive as its
		// percent escape.
		return PercentCodex.decode(component.replace('+', ' '));
	}

	/**
	 * Splits at the first '=', so later '=' signs stay in the value: "k=a=b" gives k → "a=b". Both
	 * halves are decoded. Unlike the public adders, this leaves the raw text and the cache alone,
	 * which is why parse can use it.
	 */
	private void addItem(String component) {
		String name;
		String value = null;
		int idx = component.indexOf('=');
		if (idx != -1) {
			name = decode(component.substring(0, idx));
			value = decode(component.substring(idx + 1));
		} else {
			name = decode(component);
		}
		if (m_components == null)
			m_components = new ArrayList<String[]>();
		m_components.add(new String[] { name, value });
	}

	@Override
	protected void parse(String raw) {
		if (!StringUtil.isDefined(raw)) {
			m_components = null;
			return;
		}
		m_components = new ArrayList<String[]>();
		int pos = 0;
		// Splits on '&' while one remains after pos, and falls back to ';' only once no '&' is
		// left. So "a=1;b=2&c=3" yields the items "a=1;b=2" and "c=3". An empty segment, as in
		// "a&&b", is added as an empty name.
		for (int i; pos < raw.length()
				&& ((i = raw.indexOf('&', pos)) != -1 || (i = raw.indexOf(';',
						pos)) != -1);) {
			String item = raw.substring(pos, i);
			pos = i + 1;
			addItem(item);
		}
		// Adds the text after the last separator; a trailing separator adds nothing.
		if (pos < raw.length())
			addItem(raw.substring(pos));
	}

}
