package com.novell.nds.dirxml.engine.cache;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides data access methods to support DServer
 * cache event decoding. All methods throw EOFException if the
 * end of the stream is reached before the complete value can
 * be read because all data is assumed to be part of a record
 * and so needs to be complete.
 */
public class DxEventInputStream extends java.io.InputStream
{
	/**
	 * Only bit 0 of a string's metadata byte selects the encoding; readString() ignores the other
	 * bits.
	 */
	public static final byte	STRING_ENCODING_MASK	= 1;
	public static final byte	STRING_ENCODING_UTF8	= 0;
	public static final byte	STRING_ENCODING_UTF16	= 1;


	/**
	 * Underlying stream; reads through this class are capped by dataSize, and close() closes it
	 * too.
	 */
	protected InputStream	is;

	// Remaining size of data for this event. When we create a new
	// DxEventInputStream, only the size is read and exceptions
	// can be thrown to trigger cache recovery for instance, but no
	// other data is read. So we make sure that we do not read more
	// than we are allowed, even if the actual stream has more data.
	// This is the only reason that we cannot just use the actual stream.
	protected int	dataSize;

	// Remaining data size at the mark. -1 indicates that we have not been marked.
	protected int markPos = -1;


	/**
	 * Creates a DxEventInputStream from a standard InputStream. Reads
	 * the data size from the given InputStream.
	 *
	 * @param		is		The InputStream to read from.
	 */
	public DxEventInputStream (InputStream is) throws IOException
	{
		this.is = is;

		// Mark the stream unlimited and leave it there until commit or abort.
		is.mark(Integer.MAX_VALUE);

		// Default data size in case we can't read it.
		dataSize = 4;

		// The default of 4 lets read_uint32() get through the limit in read() for exactly the size
		// field. The stored size counts only the bytes after the field, and reset() rewinds to the
		// start of the field, so 4 is added back: a field of 16 gives dataSize 20.
		try {
			dataSize = read_uint32();
			 // Add in size of size
			dataSize += 4;
			is.reset();
		} catch (IOException ioe) {
			// Rewind on failure as well, so the caller can rescan from the event's first byte.
			is.reset();
			throw ioe;
		}
	}


	/**
	 * Creates a DxEventInputStream from the given byte array. The size
	 * of the data is determined by the length of the array.
	 *
	 * @param		data		The contents of the event.
	 */
	public DxEventInputStream (byte[] data)
	{
		is = new ByteArrayInputStream(data);
		// No size prefix is consumed here; every byte of the array counts as event data.
		dataSize = data.length;
	}


