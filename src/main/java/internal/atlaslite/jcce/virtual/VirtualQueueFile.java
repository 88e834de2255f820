/*
 * Keeps a first-in, first-out queue of byte arrays in one RandomAccessFile. A 19-byte file header
 * holds the head position, the tail position and a mode byte. After it comes a chain of entries,
 * each behind an 18-byte entry header that stores the lengths of the next and previous entries,
 * and the chain ends in an empty tail header. put fills in the tail header, writes the bytes after
 * it and adds a new tail header; get reads the head entry and moves the head forward. packEntries
 * slides the live region back to the front once the file grows past its maximum size. On open, an
 * existing file is checked by walking the chain; a file that fails the check is deleted and
 * rebuilt.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.enumerations.ExecutionMode;
import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.ByteUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A queue file follows the FileHeader followed by data. The data begins
 * with an EntryHeader followed by the entry and followed at the tail by an Entry
 * header with no information in the header.
 */
@SuppressWarnings("unused")
class VirtualQueueFile
{
	public static final String FILENAME_PREFIX = "VQF";
	public static final String FILENAME_POSTFIX = ".bin";

	/**
	 * Floor for the requested minimum file size: a request below 20480 bytes is raised to 20480 in
	 * the constructor.
	 */
	private static final long MINIMUM_FILESIZE_MINIMUM = 20 * 1024;
	/**
	 * Floor for the pack threshold: a requested minimum pack size below 1024 is raised to 1024.
	 */
	private static final long MINIMUM_PACKSIZE_MINIMUM = 1024;
	/**
	 * Filler byte written over unused space in DEBUG mode; validate requires every byte before the
	 * head and after the tail header to equal it.
	 */
	public static final byte EMPTY_BYTE = 'B';
	
	private File m_file;
	private RandomAccessFile m_randomAccessFile;
	private String m_strFileIdentifier;
	private File m_path;
	private boolean m_bInitialized = false;
	private FileHeader m_fileHeader;
	/**
	 * Cached file length, refreshed by updateFileSize after each change; packing and offer refusal
	 * compare it with m_lMaximumFileSize.
	 */
	private long m_lFileSize;
	/**
	 * Entry count: set by validate on reopen, raised by put, lowered by get and reset to 0 by
	 * clear and destroy.
	 */
	private long m_lSize;
	private long m_lMininumFileSize;
	private long m_lMaximumFileSize;
	/**
	 * Free bytes that must lie in front of the head before packEntries will move the live region.
	 */
	private long m_lMinimumPackSize;
	private VirtualQueueStatistics m_statistics;
	public static final boolean DELETE_FILE_ON_DESTROY = true;
	public static final boolean DO_NOT_DELETE_FILE_ON_DESTROY = false;
	private boolean m_bDeleteOnDestroy;
	/**
	 * Taken from the existing file's header when one is reopened; in DEBUG mode freed regions are
	 * overwritten with EMPTY_BYTE.
	 */
	private ExecutionMode m_mode;
	
