package com.novell.nds.io;

import com.novell.nds.dhutil.DSErr;

import java.io.IOException;
import java.io.InputStream;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JClient;

/**
 * Reads one stream attribute value through a duplicated context that it owns and frees on close;
 * pos is the offset passed on every readStream call.
 */
public class NDSStreamAttributeInputStream extends InputStream
{
	private JCContext context = null;
	private long size = 0;
	private long pos = 0;
	private long mark = 0;

	/**
	 * Creates an InputStream so that it can read a stream attribute value from
	 * an ndi directory entry.  The InputStream resolves to a new
	 * directory context, so resolve to the name of the entry that contains the
	 * stream, and not to the stream attribute itself,
	 *
	 * @param context the context used to resolve to the entry
	 *
	 * @param name the DN name of the entry that has the stream attribute to read
	 *
	 * @param attributeName the name of the stream attribute to read
	 *
	 * @throws IOException failed to resolve or read from stream
	 */
	public NDSStreamAttributeInputStream(JCContext context, String name,
							String attributeName)
		throws IOException
	{
		super();
		try
		{
			// Duplicating keeps resolve, authenticate and close off the caller's context.
			this.context = context.duplicate();
			// Resolve.
			this.context.resolve(131138 , name);
			this.context.authenticate();
			// The value returned by openStream is kept as size, and available, skip and reset
			// measure against it.
			size = openStream(this.context, attributeName, 1);
		}
		catch(JCException e)
		{
			// The duplicate is freed before rethrowing, since the caller never receives a stream
			// to close.
			if( this.context != null )
			{
				this.context.free();
				this.context = null;
			}
			throw new JCIOException(e);
		}
	}

	/**
	 * Creates an InputStream so that it can read a stream attribute value from
	 * an ndi directory entry.  Use this constructor when the context is already
	 * resolved to the entry that contains the stream attribute to read.
	 *
	 * @param context the context already resolved to the entry in which
	 * the stream attribute lies
	 *
	 * @param attributeName the name of the stream attribute to read
	 *
	 * @throws IOException failed to read from stream
	 */
	public NDSStreamAttributeInputStream(JCContext context,
				String attributeName)
			throws IOException
	{
		try
		{
			this.context = context.duplicate();
			size = openStream(this.context, attributeName, 1);
		}
		catch(JCException e)
		{
			if( this.context != null )
			{
				this.context.free();
				this.context = null;
			}
			throw new JCIOException(e);
		}
	}

	/**
	 * Returns the number of bytes that can be read from this
	 * input stream without blocking.  This is always <b>size - pos</b>.
	 *
	 * @return the number of bytes that can be read from this
	 * input stream without blocking.
	 */
	public int available() throws IOException
	{
		// This is zero after close, because close resets both size and pos.
		return (int)(size - pos);
	}

	/**
	 * Closes this stream and does the necessary cleanup.
	 *
	 * @exception IOException if an I/O Error occurs.
	 */
	public void close() throws IOException
	{
		// These are reset first, so available reports 0 even if closing the stream throws.
		size = 0;
		pos = 0;
		try
		{
			// The context is null after a first close, so a second close, or finalize after close,
			// does nothing more.
			if( context != null )
			{
				try
				{
					JClient.closeStream(context);
				}
				finally
				{
					context.free();
					context = null;
				}
			}
		}
		catch(JCException e)
		{
			throw new JCIOException(e);
		}
		super.close();
	}

	/**
	 * Sets a mark at the current position in the data stream.
	 *
	 * @param readlimit is ignored and has no effect.
	 */
	public void mark(int readlimit)
	{
		// readlimit has no effect because reads are addressed by offset, so any earlier position
		// can be returned to.
		mark = pos;
	}

	/**
	 * Reports whether this data stream supports the <b>mark()</b> and
	 * <b>reset()</b> methods.  The answer is always true.
	 *
	 * @return true.
	 */
	public boolean markSupported()
	{
		return true;
	}

