/*
 * Produces a log view of a JSON body by parsing the bytes and replaying the parse events into a
 * serializer that masks sensitive members and writes to a string. Indentation, whitespace and the
 * names of members to mask are set on the formatter beforehand and copied onto a new serializer on
 * each call. Failures during parsing come back as message text rather than exceptions, and empty
 * content falls back to the interface's default formatting.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSensitiveSerializer;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * JSON content formatter which by default prints simplified JSON.
 */
public class JsonLoggingContentFormatter implements HasLoggingContentFormatter
{
	///
	/// Private members
	///
	private boolean m_indent;
	/**
	 * When this is null, the serializer keeps its own whitespace.
	 */
	private String m_whitespace;
	/**
	 * Created lazily; both null and empty mean that no member is masked.
	 */
	private Collection<String> m_sensitiveMemberNames;
	
	///
	/// Property operations
	///
	public boolean isIndent() {
		return m_indent;
		}
	
	public void setIndent(boolean indent) {
		m_indent = indent;
		}
	
	public String getWhitespace() {
		return m_whitespace;
		}
	
	public void setWhitespace(String whitespace) {
		m_whitespace = whitespace;
		}
	
	public Collection<? extends String> getSensitiveMemberNames() {
		// Returns a read-only view, so names added later through addSensitiveMemberName show up in
		// it until setSensitiveMemberNames replaces the list.
		return (m_sensitiveMemberNames != null) ? Collections.unmodifiableCollection(
			m_sensitiveMemberNames) : Collections.<String>emptyList();
		}
	
	public JsonLoggingContentFormatter setSensitiveMemberNames(Collection<? extends String> names) {
		// An empty argument clears the existing list in place. Otherwise the names are copied into
		// a new list, so later changes to the caller's collection have no effect.
		if(CollectionUtil.isEmpty(names)) {
			if(m_sensitiveMemberNames != null) {
				m_sensitiveMemberNames.clear();
				}
			}
		else
			{
			m_sensitiveMemberNames = new ArrayList<>(names);
			}
		return this;
		}
	
	public JsonLoggingContentFormatter addSensitiveMemberName(String name) {
		// Undefined names are ignored, and duplicates are not checked.
		if(StringUtil.isDefined(name)) {
			if(m_sensitiveMemberNames == null) {
				m_sensitiveMemberNames = new ArrayList<>();
				}
			m_sensitiveMemberNames.add(name);
			}
		return this;
		}
	
	///
	/// Operations
	///
	@Override public String formatForLogging(byte[] bytes, Charset charset)
	{
		if(!ArrayUtil.isEmpty(bytes))
			{
			StringWriter sw = new StringWriter();
			JSONSensitiveSerializer s = new JSONSensitiveSerializer(sw);
			
			// Set properties
			s.setIndent(isIndent());
			// Whitespace is passed on only when it is non-null, and names only when the list is
			// non-empty; otherwise the serializer keeps its defaults.
			if(getWhitespace() != null)
				s.setWhitespace(getWhitespace());
			if(!CollectionUtil.isEmpty(getSensitiveMemberNames()))
				s.setSensitiveMemberNames(getSensitiveMemberNames());
			
			// Parse
			JSONParserFactory factory = JSONParserFactory.newInstance();
			// The parser uses s as its handler, so the output is built during parse().
			JSONParser parser = factory.newParser(new MemoryInputStream(bytes), charset);
			parser.setHandler(s);
			try
				{
				parser.parse();
				sw.flush();
				return sw.toString();
				}
			catch(JSONParseException e)
				{
				// Handle JSON parse exceptions separately
				return "Error parsing JSON: " + e.toString();
				}
			catch(Throwable e)
				{
				// Any other failure, including a runtime error from the serializer, is reported as
				// text rather than thrown.
				return "Unexpected error attempting to parse JSON: " + e.toString();
				}
			}
		
		// Empty content: default operation
		return HasLoggingContentFormatter.super.formatForLogging(bytes, charset);
		}
}