	public VirtualQueueFile(
		File path, 
		String fileIdentifier,
		long minimumFileSize, 
		long maximumFileSize, 
		long minimumPackSize, 
		boolean recreate,
		boolean deleteOnDestroy,
		ExecutionMode mode
		
		) throws Exception
	{
		super();
     
        // Clamping example: a minimum of 5000 becomes 20480, and a maximum of 10000 is then below
        // it, so it becomes 20480 + 1024 = 21504.
        m_lMininumFileSize = minimumFileSize;
		if (m_lMininumFileSize < MINIMUM_FILESIZE_MINIMUM)
			m_lMininumFileSize = MINIMUM_FILESIZE_MINIMUM;
		
		m_lMaximumFileSize = maximumFileSize;
		if (m_lMaximumFileSize < m_lMininumFileSize)
			m_lMaximumFileSize = m_lMininumFileSize + 1024;
		m_lMinimumPackSize = minimumPackSize;
		if (m_lMinimumPackSize < MINIMUM_PACKSIZE_MINIMUM)
			m_lMinimumPackSize = MINIMUM_PACKSIZE_MINIMUM;
		m_strFileIdentifier = fileIdentifier;
		m_path = path;
		m_bDeleteOnDestroy = deleteOnDestroy;
		m_mode = mode;
		m_statistics = new VirtualQueueStatistics();
		
		m_file = buildFileName(m_path, m_strFileIdentifier);
		
		// An existing file is reused unless recreate is set; m_bInitialized stays false on every
		// other path, so a fresh file is built below.
		if (m_file.exists()) {
			if (!recreate) {
				m_randomAccessFile = new RandomAccessFile(m_file, "rw");

				try {
					m_lSize = validate(m_randomAccessFile);
					m_fileHeader = new FileHeader(m_randomAccessFile);
					// The mode stored in the file overrides the requested mode, because the layout
					// of the existing empty regions depends on it.
					if (m_fileHeader.getMode() != m_mode.toValue())
					{
						SystemLogger.getLogger().logWarning(
								"VirtualMemoryFile: Switched file mode from requested " + 
								m_mode + " to existing file's mode " + 
								ExecutionMode.fromValue(m_fileHeader.getMode()));
						m_mode = ExecutionMode.fromValue(m_fileHeader.getMode());
					}
					updateFileSize();
					m_bInitialized = true;
				} 
				catch (Exception e) 
				{
					m_randomAccessFile.close();
					if (!m_file.delete())
						throw new java.lang.IllegalStateException("Unable to remove invalid virtual queue file: " + m_file);
				}
			} else {
				if (!m_file.delete())
					throw new IllegalStateException("Unable to delete existing virtual queue file: " + m_file);
			}
		}
		if (!m_bInitialized) {
			m_randomAccessFile = new RandomAccessFile(m_file, "rw");
			// DEBUG is forced here so the whole minimum size is written with EMPTY_BYTE whatever
			// the mode, which also gives the new file its minimum length.
			writeEmptyBlock(0, m_lMininumFileSize, ExecutionMode.DEBUG);
			long firstEntryPos = FileHeader.FILE_HEADER_BYTESIZE;
			// Head and tail both sit at byte 19: an empty queue is a single entry header whose
			// next and previous lengths are both NONE.
			m_fileHeader = new FileHeader(firstEntryPos, firstEntryPos,m_mode.toValue());
			new EntryHeader(EntryHeader.PREVENTRYLENGTH_NONE, EntryHeader.NEXTENTRYLENGTH_NONE, firstEntryPos).write(m_randomAccessFile);
			m_fileHeader.write();

			updateFileSize();
			m_lSize = 0;
			m_bInitialized = true;
		}
		
	}
	
	public void setDeleteFileOnDestroy(boolean deleteOnDestroy)
	{
		m_bDeleteOnDestroy = deleteOnDestroy;
	}
	
	/**
	 * After this call m_bInitialized is false, so offer returns false, put and clear do nothing,
	 * and get and peek return null.
	 */
	public synchronized void destroy()
	{
		m_bInitialized = false;
		if (null != m_randomAccessFile && null != m_file)
		{
			try {
				m_randomAccessFile.close();
				if (m_bDeleteOnDestroy) {
					if (!m_file.delete())
						SystemLogger.getLogger().logWarning("Unable to delete virtual queue file on destroy: " + m_file);
					m_lFileSize = 0;
				}
				
			} catch (IOException e)
			{
				// A failed close is ignored.
			}
		}
		m_randomAccessFile = null;
		m_file = null;
		m_lSize = 0;
		resetStatistics();
	}

	/**
	 * Runs destroy when the object is collected, so the file is deleted then if the delete flag is
	 * still set.
	 */
	protected void finalize() throws Throwable
	{
		destroy();
		super.finalize();
	}

	/**
	 * Unlike put, refuses the entry when the file stays above the maximum size after packing, so
	 * the file does not grow further.
	 */
	public synchronized boolean offer(byte [] bytes) throws Exception
	{
		if (m_bInitialized)
		{
			if (m_lFileSize > m_lMaximumFileSize) {
				packEntries();
				if (m_lFileSize > m_lMaximumFileSize) {
					return false;
				}
			}
			put(bytes);
			return true;
		}
		return false;
	}
	
