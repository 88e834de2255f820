package internal.atlaslite.jcce.zip;

import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * <p>
 * A utility used for raw Deflate (RFC 1951) compression/decompression, optionally using Base64 encoding/decoding.
 * 
 */
public class Flate {
	
	private static final int TEMP_BUFFER_SIZE = 8192;

	/**
	 * Performs a raw Deflate (RFC 1951) compression on the String encoded
	 * with the given charset.
	 *
	 * @param input the String to compress
	 * @param charset the charset, UTF-8 if null
	 * @return the compressed bytes
	 */
	public static byte[] deflateToBytes(String input, Charset charset) {
		if (charset == null)
			charset = StringUtil.UTF_8;
		// A null input throws here; only the charset has a default.
		return deflate(input.getBytes(charset));
	}

	/**
	 * <p>
	 * Perform a raw Deflate (RFC 1951) compression on the bytes.
	 * </p>
	 *
	 * @param input The bytes to compress.
	 * @return the compressed output.
	 */
	public static byte[] deflate(byte[] input) {
		// nowrap=true emits raw Deflate with no zlib header or checksum, so output can only be
		// read back by an Inflater also created with nowrap=true, as in inflate.
		Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION, true);

		compresser.setInput(input);
		// Declaring the input complete lets deflate() flush the final block, so finished()
		// eventually becomes true and ends the loop.
		compresser.finish();

		@SuppressWarnings("resource")
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length / 2);
		byte[] buf = new byte[TEMP_BUFFER_SIZE];
		int bytesReturned = -1;
		do {
			// make sure compresser has not read everything yet
			if (bytesReturned == 0 && compresser.needsInput()) {
				// Feed the input not yet consumed
				final byte[] remaining = new byte[input.length
						- compresser.getTotalIn()];
				System.arraycopy(input, compresser.getTotalIn(), remaining, 0,
						remaining.length);
				compresser.setInput(remaining);
			}

			bytesReturned = compresser.deflate(buf);
			baos.write(buf, 0, bytesReturned);
		} while (!compresser.finished());
		compresser.end();
		return baos.toByteArray();
	}

	/**
	 * <p>
	 * Perform a raw Deflate (RFC 1951) compression on the bytes, but convert the
	 * result to a Base64 encoded String.
	 * </p>
	 *
	 * @param input The bytes to compress.
	 * @return the compressed output as Base64 encoded String.
	 */
	public static String deflateToBase64(byte[] input) {
		return Base64Util.encode(deflate(input));
	}

	/**
	 * <p>
	 * Perform a raw Deflate (RFC 1951) decompression on the Base64 encoded String.
	 * </p>
	 *
	 * @param input The Base64 encoded String to decompress.
	 * @return the decompressed bytes, or null on failure.
	 */
	public static byte[] inflateToBytes(String input) {
		try {
			// Any Base64 or inflate error is swallowed here, so callers only see null.
			return inflate(Base64Util.decodeMIME(input));
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * <p>
	 * Performs a raw Deflate (RFC 1951) decompression on the input.
	 * </p>
	 *
	 * @param input The bytes to decompress.
	 * @return the decompressed bytes, or null on failure.
	 */
	public static byte[] inflate(byte[] input) {

		try {
			final Inflater decompresser = new Inflater(true);
			decompresser.setInput(input);

			@SuppressWarnings("resource")
			ByteArrayOutputStream baos = new ByteArrayOutputStream(
					input.length * 2);
			byte[] buf = new byte[TEMP_BUFFER_SIZE];
			try {
				do {
					if (decompresser.needsInput()) {
						byte[] remaining = new byte[decompresser.getRemaining()];
						System.arraycopy(input, input.length
								- decompresser.getRemaining(), remaining, 0,
								remaining.length);
						decompresser.setInput(remaining);
					}
					int count = decompresser.inflate(buf);
					baos.write(buf, 0, count);
					// stop on empty or truncated input instead of looping forever
					if (count == 0 && decompresser.needsInput())
						break;
				} while (!decompresser.finished());
			} catch (DataFormatException e) {
				decompresser.end();
				return null;
			}
			// Reached once the stream is finished or the input runs out.
			decompresser.end();
			return baos.toByteArray();
		} catch (Throwable t) {
		}
		// Reached on any Throwable, including a null input.
		return null;
	}
}
