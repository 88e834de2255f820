/*
 * Collects form fields as names with one or more text values and writes them as one UTF-8
 * application/x-www-form-urlencoded body. Names keep the order in which each was first added, and
 * the values for a name stay together in the order they were added. The set of sensitive names is
 * used in two places: the debug text from buildString, and the default log formatter, which masks
 * those values in the encoded bytes. A caller-supplied formatter replaces that masking. The
 * abbreviated flag only changes how buildString prints plain String values.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.uri.FormQuery;
import internal.atlaslite.jcce.uri.PercentCodex;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a simple multi-map as a flat application/x-www-form-urlencoded string.  Value types supported
 * include <code>CharSequence</code> (including <code>String</code>), <code>char[]</code> (a character array),
 * and a <code>null</code> reference.
 * 
 * @see FormUrlEncodedResponseReader
 */
public class FormUrlEncodedContentWriter extends ContentFormatterBase
	implements ContentWriter
{
	///
	/// Private members
	///
	private final boolean m_abbreviated;
	private final Map<String, ValueHolder> m_values
		= new LinkedHashMap<>();
	/**
	 * Sensitivity applies to a whole name. Once a name is in this set, every value under it is
	 * masked, including values added before or after through addValue(String, CharSequence).
	 */
	private final Collection<String> m_sensitiveValues // masked in buildString/toString and logging
		= new HashSet<>();
	
	///
	/// Private static methods and members
	///
	private static final PercentCodex ENCODER = FormQuery.FORM_QUERY_CODEX;
	/**
	 * A masked value is always shown as exactly SUPPRESSED_LEN copies of SUPPRESS_CHAR, so the log
	 * reveals neither the content nor the length of a secret.
	 */
	private static final char SUPPRESS_CHAR = '*';
	private static final int SUPPRESSED_LEN = 8;
	
	///
	/// Constructors
	///
	public FormUrlEncodedContentWriter()
	{
		this(false);
	}
	
	public FormUrlEncodedContentWriter(boolean abbreviated)
	{
		this(abbreviated, null);
	}
	
	public FormUrlEncodedContentWriter(boolean abbreviated,
		HasLoggingContentFormatter formatter)
	{
		super(formatter);
		
		m_abbreviated = abbreviated;
	}
	
	///
	/// Property operations
	///
	public boolean isAbbreviated()
	{
		return m_abbreviated;
	}
	
	///
	/// Operations
	///
	public void addValue(String name, CharSequence value)
	{
		// See if this name was previously used (multiple values)
		ValueHolder v = m_values.get(name);
		if(v == null)
			{
			v = new ValueHolder();
			m_values.put(name, v);
			}
		// A null value is stored as is, and buildString shows it masked because null is not a
		// String.
		v.addValue(value);
	}
	
	public void addSensitiveValue(String name, CharSequence value)
	{
		addValue(name, value);
		m_sensitiveValues.add(name);
	}
	
	public void addValue(String name, char[] value)
	{
		// See if this name was previously used (multiple values)
		ValueHolder v = m_values.get(name);
		if(v == null)
			{
			v = new ValueHolder();
			m_values.put(name, v);
			}
		// The array is wrapped in a CharBuffer, not copied, so any change made to it before
		// writeContent appears in the output.
		v.addValue(value);
		
		// Character-array values count as secrets, so the whole name is masked, even if other
		// values under it were added as plain text.
		m_sensitiveValues.add(name); // always sensitive
	}
	
	@Override public MediaType getMediaType()
	{
		return MediaType.APPLICATION_FORM_URLENCODED;
	}
	
	@Override public Charset getEncoding()
	{
		return StringUtil.UTF_8;
	}
	
	@Override public void writeContent(OutputStream out) throws IOException
	{
		boolean first = true;
		// Example: addValue("a","1"), then addValue("b","2"), then addValue("a","3") writes
		// a=1&a=3&b=2, because values are grouped by name in first-use order.
		for(Map.Entry<String, ValueHolder> e: m_values.entrySet())
			{
			for(CharSequence v: e.getValue().getValues())
				{
				// A '&' is written before every pair except the first, so the body has no leading
				// or trailing separator.
				if(!first)
					out.write('&');
				
				// The name is written even when its value is not, which gives a bare name with no
				// '=' for any value that StringUtil.isDefined rejects.
				ENCODER.encode(out, e.getKey(), true);
				
				// Write the value only if defined
				if(StringUtil.isDefined(v))
					{
					out.write('=');
					ENCODER.encode(out, v, true);
					}
				
				first = false;
				}
			}
	}
	
	///
	/// Override operations
	///
	@Override public String formatForLogging(byte[] bytes, Charset charset)
	{
		// Use override
		HasLoggingContentFormatter f = getFormatter();
		// A configured formatter takes over completely, and in that case this class does not mask
		// the sensitive names.
		if(f != null)
			return super.formatForLogging(bytes, charset);
		
		// Default
		return new LogFormatter().formatForLogging(bytes, charset);
	}
	
	@Override public StringBuilder buildString(final StringBuilder sb, final int indent)
	{
		StringUtil.toStringSimpleClass(sb, this, indent);
		StringUtil.toString(sb, "Abbreviated", isAbbreviated(), indent+1);
		if(!m_values.isEmpty())
			{
			sb.append(StringUtil.getSpaces(indent+1)).append("Values:\n");
			for(Map.Entry<String, ValueHolder> e: m_values.entrySet())
				{
				sb.append(StringUtil.getSpaces(indent+2)).append(e.getKey()).append('=');
				
				final boolean sensitive = m_sensitiveValues.contains(e.getKey());
				boolean first = true;
				for(CharSequence seq: e.getValue().getValues())
					{
					if(!first)
						sb.append(',');
					
					// Any value that is not a String, such as a wrapped char[] or a null, is
					// masked too, so character-array secrets never appear in toString.
					if(sensitive || !(seq instanceof String))
						sb.append(StringUtil.displaySensitive(""));
					else if(isAbbreviated())
						StringUtil.toStringEllipsis(sb, seq);
					else
						sb.append(seq);
					
					first = false;
					}
				sb.append('\n');
				}
			}
		return sb;
	}
	
	@Override public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}
	
	///
	/// Inner classes
	///
	private static class ValueHolder
	{
		private final Collection<CharSequence> m_values
			= new ArrayList<>();
		
		public void addValue(CharSequence value)
		{
			m_values.add(value);
		}
		
		public void addValue(char[] value)
		{
			final CharBuffer cb = (value != null) ? CharBuffer.wrap(value) : null;
			m_values.add(cb);
		}
		
		public Iterable<? extends CharSequence> getValues()
		{
			return m_values;
		}
	}
	
	private class LogFormatter implements HasLoggingContentFormatter
	{
		@Override public String formatForLogging(byte[] bytes, Charset charset)
		{
			// Copies the encoded body into sb and masks the values of sensitive names. Every
			// append is paired with index++, so index stays equal to sb.length() inside the loop.
			final Reader r = new InputStreamReader(new MemoryInputStream(bytes), charset);
			final StringBuilder sb = new StringBuilder(256);
			try
				{
				boolean writeSuppressed = false;
				int index = 0, lastIndex = 0, startIndex = 0;
				for(int i; (i = r.read()) != -1; )
					{
					final char c = (char)i;
					if(c == '=')
						{
						// Check 'name' against values
						final String name = PercentCodex.decode(sb.subSequence(startIndex, index));
						// The name is the text since the last '&' (startIndex), percent-decoded so
						// that it matches the raw names in m_sensitiveValues. The '=' itself then
						// falls through and is copied.
						writeSuppressed = m_sensitiveValues.contains(name);
						lastIndex = index + 1;
						}
					else if(c == '&')
						{
						// Pads a short secret to the fixed mask length. For example, pw=ab&x=1
						// becomes pw=********&x=1, while a 12-character secret is cut down to the
						// same eight stars by the branch below.
						if(writeSuppressed && (index - lastIndex) < SUPPRESSED_LEN)
							{
							for(int a = (index - lastIndex); a < SUPPRESSED_LEN; a++)
								{
								sb.append(SUPPRESS_CHAR);
								index++;
								}
							}
						writeSuppressed = false;
						startIndex = index + 1;
						}
					else if(writeSuppressed)
						{
						// Characters after the eighth are dropped rather than masked, which hides
						// the true length.
						if((index - lastIndex) >= SUPPRESSED_LEN)
							continue;
						
						sb.append(SUPPRESS_CHAR);
						index++;
						continue;
						}
					
					sb.append(c);
					index++;
					}
					
				// Applies the same padding to a sensitive value that runs to the end of the body
				// with no closing '&'.
				if(writeSuppressed && (index - lastIndex) < SUPPRESSED_LEN)
					{
					for(int a = (index - lastIndex); a < SUPPRESSED_LEN; a++)
						sb.append(SUPPRESS_CHAR);
					}
				}
			catch(IOException e)
				{
				// Ignore
				}
			// If a read fails, the text built so far is returned.
			return sb.toString();
		}
	}
}