	/**
	 * Packs when the file is oversized but writes in any case, so the file may grow past the
	 * maximum. Example: with the tail header at 19, a 100-byte put sets that header's next length
	 * to 100, writes the bytes at 37..136, writes a new tail header at 137 with previous length
	 * 100, and stores tail 137.
	 */
	public synchronized void put(byte [] bytes) throws Exception
	{
		if (m_bInitialized)
		{
			if (m_lFileSize > m_lMaximumFileSize) {
				packEntries();
			}
	
			long tailFilePos = m_fileHeader.getTailFilePos();
			
			// Load the last entry header and update it with the next record location/size
	
			EntryHeader header = new EntryHeader(m_randomAccessFile, tailFilePos);
			header.setNextEntryLength(bytes.length);
			header.write(m_randomAccessFile);
			
			// Lay down the new entry
			
			m_randomAccessFile.seek(tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE);
			m_randomAccessFile.write(bytes);
			
			// Update the data file header and create the next entry record
			
			long newTailFilePos = tailFilePos + (EntryHeader.ENTRY_HEADER_BYTESIZE + bytes.length);
			new EntryHeader(bytes.length, EntryHeader.NEXTENTRYLENGTH_NONE, newTailFilePos).write(m_randomAccessFile);
			// The file header is written only after the new tail header is in place.
			m_fileHeader.setTailFilePos(newTailFilePos);
			m_fileHeader.write();
			updateFileSize();
			m_lSize++;
			m_statistics.incPutTail();
		}
	}
	
	/**
	 * Returns null when the head header has no next entry, which means the queue is empty.
	 * Example: head at 19 with next length 100 gives a new head at 19 + 18 + 100 = 137.
	 */
	public synchronized byte[] get() throws Exception
	{
		if (m_bInitialized)
		{
			// Start our way into the file and look for a valid record
			
			long headFilePos = m_fileHeader.getHeadFilePos();
	
			// Find the record if there is one
			
			EntryHeader header = new EntryHeader(m_randomAccessFile, headFilePos);
		
			// If there is no next, then we are at the tail of the list.
		
			if (header.getNextEntryLength() != EntryHeader.NEXTENTRYLENGTH_NONE)
			{
	
				// Get the entry data
	
				byte [] bytes = readBlock(m_randomAccessFile, headFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE, (int)header.getNextEntryLength(), "Unable to read entry bytes.");
				
				// Find where the new head of the file will be and mark its header as having no previous entry.
				
				long nextHeadFilePos = (headFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE + header.getNextEntryLength());
				EntryHeader nextHeader = new EntryHeader(m_randomAccessFile, nextHeadFilePos);
				// validate starts its walk expecting NONE as the head's previous length, so the
				// new head must carry it.
				nextHeader.setPrevEntryLength(EntryHeader.PREVENTRYLENGTH_NONE);
				nextHeader.write(m_randomAccessFile);
				
				// Write the new head into the data file header
				
				m_fileHeader.setHeadFilePos(nextHeadFilePos);
				m_fileHeader.write();
				
				// Overwrites the old head header and the entry bytes with EMPTY_BYTE, but only in
				// DEBUG mode.
				writeEmptyBlock(headFilePos, nextHeadFilePos - headFilePos, m_mode);
				m_lSize--;
				m_statistics.incGetHead();
				// get never changes the file length, so this packs only when the file was already
				// over the maximum.
				if (m_lFileSize > m_lMaximumFileSize) {
					packEntries();
				}				
				return bytes;
			}
		}
		return null;
	}