	/**
	 * Returns an integer representation of the next byte in the ndi
	 * stream value.
	 *
	 * @return the next byte of data, or -1 if the end of the stream
	 * has been reached.
	 * @exception IOException if an I/O Error occurs.
	 */
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		// Any result other than one byte, including -1 at the end, maps to -1.
		if( read(b, 0, 1) != 1 )
			return -1;
		// The mask keeps byte values 128..255 from coming back as negatives that would look like
		// end of stream.
		return (b[0] & 0xff);
	}

	/**
	 * Reads up to <b>length</b> bytes of data from the stream attribute
	 * at the current position into an array of bytes.
	 *
	 * @param b the buffer into which the data is read.
	 * @param offset offset from which to start putting bytes in the buffer
	 * @param length the maximum number of bytes to read.
	 *
	 * @return the total number of bytes read into the buffer, or
	 * <code>-1</code> if there is no more data because the end of
	 * the stream has been reached.
	 * @exception IOException if an I/O error occurs.
	 */
	public int read(byte[] b, int offset, int length) throws IOException
	{
		int bytesRead = -1;

		if( length == 0 )
			return 0;

		try
		{

			// With no offset, read directly into the caller's buffer
			// instead of using a temporary one.
			if( offset == 0 )
			{
				bytesRead = (int)JClient.readStream(context, pos, length, b);
				// A zero-byte result from readStream is reported as -1, the InputStream
				// end-of-stream signal.
				if( bytesRead == 0 )
					return -1;
			}
			else
			{
				// The temporary buffer holds length bytes; only bytesRead of them are copied to
				// the caller.
				byte[] b1 = new byte[length];
				bytesRead = (int)JClient.readStream(context, pos, length, b1);
				if( bytesRead == 0 )
					return -1;
				// Move the returned bytes into the byte array passed in and
				// starting at the offset provided.
				System.arraycopy(b1, 0, b, offset, bytesRead);
			}
		}
		catch(JCException e)
		{
			throw new JCIOException(e);
		}
		// Convert any other exception to an IOException carrying
		// only its text.
		catch(Exception e)
		{
			throw new IOException(e.toString());
		}

		// Increment the position pointer.
		pos += bytesRead;

		return bytesRead;
	}

	/**
	 * Repositions this data input stream to the position at the time the
	 * <b>mark()</b> was last called on the input stream.
	 *
	 * @exception IOException if the mark lies beyond the end of the stream
	 */
	public void reset() throws IOException
	{
		if (mark > size)
		{
			throw new IOException();
		}
		pos = mark;
	}

	/**
	 * Skips over and discards <b>n</b>
	 * bytes of data from this input stream.
	 *
	 * @param n the number of bytes to be skipped.
	 * @exception  IOException
	 */
	public long skip(long n) throws IOException
	{
		// Skips stop at the end, e.g. size 100, pos 90 and n 25 skip 10.
		if (pos + n > size)
		{
			n = size - pos;
		}
		pos += n;

		return n;
	}

  /**
   * Opens the stream attribute for reading or writing, retrying
	 * a limited number of times when certain error codes are returned.
   */
  static public long openStream(JCContext context, String attrName, int flags)
  	throws JCException
  {
		// Up to 60 retries at half second intervals.
		int numberOfTries = 60;

		// Only error codes -255, -128 and -162 are retried; any other error is rethrown at once.
		long handle = 0;
		while(true)
		{
			try
			{
				handle = JClient.openStream(context, attrName, flags);
				break;
			}
			catch(JCException jce)
			{
				int errorCode = jce.getErrorCode();

				// The post-decrement allows 60 retries after the first attempt: at most 61 calls
				// and about 30 seconds of waiting.
				if( numberOfTries-- > 0 &&
					( errorCode == -255 || errorCode == DSErr.DSERR_LOCK_FAIL || errorCode == DSErr.DSERR_IO_LOCKED ) )
				{
					// An interrupt during the wait does not stop the retries.
					try{Thread.sleep(500);}catch(InterruptedException ie){}
				}
				else
					throw jce;

			}
		}
		return handle;
	}

  /**
   * Frees the context if the caller never closed the stream; close errors are ignored here.
   */
  public void finalize()
    throws Throwable
  {
    try{close();}catch(IOException ioe){}
    super.finalize();
  }

}