	/**
	 * Read a byte from the stream and throw EOFException if error or end
	 * of stream.
	 *
	 * @return					The value of the read byte.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	protected int readOne () throws IOException
	{
		// Goes through read(), so running past the event's size is reported as EOFException, the
		// same as the end of the underlying stream.
		int b = read();
		if (b == -1) {
			throw new EOFException();
		}

		return b;
	}


	/**
	 * Read an 8-bit number from the stream.
	 *
	 * @return					The value of the read byte.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public byte read_uint8 () throws IOException
	{
		// Values 128 to 255 come back as negative bytes; mask with 0xff to get them unsigned.
		return (byte)readOne();
	}


	/**
	 * Read a 16-bit number from the stream in network byte order.
	 *
	 * @return					The value of the read bytes.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public char read_uint16 () throws IOException
	{
		// Java evaluates operands left to right, so the first byte is the high one: 0x12 then 0x34
		// gives 0x1234. The char result is unsigned.
		return (char)((readOne() << 8) | readOne());
	}


	/**
	 * Read an 32-bit number from the stream in network byte order.
	 *
	 * @return					The value of the read bytes.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public int read_uint32 () throws IOException
	{
		// Same ordering as read_uint16(). Values from 0x80000000 up come back as negative ints, so
		// FF FF FF FE yields -2.
		return (readOne() << 24) |
			(readOne() << 16) |
			(readOne() << 8) |
			(readOne());
	}


	/**
	 * Read an entry ID from the stream.
	 *
	 * @return					The entry ID.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public long readEntryID () throws IOException
	{
		return read_uint32() & 0xffffffffL;
	}


	/**
	 * Read a schema ID from the stream.
	 *
	 * @return					The schema ID.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public long readSchemaID () throws IOException
	{
		return read_uint32() & 0xffffffffL;
	}


	/**
	 * Read a UTF-8 Length from the stream. This is a
	 * modified ASN.1 packed encoding.
	 *
	 * @return					The length.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public int readUTF8Length () throws IOException
	{
		// Single octets give 0 to 127. A two-octet example: 0xC3 0x01 gives (3 << 6) | 1 = 193.
		int c = readOne();

		// It is single octet encoding if top bit is not set.
		if ((c & 0x80) != 0) {

			if ((c & 0xe0) == 0xc0) {
				// Two octet encoding. Mask off three bits from first octet
				// and shift left by six, then read next octet, mask off
				// top two bits and add.
				c = (c & 0x1f) << 6;
				c |= (readOne() & 0x3f);
			} else if ((c & 0xf0) == 0xe0) {
				// Three octet encoding. Mask off four bits from first octet
				// and shift left by twelve. Read next octet, mask off two
				// bits and shift left six and add. Read next octet, mask off
				// two bits and add.
				c = (c & 0x0f) << 12;
				c |= (readOne() & 0x3f) << 6;
				c |= (readOne() & 0x3f);
			} else if ((c & 0xf8) == 0xf0) {
				// Four octet encoding. Mask off three bits from first octet
				// and shift left by eighteen. Read next octet, mask off two
				// bits and shift left six and add. And so on.
				c = (c & 0x07) << 18;
				c |= (readOne() & 0x3f) << 12;
				c |= (readOne() & 0x3f) << 6;
				c |= (readOne() & 0x3f);
			} else if ((c & 0xfc) == 0xf8) {
				// Five octet encoding. Mask off two bits from first octet
				// and shift left by 24. Read next octet, mask off two bits
				// and shift left 18 and add. And so on.
				c = (c & 0x03) << 24;
				c |= (readOne() & 0x3f) << 18;
				c |= (readOne() & 0x3f) << 12;
				c |= (readOne() & 0x3f) << 6;
				c |= (readOne() & 0x3f);
			} else {
				// Six octet encoding. Mask off the top bit from first octet
				// and shift left by 30. Read next octet, mask off two bits
				// and shift left 24 and add. And so on.
				c = (c & 0x01) << 30;
				c |= (readOne() & 0x3f) << 24;
				c |= (readOne() & 0x3f) << 18;
				c |= (readOne() & 0x3f) << 12;
				c |= (readOne() & 0x3f) << 6;
				c |= (readOne() & 0x3f);
			}
		}

		// The result is never negative: the widest form fills at most bits 0 to 30.
		return c;
	}


	/**
	 * Read a UTF-8 or UTF-16 string from the stream.
	 *
	 * @return					The string.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public String readString () throws IOException
	{
		// Read the string metadata
		byte			meta = read_uint8();
		boolean	useUnicode = (meta & STRING_ENCODING_MASK) == STRING_ENCODING_UTF16;

		// Read the string length in bytes.
		int	charCount = readUTF8Length();

		// If it is UTF-16, read it as 16-bit characters.
		if (useUnicode) {
			// Get the number of Unicode characters.
			charCount /= 2;

			// The length is in bytes, so 10 bytes become 5 UTF-16 code units. Units are appended
			// as read, so surrogate pairs stay together.
			StringBuffer	sb = new StringBuffer(charCount);

			// Decode each character. The string is already in network byte order.
			while (charCount-- > 0) {
				char	ch = read_uint16();
				sb.append(ch);
			}

			return sb.toString();
		}

		// UTF-8 case. Read the data into a byte array first.
		byte[]	charData = new byte[charCount];

		// Read all of the data into the array.
		readAll(charData);

		// Now that we have the data, we can construct the string.
		return new String(charData, "UTF-8");
	}


	/**
	 * Read a byte array from the stream.
	 *
	 * @return					A new byte array containing the octets.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public byte[] readOctets () throws IOException
	{
		// Read the byte count.
		int	byteCount = readUTF8Length();

		// Create the byte array.
		byte[]	data = new byte[byteCount];

		// Read the whole thing in.
		readAll(data);

		// The array is exactly the encoded length, and a length of 0 gives an empty array.
		return data;
	}


	/**
	 * Read a timestamp from the input. Then convert and return it as a display string.
	 *
	 * @return					A string representing the timestamp.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public String readTimestamp () throws IOException
	{
		// Read the seconds.
		int	seconds = read_uint32();

		// Read the event count.
		int	count = read_uint16() & 0xffff;

		// Build the display string.
		return (new StringBuffer()).append(Integer.toString(seconds)).append('#').append(Integer.toString(count)).toString();
	}


	/**
	 * Attempts to read the entire amount of requested data. Throws an exception
	 * if we get an error before we get all of the data.
	 * 
	 * @param		b		The byte array to read.
	 * @exception	IOException
     *							Unspecified I/O error.
	 */
	public void readAll (byte[] b) throws IOException
	{
		// A zero-length array reads nothing and returns without error.
		int	count = b.length;
		int	off = 0;

		// Loop indefinitely.
		while (true) {

			// Read some data.
			int c = read(b, off, count);

			// Nothing more can be read (end of stream or end of event data).
			if (c <= 0) {
				// 0 means the event's limit is used up, because read() then asks the underlying
				// stream for 0 bytes; -1 means the underlying stream ended.
				break;
			}

			// Increase the offset.
			off += c;

			// If we read it all, break out.
			if ((count -= c) <= 0) {
				break;
			}
		}

		// If all of the data has not been read, then abort this.
		if (count > 0) {
			throw new EOFException();
		}
	}