	/**
	 * Reads the head entry the same way get does but changes neither the head nor the size.
	 */
	public synchronized byte[] peek() throws Exception
	{
		if (m_bInitialized)
		{
			// Start our way into the file and look for a valid record
			
			long headFilePos = m_fileHeader.getHeadFilePos();
	
			// Find the record if there is one
			
			EntryHeader header = new EntryHeader(m_randomAccessFile, headFilePos);
		
			// If there is no next, then we are at the tail of the list.
		
			if (header.getNextEntryLength() != EntryHeader.NEXTENTRYLENGTH_NONE)
			{
	
				// Get the entry data
	
				long dataFilePos = headFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE;
				m_statistics.incPeekHead();
				return readBlock(m_randomAccessFile, dataFilePos, (int)header.getNextEntryLength(), "Unable to read entry bytes.");
			
			}
		}
		return null;
	}
	
	public long size()
	{
		return m_lSize;
	}

	public long getFileSize()
	{
		return m_lFileSize;
	}
	
	public void resetStatistics()
	{
		m_statistics = new VirtualQueueStatistics();
	}
	
	public synchronized void clear()  throws Exception
	{
		if (m_bInitialized)
		{
			// setLength shrinks or grows the file to exactly the minimum size; the rest then
			// rebuilds the same layout the constructor writes for a new file.
			m_randomAccessFile.setLength(m_lMininumFileSize);
			writeEmptyBlock(0, m_lMininumFileSize, ExecutionMode.DEBUG);
			long headFilePos = FileHeader.FILE_HEADER_BYTESIZE;
			long firstEntryPos = headFilePos;
			new EntryHeader(EntryHeader.PREVENTRYLENGTH_NONE, EntryHeader.NEXTENTRYLENGTH_NONE, firstEntryPos).write(m_randomAccessFile);
			m_fileHeader = new FileHeader(firstEntryPos, headFilePos, m_mode.toValue());
			m_fileHeader.write();
			
			updateFileSize();
			m_lSize = 0;
			m_statistics.incClear();
		}
	}
	
	public String getModeDisplayName()
	{
		return m_mode.toString();
	}
	
	public VirtualQueueStatistics getStatistics()
	{
		return new VirtualQueueStatistics(m_statistics);
	}

	public static File buildFileName(
		File directory,
		String identifier)
	{
		// Example: identifier "7" gives a file named VQF7.bin inside the directory, returned as an
		// absolute path.
		String fileName = FILENAME_PREFIX + identifier + FILENAME_POSTFIX;
		return new FilePathBuilder(directory).append(fileName).toAbsoluteFile();
	}

	/**
	 * Does nothing unless mode is DEBUG and remaining is positive. Writes in 1024-byte chunks
	 * (2500 bytes go as 1024, 1024 and 452) and puts the file pointer back where it was.
	 */
	private void writeEmptyBlock(
		long startPos,
		long remaining, 
		ExecutionMode mode
		) throws IOException
	{
		if (ExecutionMode.DEBUG == mode && 0 < remaining)
		{
			long filePointer = m_randomAccessFile.getFilePointer();
			if (filePointer != startPos) {
				m_randomAccessFile.seek(startPos);
			}
			byte [] bytes = new byte[1024];
			
			for (int i = 0; i < bytes.length; ++i)
			{
				bytes[i] = EMPTY_BYTE;
			}
			
			while(0 < remaining)
			{
				int length = bytes.length;
				if (length > remaining)
					length = (int)remaining;
				m_randomAccessFile.write(bytes, 0, length);
				remaining -= length;
			}
			m_randomAccessFile.seek(filePointer);
			m_statistics.incWriteEmpty();
		}
	}

