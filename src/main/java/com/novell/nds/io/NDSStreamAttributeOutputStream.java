package com.novell.nds.io;

import java.io.IOException;
import java.io.OutputStream;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
 * Writes one stream attribute value through a duplicated context that it owns and frees on close;
 * pos is the next write offset.
 */
public class NDSStreamAttributeOutputStream extends OutputStream
{
	private JCContext context = null;
	private long pos = 0L;

	/**
	 * Creates an OutputStream so that it can write a stream attribute value to
	 * an ndi directory entry.  The OutputStream resolves to a new
	 * directory context, so resolve to the name of the entry that contains the
	 * stream, and not to the stream attribute itself,
	 *
	 * @param context the context used to resolve to the entry
	 *
	 * @param entryDN the DN name of the entry that has the stream attribute to write
	 *
	 * @param attributeName the name of the stream attribute to write
	 *
	 * @throws IOException failed to resolve or write to stream
	 */
	public NDSStreamAttributeOutputStream(JCContext context, String entryDN,
						String attributeName)
		throws IOException
	{
		super();
		try
		{
			// Duplicating keeps resolve, modify and close off the caller's context.
			this.context = context.duplicate();
			// Resolve.
			this.context.resolve(131138 , entryDN);
			this.context.authenticate();

			// Set the stream attribute value on the entry.
			JCValue[] v = {
				new JCStreamValue(attributeName, 5,
														0, new JCTimestamp())
				};
			// modifyEntry runs before openStream, so the attribute value is already set on the
			// entry when the stream is opened.
			JClient.modifyEntry(this.context, v);

			// Open the stream for writing and write an empty block to it.
			NDSStreamAttributeInputStream.openStream(this.context, attributeName,
															2);
			// Length 0 at offset 0 writes no data and pos stays 0, so the first write starts at
			// offset 0.
			JClient.writeStream(this.context, 0, 0, new byte[1]);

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
	 * Creates an OutputStream so that it can write a stream attribute value to
	 * an ndi directory entry.  The OutputStream expects the context to
	 * already be resolved to the name of the entry that contains the
	 * stream.
	 *
	 * @param context the context already resolved to the entry
	 *
	 * @param attributeName the name of the stream attribute to write
	 *
	 * @throws IOException failed to write to stream
	 */
	public NDSStreamAttributeOutputStream(JCContext context,
						String attributeName)
		throws IOException
	{
		try
		{
			this.context = context.duplicate();

			// Set the stream attribute value on the entry.
			JCValue[] v = {
				new JCStreamValue(attributeName, 5,
														0, new JCTimestamp())
				};
				JClient.modifyEntry(this.context, v);
				// Open the stream for writing and write an empty block to it.
				NDSStreamAttributeInputStream.openStream(this.context, attributeName,
															2);
				JClient.writeStream(this.context, 0, 0, new byte[1]);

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
	 * Closes this stream and does the necessary cleanup.
	 *
	 * @exception IOException if an I/O Error occurs.
	 */
	public void close() throws IOException
	{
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
	 * Writes <b>length</b> bytes from the byte array <b>buf</b>
	 * starting at position <b>offset</b> to this output stream.
	 *
	 * @param buf the buffer to write
	 * @param offset the offset position to start writing from in the
	 * buffer
	 * @param length the number of bytes to write to the output stream
	 * from the buffer
	 *
	 * @throws IOException is thrown if there are any problems writing
	 * out the data to the NDS stream attribute value
	 */
	public void write(byte[] buf, int offset, int length)
				  throws IOException
	{
		int bytesWritten = 0;
		try
		{
			// With offset zero, the caller's buffer is written directly without a copy.
			if( offset == 0 )
			{
				bytesWritten = (int)JClient.writeStream(this.context, pos,
												length, buf);
			}
			else
			{
				// If length runs past the end of buf, arraycopy throws an index exception, which
				// the generic catch turns into an IOException.
				byte[] b1 = new byte[length];
				//Copy length bytes from buf, starting at offset to b1.
				System.arraycopy(buf, offset, b1, 0, length);
				//Now write to the stream at the current position.
				bytesWritten = (int)JClient.writeStream(this.context, pos,
														length, b1);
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

		// pos advances by the count writeStream reports, not by length.
		pos += bytesWritten;
	}

	public void write(int b)
					throws IOException
	{
		// The cast keeps only the low 8 bits, as OutputStream.write(int) requires.
		write( new byte[]{(byte)b}, 0, 1 );
	}

	public void write(byte[] b)
					throws IOException
	{
		// A null b throws NullPointerException here.
		write( b, 0, b.length );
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
