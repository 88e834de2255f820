package com.novell.nds.dirxml.remote;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bounds reads to maxRead bytes of the wrapped stream, so a parser never consumes bytes past the
 * current message.
 */
class ReadAheadInputStream extends InputStream
{
	private InputStream is;
	private byte[] buffer = null;
	private int pos;
	private int count;
	private int maxRead;

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	
	/**
	 * Constructor for the ReadAheadInputStream object
	 *
	 * @param  is       Underlying input stream
	 * @param  maxRead  The maximum number of bytes for this buffer to read.
	 */
	public ReadAheadInputStream(InputStream is, int maxRead)
	{
		this(is, maxRead, DEFAULT_BUFFER_SIZE);
	}
	
	
	/**
	 * Constructor for the ReadAheadInputStream object
	 *
	 * @param  is          The underlying input stream to be wrapped.
	 * @param  maxRead     The maximum number of bytes for this buffer to read.
	 * @param  bufferSize  The size of the buffer.
	 */
	public ReadAheadInputStream(InputStream is, int maxRead, int bufferSize)
	{
		this.is = is;

		this.maxRead = maxRead;
		pos = 0;
		count = 0;

		// The buffer never exceeds maxRead. A maxRead of 0 gives an empty buffer and an immediate
		// end of stream.
		buffer = new byte[(bufferSize > maxRead) ? maxRead : bufferSize];
	}


	/**
	 * Returns the number of bytes that can be read (or skipped over) from
	 * this input stream without blocking by the next caller of a method for
	 * this input stream.
	 *
	 * @return the number of bytes that can be read from this input stream
	 *         without blocking.
	 */
	public int available() throws IOException
	{
		int len = is.available();

		// Capped at maxRead because the wrapped stream may already hold bytes of the following
		// message.
		return (count - pos) + (len > maxRead ? maxRead : len);
	}


	/**
	 * Read a single byte.
	 *
	 * @return the byte read or -1 if the end of the stream has been reached.
	 * @exception  IOException  If an I/O error has occurred.
	 */
	public int read() throws IOException
	{
		// Is there unread data in the buffer?
		if (pos >= count)
		{
			// No, refill buffer.
			fillBuffer();

			// Are we at the end of the file?
			if (pos >= count)
			{
				return (-1);
			}
		}

		// Return next byte in buffer.
		return buffer[pos++] & 0xFF;
	}


	/**
	 * Read a byte array.
	 *
	 * @param  b         The array to read into.
	 * @return           the number of bytes read or -1 if the end of the stream has been reached.
	 * @exception  IOException  If an I/O error has occurred.
	 */
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}


	/**
	 * Read a segment of a byte array.
	 *
	 * @param  b         The array to read into.
	 * @param  off       The offset in the array at which to start.
	 * @param  len       The maximum number of bytes to read.
	 * @return           the number of bytes read or -1 if the end of the stream has been reached.
	 * @exception  IOException  If an I/O error has occurred.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		// If we have enough data in our buffer copy from there.
		if (count - pos >= len)
		{
			// This fast path also handles len == 0, which returns 0 without touching the wrapped
			// stream.
			System.arraycopy(buffer, pos, b, off, len);
			pos = pos + len;

			return (len);
		}

		// Otherwise read into buffer
		int amountCopied = 0;
		int size;

		while (amountCopied < len)
		{
			if (count <= pos)
			{
				// Buffer is empty, refill buffer.
				fillBuffer();

				// Are we at the end of the file?
				if (count <= pos)
				{
					// Partial data is returned as a short count, and -1 is returned only when
					// nothing was copied.
					return ((amountCopied == 0) ? -1 : amountCopied);
				}
			}

			// Copy available bytes to array.
			size = ((len - amountCopied) < (count - pos) ? len - amountCopied : count - pos);
			System.arraycopy(buffer, pos, b, off + amountCopied, size);

			amountCopied += size;
			pos += size;
		}

		return amountCopied;
	}


	/**
	 * Fill the buffer with input stream.
	 *
	 * @exception  IOException  If an I/O error has occurred.
	 */
	private void fillBuffer() throws IOException
	{
		// maxRead is the remaining budget. Once it reaches 0, no further bytes are taken from the
		// wrapped stream.
		if (maxRead > 0)
		{
			// Compute the read size for the file.
			int size = (maxRead > buffer.length ? buffer.length : maxRead);

			// Read the data.
			int len = is.read(buffer, 0, size);

			// Update the buffer information.
			if (len > 0)
			{
				// If the read returns 0 or -1, pos and count are left equal, which the callers
				// treat as end of stream.
				pos = 0;
				count = len;
				maxRead -= len;
			}
		}
	}
}