	/**
	 * Copies size bytes through a 10240-byte buffer. In DEBUG mode each source chunk is blanked
	 * before its destination is written, so after a move toward the front the vacated space past
	 * the new end holds only EMPTY_BYTE, as validate expects.
	 */
	private void moveBlock(
		long from,
		long to,
		long size	
		) throws IOException
	{
		if (from != to)
		{
			byte [] bytes = new byte[1024 * 10];
			// When moving to a lower position, copying forward is enough: each chunk's destination
			// ends at or before its own source end, so no unread source bytes are overwritten.
			if (from > to)
			{		
				while(0 < size)
				{
					int length = bytes.length;
					if (length > size) {
						length = (int)size;
					}
					m_randomAccessFile.seek(from);
					int read = m_randomAccessFile.read(bytes, 0, length);
					if (read != length) {
						throw new IOException("Unable to read while moving a block. Tried to read: " + length + ", really read: " + read);
					}
					writeEmptyBlock(from, length, m_mode);
 					m_randomAccessFile.seek(to);
					m_randomAccessFile.write(bytes, 0, length);
					
					size -= length;
					from += length;
					to += length;
				}
			} else {
				// Copy backwards so an overlapping destination does not overwrite unread source bytes
				long srcPos = from + size;
				long dstPos = to + size;
				
				while(0 < size)
				{
					int length = bytes.length;
					if (length > size) {
						length = (int)size;
					}
					srcPos -= length;
					dstPos -= length;
					m_randomAccessFile.seek(srcPos);
					int read = m_randomAccessFile.read(bytes, 0, length);
					if (read != length) {
						throw new IOException("Unable to read while moving a block. Tried to read: " + length + ", really read: " + read);
					}
					writeEmptyBlock(srcPos, length, m_mode);
					m_randomAccessFile.seek(dstPos);
					m_randomAccessFile.write(bytes, 0, length);

					size -= length;
				}
			}
		}
	}
	
	/**
	 * Entry headers store only lengths, so shifting the whole chain keeps it valid and only the
	 * two positions in the file header change. Example: head 5019, tail 8019 gives freeHead 5000,
	 * so 8019 + 18 - 5019 = 3018 bytes move to 19, leaving head 19 and tail 3019.
	 */
	private void packEntries() throws Exception
	{
		long tailFilePos = m_fileHeader.getTailFilePos();
		long headFilePos = m_fileHeader.getHeadFilePos();
  		// Skips the move when the head is already at the front or the file is within its maximum
  		// size.
  		if (headFilePos != FileHeader.FILE_HEADER_BYTESIZE && m_lFileSize > m_lMaximumFileSize)
		{
			long freeHead = headFilePos - FileHeader.FILE_HEADER_BYTESIZE;
			if (freeHead > m_lMinimumPackSize)
			{
			
				moveBlock(headFilePos, FileHeader.FILE_HEADER_BYTESIZE, (tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE) - headFilePos);
				m_fileHeader.setTailFilePos(tailFilePos - freeHead);
				m_fileHeader.setHeadFilePos(headFilePos - freeHead);
				m_fileHeader.write();
				m_statistics.incPackEntries();
				// Shrinks the file to one byte below the maximum, but only if the tail header then
				// still fits, so later offers see a size that is no longer over the limit.
				if (m_lFileSize > m_lMaximumFileSize && (m_fileHeader.getTailFilePos() + EntryHeader.ENTRY_HEADER_BYTESIZE) < (m_lMaximumFileSize - 1)) {
					m_randomAccessFile.setLength(m_lMaximumFileSize - 1);
					updateFileSize();
					m_statistics.incTruncateFiles();
				}
			}
		}
	}