	// java.io.InputStream implementation methods

	public int read () throws IOException
	{
		// Once the event's bytes are used up this reports end of stream, even when the underlying
		// stream has more data.
		if (dataSize > 0) {
			dataSize--;
			return is.read();
		} else {
			// EOF
			return -1;
		}
	}

	public int read (byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	public int read (byte[] b, int off, int len) throws IOException
	{
		// The request is capped at the remaining event size so a bulk read cannot run into the
		// next event.
		int	bytesRead = is.read(b, off, len <= dataSize ? len : dataSize);
		if (bytesRead > 0) {
			dataSize -= bytesRead;
		}
		return bytesRead;
	}

	public long skip (long n) throws IOException
	{
		// The request is capped at the remaining event size, so the cast to int cannot overflow.
		int	bytesSkipped = (int)is.skip(n <= dataSize ? n : dataSize);
		dataSize -= bytesSkipped;
		return bytesSkipped;
	}

	public int available () throws IOException
	{
		int	avail = is.available();
		return avail <= dataSize ? avail : dataSize;
	}

	public void close () throws IOException
	{
		// Later reads see a zero limit and report end of stream.
		dataSize = 0;
		is.close();
	}

	public void mark (int readlimit)
	{
		// Saves the remaining size so reset() restores the limit along with the position; the
		// underlying read limit never exceeds what is left of the event.
		markPos  = dataSize;
		is.mark(readlimit <= dataSize ? readlimit : dataSize);
	}

	public void reset () throws IOException
	{
		// A reset() without a mark does nothing. Each mark is used once, so a second reset() needs
		// a new mark().
		if (markPos != -1) {
			dataSize = markPos;
			markPos = -1;
			is.reset();
		}
	}

	public boolean markSupported ()
	{
		return is.markSupported();
	}

}
