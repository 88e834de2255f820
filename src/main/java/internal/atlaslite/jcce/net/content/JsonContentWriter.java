package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A JSON-based request writer that implements the <code>ContentWriter</code>
 * interface.
 */
public class JsonContentWriter extends ContentFormatterBase implements ContentWriter {
	///
	/// Member variables
	///
	private final HasToJson m_json;
	private final Charset m_charset;

	///
	/// Constructors
	///
	/**
	 * Constructor
	 * 
	 * @param json A non-<code>null</code> JSON descriptor of the object being written to the
	 * OutputStream.
	 */
	public JsonContentWriter(HasToJson json) {
		// Defaults to UTF-8 when no charset is given.
		this(json, StringUtil.UTF_8);
		}
	
	/**
	 * Constructor
	 * 
	 * @param json A non-<code>null</code> JSON descriptor of the object being written to the
	 * OutputStream.
	 * @param formatter The content formatter service to provide diagnostic formatting of the
	 * contents for debugging purposes (e.g. logging).  Can be <code>null</code>.
	 */
	public JsonContentWriter(HasToJson json, HasLoggingContentFormatter formatter) {
		this(json, StringUtil.UTF_8, formatter);
		}
	
	/**
	 * Constructor
	 * 
	 * @param json A non-<code>null</code> JSON descriptor of the object being written to the
	 * OutputStream.
	 * @param charset The character set for converting the JSON character content.
	 */
	public JsonContentWriter(HasToJson json, Charset charset) {
		this(json, charset, null);
		}

	/**
	 * Constructor
	 * 
	 * @param json A non-<code>null</code> JSON descriptor of the object being written to the
	 * OutputStream.
	 * @param charset The character set for converting the JSON character content.
	 * @param formatter The content formatter service to provide diagnostic formatting of the
	 * contents for debugging purposes (e.g. logging).  Can be <code>null</code>.
	 */
	public JsonContentWriter(HasToJson json, Charset charset, HasLoggingContentFormatter formatter) {
		super(formatter);
		
		// Not checked here; a null json fails only when writeContent or toString uses it.
		m_json = json;
		// A null charset makes OutputStreamWriter throw in writeContent.
		m_charset = charset;
		}

	/**
	 * Accesses the JSON descriptor of the data that will be written to the <code>OutputStream</code>.
	 * 
	 * @return The JSON descriptor for the data model.
	 */
	protected HasToJson getJson() {
		return m_json;
		}

	@Override public MediaType getMediaType() {
		return MediaType.APPLICATION_JSON;
		}

	@Override public Charset getEncoding() {
		return m_charset;
		}
	
	@Override public void writeContent(OutputStream out) throws IOException
	{
		// Closing this writer also closes out, so nothing more can be written to that stream
		// afterwards.
		try (final Writer writer = new OutputStreamWriter(out, getEncoding())) {
			// JSON to Writer (also uses encoding property)
			JSONSerializer s = new JSONSerializer(writer);
			getJson().toJson(s);
			writer.flush();
			}
		}
	
	/**
	 * Serializes the whole descriptor on every call; subclasses can override this to change what
	 * toString shows.
	 */
	protected String getDataString() {
		return JSONUtils.toString(getJson());
		}

	@Override public StringBuilder buildString(StringBuilder sb, int indent)
	{
		StringUtil.toStringSimpleClass(sb, this, indent);
		// toString serializes the full data each time it is called.
		StringUtil.toString(sb, "Data", getDataString(), indent+1);
		StringUtil.toString(sb, "Media type", getMediaType(), indent+1);
		StringUtil.toString(sb, "Charset", getEncoding(), indent+1);
		return sb;
		}

	@Override final public String toString() {
		return buildString(new StringBuilder(), 0).toString();
		}
	}