	/**
	 * Returns the number of entries by walking the chain from the head, and throws if a previous
	 * length does not match the next length of the entry before it. Example: headers at 19 (next
	 * 100), 137 (prev 100, next 50) and 205 (prev 50, next NONE) give a count of 2.
	 */
	private long validate(
			
		RandomAccessFile file
	
		) throws Exception
	{
		FileHeader header = new FileHeader(file);
		
		ExecutionMode mode = ExecutionMode.fromValue(header.getMode());
		
		long tailFilePos = header.getTailFilePos();
		long headFilePos = header.getHeadFilePos();

		long length = m_randomAccessFile.length();

		// In DEBUG mode the gap between the file header and the head, and everything after the
		// tail header, must hold only EMPTY_BYTE.
		if (mode == ExecutionMode.DEBUG)
		{
			long frontEmptyLength = headFilePos - FileHeader.FILE_HEADER_BYTESIZE;
			if (0 != frontEmptyLength) {	
				byte [] frontBytes = readBlock(m_randomAccessFile, FileHeader.FILE_HEADER_BYTESIZE, (int)frontEmptyLength, "Unable to read front empty bytes.");
				for (int i = 0; i < frontBytes.length; ++i)
				{
					if (frontBytes[i] != EMPTY_BYTE)
					{
						throw new IOException("Front empty byte does not have the EMPTY_BYTE value. File position: " + (i + FileHeader.FILE_HEADER_BYTESIZE));
					}
				}
			}
			
			// Bytes from the end of the tail header to the end of the file.
			long backEmptyLength = length - tailFilePos - EntryHeader.ENTRY_HEADER_BYTESIZE;
			if (0 != backEmptyLength){
				byte [] backBytes = readBlock(m_randomAccessFile, tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE, (int)backEmptyLength, "Unable to read back empty bytes.");
				for (int i = 0; i < backBytes.length; ++i) {
					if (backBytes[i] != EMPTY_BYTE) {
						throw new IOException("Back empty byte does not have the EMPTY_BYTE value. File position: " + (i + tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE));
					}
				}
			}
		}

		// Start our way into the file and look for a valid record
		
		long count = 0;
		long entryPos = header.getHeadFilePos();
		long previousLength = EntryHeader.NEXTENTRYLENGTH_NONE;
		while(true)
		{			
			// Find the record if there is one
			
			EntryHeader entryHeader = new EntryHeader(file, entryPos);
			
			if(previousLength != entryHeader.getPrevEntryLength())
				throw new Exception("Entry Validation Failure. Previous entry mismatch. Expected " + previousLength + " got " + entryHeader.getPrevEntryLength());

			previousLength = entryHeader.getNextEntryLength();
			
			if (entryHeader.getNextEntryLength() == EntryHeader.NEXTENTRYLENGTH_NONE)
			{
				break;
			}
			
			entryPos = entryPos + EntryHeader.ENTRY_HEADER_BYTESIZE + entryHeader.getNextEntryLength();			
			++count;
		} 
		
		return count;
	}
	
	/**
	 * Issues one read call and throws with the given message when it returns fewer bytes than
	 * requested, which includes reading past the end of the file.
	 */
	private static byte[] readBlock(RandomAccessFile file, long position, int size, String errorMessage)
		throws Exception
	{
		byte[] bytes = new byte[size];
		file.seek(position);
	        
		if (file.read(bytes) != bytes.length)
		{	
			throw new java.io.IOException(errorMessage);
		}
		return bytes;
	}
	
	/**
	 * Also reports each length to the statistics so the largest file size seen is recorded.
	 */
	private void updateFileSize()  throws Exception
	{
		m_lFileSize = m_randomAccessFile.length();
		m_statistics.setLargestFileSize(m_lFileSize);
	}
	
	/**
	 * Example: head 5019, tail 8019 and length 30000 give AvailHead 5000, Used 3018 and AvailTail
	 * 30000 - 8037 = 21963.
	 */
	public synchronized String getQueueNumbericMap() throws Exception
	{
		updateFileSize();
		long headFilePos = m_fileHeader.getHeadFilePos();
		long tailFilePos = m_fileHeader.getTailFilePos();
		
		StringBuilder builder = new StringBuilder();
		builder.append("Hdr: ").append(FileHeader.FILE_HEADER_BYTESIZE).append(": ");
		builder.append("AvailHead: ").append(headFilePos - FileHeader.FILE_HEADER_BYTESIZE).append(": ");
		builder.append("Used: ").append((tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE) - headFilePos).append(": ");
		builder.append("AvailTail: ").append(m_lFileSize - (tailFilePos + EntryHeader.ENTRY_HEADER_BYTESIZE)).append(": ");
		builder.append("FileLen: ").append(m_lFileSize);
		
		return builder.toString();		
	}
	
	//******************************************************************************************
	// Inner Class FileHeader
	//******************************************************************************************

