package internal.atlaslite.jcce.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Reads the content of a response into a result.
 */
public interface ResponseReader<T> {
  Collection<? extends MediaType> getSupportedMediaTypes();

  T constructResponse(InputStream in, Charset charset) throws IOException;
}
