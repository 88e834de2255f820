package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;

/**
 * A response handler that ignores the content, simply reading it and putting it into a
 * NULL OutputStream.
 */
public class IgnoreResponse<T> implements ResponseReader<T>
{
	///
	/// Private members
	///
	private static Collection<? extends MediaType> SUPPORTED_TYPES
		= Arrays.asList(MediaType.values());
	
	///
	/// Factory methods
	///
	public static <T2> IgnoreResponse<T2> newInstance() {
		// Returns a new instance on each call.
		return new IgnoreResponse<T2>();
		}
	
	///
	/// Overridden methods
	///
	@Override public Collection<? extends MediaType> getSupportedMediaTypes()
	{
		// Every MediaType is claimed, so this reader can take any response.
		return SUPPORTED_TYPES;
	}
	
	@Override public T constructResponse(InputStream in, Charset charset) throws IOException
	{
		final OutputStream nullOutput = new OutputStream() {
			@Override public void write(int b) throws IOException { /* ignored */ }
			@Override public void write(byte[] b, int off, int len) throws IOException { /* ignored */ }
			@Override public void write(byte[] b) throws IOException { /* ignored */ }
			};
		// The stream is read to its end, so the content is consumed rather than left unread.
		FileUtil.readAll(nullOutput, in);
		
		// Always returns null, whatever T is.
		return null; // nothing returned
	}
}