	private class FileHeader
	{		
		/**
		 * Layout: byte 0 is 'H', bytes 1 to 8 hold the head position, bytes 9 to 16 the tail
		 * position, byte 17 the mode and byte 18 'H', for 19 bytes in all.
		 */
		public static final byte FILE_HEADER_CHECK_BYTE = 'H';
		private static final  int FILE_HEADER_STARTCHECKBYTE = 0;
		private static final  int FILE_HEADER_HEADFILEPOSITION = 1;
		private static final  int FILE_HEADER_TAILFILEPOSITION = 9;
		private static final  int FILE_HEADER_MODE = 17;
		private static final  int FILE_HEADER_ENDCHECKBYTE = 18;
		static final  int FILE_HEADER_BYTESIZE = 19;

		private long m_lTailFilePos;
		private long m_lHeadFilePos;
		private byte m_mode;
		
		/**
		 * Arguments come in the order tail, then head.
		 */
		public FileHeader(
			long tailFilePos,
			long headFilePos,
			byte mode
				
			)
		{
			super();
			m_lTailFilePos = tailFilePos;
			m_lHeadFilePos = headFilePos;
			m_mode = mode;
		}
		
		/**
		 * Rejects the header if either check byte is missing, if either position is negative, if
		 * the head lies past the tail, or if the mode byte is not a valid ExecutionMode value.
		 */
		public FileHeader(
				
			RandomAccessFile file
		
			)  throws Exception
		{
			super();

			byte [] bytes = readBlock(file, 0, FILE_HEADER_BYTESIZE, "Unable to read file header bytes.");
			if (bytes[FILE_HEADER_STARTCHECKBYTE] == FILE_HEADER_CHECK_BYTE && bytes[FILE_HEADER_ENDCHECKBYTE] == FILE_HEADER_CHECK_BYTE)
			{
				m_lHeadFilePos = ByteUtil.getLongFromEightBytes(bytes, FILE_HEADER_HEADFILEPOSITION);
				m_lTailFilePos = ByteUtil.getLongFromEightBytes(bytes, FILE_HEADER_TAILFILEPOSITION);
				if (0 <= m_lHeadFilePos && 0 <= m_lTailFilePos)
				{	
					if (m_lHeadFilePos > m_lTailFilePos) {
						throw new Exception("Corrupt head and tail file pointers. Head (" + m_lHeadFilePos + ") larger than tail (" + m_lTailFilePos + ").");
					}
					m_mode = bytes[FILE_HEADER_MODE];
					if (!ExecutionMode.isValidValue(m_mode))
					{
						throw new Exception("Invalid Mode indicator (" + m_mode + ").");
					}
				} else {
					throw new Exception("Corrupt head and tail file pointers. Head (" + m_lHeadFilePos + ") or tail (" + m_lTailFilePos + ") is a negative value.");
				}
			} else {
				throw new Exception("Corrupted file header bytes: check bytes are not present.");
			}
		}

		public long getHeadFilePos() {
			return m_lHeadFilePos;
		}

		public void setHeadFilePos(long headFilePos) {
			m_lHeadFilePos = headFilePos;
		}

		public long getTailFilePos() {
			return m_lTailFilePos;
		}

		public void setTailFilePos(long tailFilePos) {
			m_lTailFilePos = tailFilePos;
		}
		
		public byte getMode() {
			return m_mode;
		}

		/**
		 * Always writes at offset 0 of the outer object's file, seeking first because other calls
		 * move the shared file pointer.
		 */
		public void write(
				
			) throws Exception
		{
			m_randomAccessFile.seek(0);
			byte [] bytes = new byte[FILE_HEADER_BYTESIZE];
			bytes[FILE_HEADER_STARTCHECKBYTE] = FILE_HEADER_CHECK_BYTE;
			ByteUtil.putLongToEightBytes(bytes, FILE_HEADER_HEADFILEPOSITION, m_lHeadFilePos);
			ByteUtil.putLongToEightBytes(bytes, FILE_HEADER_TAILFILEPOSITION, m_lTailFilePos);
			bytes[FILE_HEADER_MODE] = m_mode;
			bytes[FILE_HEADER_ENDCHECKBYTE] = FILE_HEADER_CHECK_BYTE;
			m_randomAccessFile.write(bytes);
		}
	}

	//******************************************************************************************
	// Inner Class EntryHeader
	//******************************************************************************************

