/*
 * Parses a form-urlencoded response body into an unmodifiable map, in insertion order, from each
 * field name to all of its values. Characters are scanned one at a time: '=' closes a name and '&'
 * closes a value, and each is percent-decoded through decode before it is stored. A CR LF pair
 * with nothing between it and the previous CR LF, or the start of input, ends the content early.
 * All other CR and LF characters are dropped.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.uri.PercentCodex;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Supports application/x-www-form-urlencoded responses.
 * 
 * @see FormUrlEncodedContentWriter
 */
public class FormUrlEncodedResponseReader extends ContentFormatterBase
	implements ResponseReader<Map<? extends String, ? extends Collection<? extends String>>>
{
	///
	/// Constructors
	///
	public FormUrlEncodedResponseReader()
	{
		this(null);
	}
	
	public FormUrlEncodedResponseReader(HasLoggingContentFormatter formatter)
	{
		super(formatter);
	}
	
	///
	/// Implemented interface operations
	///
	@Override public Collection<? extends MediaType> getSupportedMediaTypes()
	{
		return Collections.singleton(MediaType.APPLICATION_FORM_URLENCODED);
	}
	
	@Override public Map
		<? extends String, ? extends Collection<? extends String>>
	constructResponse(InputStream in, Charset charset) throws IOException
	{
		// Example: a=1&b=2&a=3 gives {a=[1, 3], b=[2]}. The map is wrapped as unmodifiable at the
		// end, but its value lists are plain ArrayLists.
		Map<String, Collection<String>> map = new LinkedHashMap<>();
		
		// The '&' and '=' separators are scanned on the raw input; each name and value is then
		// passed through PercentCodex's decoding stream.
		Reader r = new InputStreamReader(in, charset);
		StringBuilder sb = new StringBuilder(READ_BUFFER_LEN);
		
		// Counts the characters kept since the last CR LF, so that an empty line can be detected.
		int size = 0;
		char last = 0; // used when expecting two characters (CR+LF)
		String key = null;
		for(int i; (i = r.read()) != -1; )
			{
			final char c = (char)i;
			if(c == '\n')
				{
				if(last == '\r') // handle two-character pattern
					{
					// A CR LF at the very start also gives size 0, so such input returns an empty
					// map.
					if(size == 0)
						{
						// Empty line - assume the end of the content
						break;
						}
					size = 0; // just pass through as no character
					}
				}
			else if(c != '\r')
				{
				size++;
				if(c == EQUAL)
					{
					// An '=' with no name before it, as in =1, is rejected.
					if(sb.length() > 0)
						{
						key = decode(sb.toString(), charset);
						sb.setLength(0);
						}
					else
						throw new IOException("Invalid data: expected field name");
					}
				else if(c == AMPERSAND)
					{
					// A '&' with no pending name, as in a&b=1, is rejected, while a=& stores an
					// empty value for a.
					if(StringUtil.isDefined(key))
						{
						Collection<String> c2 = map.get(key);
						if(c2 == null)
							{
							c2 = new ArrayList<>();
							map.put(key, c2);
							}
						c2.add(decode(sb.toString(), charset));
						sb.setLength(0);
						key = null;
						}
					else
						throw new IOException("Invalid data: expected field name followed by '='");
					}
				else
					{
					// Write character to buffer
					sb.append(c);
					}
				}
			
			// Move
			last = c;
			}

		// Finish out last value
		if(StringUtil.isDefined(key))
			{
			// The last value has no trailing '&', so it is stored here. A trailing '&' leaves key
			// null and the buffer empty, and that input is accepted.
			Collection<String> c2 = map.get(key);
			if(c2 == null)
				{
				c2 = new ArrayList<>();
				map.put(key, c2);
				}
			c2.add(decode(sb.toString(), charset));
			}
		else if(sb.length() > 0)
			throw new IOException("Invalid data: expected '='");

		return Collections.unmodifiableMap(map);
	}
	
	///
	/// Private static members
	///
	private static final int READ_BUFFER_LEN = 64;
	
	/**
	 * Turns the text back into bytes in the response charset so that PercentCodex can decode %XX
	 * byte sequences, then reads the decoded bytes as characters in the same charset.
	 */
	private static String decode(String s, Charset charset) throws IOException
	{
		Reader r = new InputStreamReader(
			PercentCodex.getDecodingInputStream(new ByteArrayInputStream(s.getBytes(charset))), charset);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i; (i = r.read()) != -1; )
			sb.append((char)i);
		return sb.toString();
	}
	private static final char EQUAL = '=';
	private static final char AMPERSAND = '&';
}