	private class EntryHeader
	{		

		/**
		 * Layout: byte 0 is 'E', bytes 1 to 8 hold the next entry length, bytes 9 to 16 the
		 * previous entry length and byte 17 'E', for 18 bytes in all.
		 */
		public static final byte ENTRY_HEADER_CHECK_BYTE = 'E';
		
		private static final  int ENTRY_HEADER_STARTCHECKBYTE = 0;
		private static final  int ENTRY_HEADER_NEXTENTRYLENGTH = 1;
		private static final  int ENTRY_HEADER_PREVENTRYLENGTH = 9;
		private static final  int ENTRY_HEADER_ENDCHECKBYTE = ENTRY_HEADER_PREVENTRYLENGTH + 8;
		static final  int ENTRY_HEADER_BYTESIZE = ENTRY_HEADER_ENDCHECKBYTE + 1;
	
		/**
		 * A next length of -1 marks the tail; a previous length of -1 marks the head.
		 */
		public static final long NEXTENTRYLENGTH_NONE = -1;
		public static final long PREVENTRYLENGTH_NONE = -1;

		/**
		 * Position in the file where this header is written; it is kept in memory only and never
		 * stored on disk.
		 */
		private long m_lFilePos;
		private long m_lNextEntryLength;
		private long m_lPrevEntryLength;

		/**
		 * Arguments come in the order previous length, next length, position.
		 */
		public EntryHeader(
			
			long prevEntryLength,
			long nextEntryLength,
			long filePos
				
			)
		{
			super();
			m_lFilePos = filePos;
			m_lPrevEntryLength = prevEntryLength;
			m_lNextEntryLength = nextEntryLength;
		}
		
		/**
		 * Checks only the two check bytes; the lengths are taken as read.
		 */
		public EntryHeader(
				
			RandomAccessFile file,
			long filePos
		
			)  throws Exception
		{
			super();
			m_lFilePos = filePos;
			byte [] bytes = readBlock(file, filePos, ENTRY_HEADER_BYTESIZE, "Unable to read entry header bytes.");
			
			if (bytes[ENTRY_HEADER_STARTCHECKBYTE] == ENTRY_HEADER_CHECK_BYTE && bytes[ENTRY_HEADER_ENDCHECKBYTE] == ENTRY_HEADER_CHECK_BYTE)
			{
				m_lNextEntryLength = ByteUtil.getLongFromEightBytes(bytes, ENTRY_HEADER_NEXTENTRYLENGTH);
				m_lPrevEntryLength = ByteUtil.getLongFromEightBytes(bytes, ENTRY_HEADER_PREVENTRYLENGTH);
			} else {
				throw new java.io.IOException("Corrupted entry header bytes: check bytes are not present.");
			}
		}

		public long getNextEntryLength() {
			return m_lNextEntryLength;
		}

		public void setNextEntryLength(long entryLength) {
			m_lNextEntryLength = entryLength;
		}
		
		public long getPrevEntryLength() {
			return m_lPrevEntryLength;
		}
		
		public void setPrevEntryLength(long prevEntryLength) {
			m_lPrevEntryLength = prevEntryLength;
		}

		/**
		 * Seeks to the header's own position before writing, so callers need not set the file
		 * pointer first.
		 */
		public void write(
			RandomAccessFile file
			) throws Exception
		{
			file.seek(m_lFilePos);
			byte [] bytes = new byte[ENTRY_HEADER_BYTESIZE];
			bytes[ENTRY_HEADER_STARTCHECKBYTE] = ENTRY_HEADER_CHECK_BYTE;
			ByteUtil.putLongToEightBytes(bytes, ENTRY_HEADER_NEXTENTRYLENGTH, m_lNextEntryLength);
			ByteUtil.putLongToEightBytes(bytes, ENTRY_HEADER_PREVENTRYLENGTH, m_lPrevEntryLength);
			bytes[ENTRY_HEADER_ENDCHECKBYTE] = ENTRY_HEADER_CHECK_BYTE;
			file.write(bytes);
		}
	};
}
