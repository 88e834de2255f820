package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 *  <p>A file backed-by virtual memory implementation.</p>
 *
 *  <p>The file-backed-by-memory produced by this class has the following characteristics;</p>
 *  
 *  <ul>
 *  <li>This implementation is thread-safe.
 *  
 *  <li>The <code>write()</code> and <code>read()</code>  operations are each atomic. I.e., there is no 
 *  way to atomically invoke both a <code>write()</code> and a <code>read()</code> operations 
 *  without an external synchronization mechanism. 
 *  
 *  <li>The <code>write()</code> operation expects the data that is being written to the file to 
 *  be in the form of a byte-array. 
 *  
 *  <li>The <code>write()</code> operation will automatically reuse a byte-array that is larger 
 *  than the byte-array being written. This reduces the need to allocate small amounts of space 
 *  in a file.  
 *  
 *  <li>The <code>read()</code> operation will return the byte-array as originally written. Byte-
 *  arrays are not expanded automatically. 
 *  
 *  <li>Byte-arrays that are read from this file-backed-by-memory will be returned <u>decrypted</u>
 *  if the file-backed-by-memory was constructed to automatically encrypt data. 
 *  
 *  <li>Encryption occurs in order to protect access to information that is stored in the file 
 *  when it is written to disk in the file system.   
 *  
 * </ul>
 *
 */
class VirtualMemoryFile implements IVirtualMemory {

	/**
	 * Every stored entry is this 8-byte header (signature plus count) followed by the payload. A
	 * 100-byte payload occupies 108 bytes.
	 */
	public static final String FILENAME_PREFIX = "VMF";
	public static final String FILENAME_POSTFIX = ".bin";
	/**
	 * Each block appended to the file is 5120 bytes filled with 0x99. Repeated 0x99 bytes never
	 * read as START_SIGNATURE, so readPrefix rejects positions that hold free space.
	 */
	private static final int FREE_BLOCK_SIZE = 5120;
	public static final int START_SIGNATURE = 0x55555555;
	public static final int START_SIGNATURE_BYTE_SIZE = 4;
	public static final int COUNT_BYTE_SIZE = 4;
	public static final int ENTRY_START_FIXED_BYTE_SIZE = START_SIGNATURE_BYTE_SIZE + COUNT_BYTE_SIZE;

	private File m_file;
	private RandomAccessFile m_randomAccessFile;
	private boolean m_bInitialized = false;
	private FreeList m_freeList;
	/**
	 * This value is random per instance, so two instances with the same directory and postfix get
	 * distinct file names.
	 */
	private String m_strId = RandomUtil.generateRandomUUID(true);

	// Variables for support of data-encryption.

	private boolean m_bEncryptData;
	private SecretKey m_secretKey;
	private Cipher m_encryptCipher;
	private Cipher m_decryptCipher;
	private static final String ALGORITHM = "AES";
	private static final int KEY_SIZE = 128; 
	private static final String TRANSFORMATION_SUFFIX = "/CFB8/NoPadding";

	// Statistics.
	
	private long m_lTotalWriteSuccesses;
	private long m_lTotalWriteFailures;
	private long m_lSmallestSizeWritten = Long.MAX_VALUE;
	private long m_lLargestSizeWritten;
	private long m_lTotalReadSuccesses;
	private long m_lTotalReadFailures;
	private long m_lSmallestSizeRead = Long.MAX_VALUE;
	private long m_lLargestSizeRead;
	private long m_lTotalFreeSuccesses;
	private long m_lTotalFreeFailures;

	public VirtualMemoryFile(File fileDirectory, String strFilenamePostfix, boolean bEncryptData) throws IOException {

		// For example, postfix "Q" gives "VMFQ-<id>.bin" inside fileDirectory. A leftover file of
		// that name is deleted. A failed delete is only logged, and "rw" then opens the existing
		// file.
		m_file = new File(fileDirectory, FILENAME_PREFIX + strFilenamePostfix + "-" + m_strId + FILENAME_POSTFIX);

		if (m_file.exists()) {
			if (!m_file.delete())
				SystemLogger.getLogger().logWarning("Unable to delete " + m_file);
		}

		m_randomAccessFile = new RandomAccessFile(m_file, "rw");
		m_freeList = new FreeList();
		// Seeds the free list with one 5120-byte block at the current end of the file before any
		// write.
		appendFreeListBlock();

		m_bEncryptData = bEncryptData;

		// The key and ciphers exist only in this instance's fields, so encrypted entries can be
		// decrypted only through this instance.
		if (m_bEncryptData) {
			try {

				initSecretKey();
				initCiphers();
			} catch (Exception e) {
				// Only the message text of the cause is kept.
				throw new IOException(e.toString());
			}
		}

		// This is set last. Write, read and free throw IllegalStateException until it is true, and
		// again after destroy.
		m_bInitialized = true;
	}

	@Override
	public synchronized void destroy() {

		// Cleared first so calls after destroy fail the initialized check instead of touching a
		// closed file.
		m_bInitialized = false;

		m_freeList = null;

		if ((null != m_randomAccessFile) && (null != m_file)) {
			try {
				m_randomAccessFile.close();

				// Deletion is attempted only if close succeeded. An IOException from close leaves
				// the file on disk. The fields are nulled either way, so a second destroy finds
				// nothing to close.
				if (!m_file.delete())
					SystemLogger.getLogger().logWarning("Unable to delete " + m_file);
			} catch (IOException e) {
				/*
				 * NoOp.
				 */
			}
		}

		m_randomAccessFile = null;
		m_file = null;
	}

	/**
	 * <p>Override finalize() in order to cause closing of the file.</p>
	 */
	@Override
	protected void finalize() throws Throwable {

		// An explicit destroy before this leaves null fields, so this call does no further work.
		destroy();

		super.finalize();
	}

	@Override
	public synchronized long write(byte[] byteArray) throws Exception {

		try {
			// A null array is rejected with the same exception as an uninitialized file.
			if (!m_bInitialized || (null == byteArray))
				throw new IllegalStateException("Virtual memory file is not initialized.");

			if (byteArray.length < m_lSmallestSizeWritten)
				m_lSmallestSizeWritten = byteArray.length;

			if (byteArray.length > m_lLargestSizeWritten)
				m_lLargestSizeWritten = byteArray.length;

			// Encryption happens before sizing so the header stores the IV plus ciphertext length.
			// AES/CFB8 without padding outputs exactly as many bytes as it receives.
			if (m_bEncryptData) {
				byte[] byteArrayIv = RandomUtil.generateRandomByteArray(16, true);
				m_encryptCipher.init(Cipher.ENCRYPT_MODE, m_secretKey, new IvParameterSpec(byteArrayIv));
				byte[] byteArrayCipher = m_encryptCipher.doFinal(byteArray);
				byteArray = new byte[byteArrayIv.length + byteArrayCipher.length];
				System.arraycopy(byteArrayIv, 0, byteArray, 0, byteArrayIv.length);
				System.arraycopy(byteArrayCipher, 0, byteArray, byteArrayIv.length, byteArrayCipher.length);
			}

			int entryByteSize = getPersistedLength(byteArray);
			FreeListEntry freeListEntry = getFreeListEntry(entryByteSize);

			int writtenByteSize = write(START_SIGNATURE, byteArray, freeListEntry.getPosition());
			if (entryByteSize != writtenByteSize)
				throw new Exception("Written byte count, " + writtenByteSize + ", does not match entry byte size: " + entryByteSize);

			m_lTotalWriteSuccesses++;
			// The returned position is the handle for read and free. It points at the signature,
			// not at the payload.
			return freeListEntry.getPosition();
		} catch (Exception e) {
			// Failures are counted and then rethrown unchanged.
			m_lTotalWriteFailures++;
			throw e;
		}
	}

	@Override
	public synchronized byte[] read(long lPosition) throws Exception {

		try {
			if (!m_bInitialized)
				throw new IllegalStateException("Virtual memory file is not initialized.");

			// Throws if lPosition does not start an entry, for example a position already freed,
			// whose bytes are 0x99.
			int byteCount = readPrefix(lPosition);
			byte[] byteArray = new byte[0];

			// A zero count skips the body read and yields an empty array.
			if (0 != byteCount) {
				byteArray = new byte[byteCount];

				m_randomAccessFile.seek(lPosition + ENTRY_START_FIXED_BYTE_SIZE);
				m_randomAccessFile.readFully(byteArray);
			}

			if (m_bEncryptData) {
				m_decryptCipher.init(Cipher.DECRYPT_MODE, m_secretKey, new IvParameterSpec(byteArray, 0, 16));
				byteArray = m_decryptCipher.doFinal(byteArray, 16, byteArray.length - 16);
			}

			if (byteArray.length < m_lSmallestSizeRead)
				m_lSmallestSizeRead = byteArray.length;

			if (byteArray.length > m_lLargestSizeRead)
				m_lLargestSizeRead = byteArray.length;

			m_lTotalReadSuccesses++;
			return byteArray;
		} catch (Exception e) {
			m_lTotalReadFailures++;
			throw e;
		}
	}

	@Override
	public synchronized void free(long lPosition) throws Exception {

		try {
			if (!m_bInitialized)
				throw new IllegalStateException("Virtual memory file is not initialized.");

			// When encrypting, the stored count is the IV plus ciphertext length, which equals the
			// payload length. Adding the 8-byte header gives the span to release, so 100 bytes becomes
			// 108.
			int byteCount = readPrefix(lPosition);
			byteCount += ENTRY_START_FIXED_BYTE_SIZE;

			FreeListEntry freeListEntry = new FreeListEntry(lPosition, byteCount);

			// Overwriting the header too means a later read or free of this position fails the
			// signature check.
			byte[] byteArray = new byte[byteCount];
			for (int i = 0; i < byteArray.length; i++)
				byteArray[i] = (byte)0x99;

			m_randomAccessFile.seek(lPosition);
			m_randomAccessFile.write(byteArray);

			// The entry is added to the free list only after the overwrite succeeded.
			m_freeList.put(freeListEntry);

			m_lTotalFreeSuccesses++;
		} catch (Exception e) {
			m_lTotalFreeFailures++;
			throw e;
		}
	}

	@Override
	public synchronized void resetStatistics() {
		// The single reset methods below take this instance's lock as well; the lock is
		// reentrant, so calling them through here is safe.
		resetTotalWriteSuccesses();
		resetTotalWriteFailures();
		resetSmallestSizeWritten();
		resetLargestSizeWritten();
		resetTotalReadSuccesses();
		resetTotalReadFailures();
		resetSmallestSizeRead();
		resetLargestSizeRead();
		resetTotalFreeSuccesses();
		resetTotalFreeFailures();
	}
	
	public synchronized void resetTotalWriteSuccesses() {
		m_lTotalWriteSuccesses = 0;
	}

	public synchronized void resetTotalWriteFailures() {
		m_lTotalWriteFailures = 0;
	}

	public synchronized void resetSmallestSizeWritten() {
		m_lSmallestSizeWritten = Long.MAX_VALUE;
	}
	
	public synchronized void resetLargestSizeWritten() {
		m_lLargestSizeWritten = 0;
	}

	public synchronized void resetTotalReadSuccesses() {
		m_lTotalReadSuccesses = 0;
	}

	public synchronized void resetTotalReadFailures() {
		m_lTotalReadFailures = 0;
	}

	public synchronized void resetSmallestSizeRead() {
		m_lSmallestSizeRead = Long.MAX_VALUE;
	}
	
	public synchronized void resetLargestSizeRead() {
		m_lLargestSizeRead = 0;
	}

	public synchronized void resetTotalFreeSuccesses() {
		m_lTotalFreeSuccesses = 0;
	}

	public synchronized void resetTotalFreeFailures() {
		m_lTotalFreeFailures = 0;
	}

	@Override
	public synchronized IVirtualMemoryStatistics getStatistics() {
		
		VirtualMemoryFileStatistics statistics = new VirtualMemoryFileStatistics();

		// m_freeList is null after destroy, so free-list figures are then left unset.
		if (null != m_freeList) {
			statistics.setFreeListStatistics(m_freeList.getStatistics());
		}

		statistics.setTotalWriteSuccesses(m_lTotalWriteSuccesses);
		statistics.setTotalWriteFailures(m_lTotalWriteFailures);
		statistics.setSmallestSizeWritten((Long.MAX_VALUE == m_lSmallestSizeWritten) ? 0 : m_lSmallestSizeWritten);
		statistics.setLargestSizeWritten(m_lLargestSizeWritten);
		statistics.setTotalReadSuccesses(m_lTotalReadSuccesses);
		statistics.setTotalReadFailures(m_lTotalReadFailures);
		statistics.setTotalReadFailures(m_lTotalReadFailures);
		statistics.setSmallestSizeRead((Long.MAX_VALUE == m_lSmallestSizeRead) ? 0 : m_lSmallestSizeRead);
		statistics.setLargestSizeRead(m_lLargestSizeRead);
		statistics.setTotalFreeSuccesses(m_lTotalFreeSuccesses);
		statistics.setTotalFreeFailures(m_lTotalFreeFailures);
		
		return statistics;
	}

	/**
	 * <p>Returns a free list entry into which the specified byte-count may be written.<p>
	 * 
	 * @param byteCount A byte-count indicating the size of the space required.
	 * 
	 * @return A free list entry reflecting the available space into which
	 * the specified byte-count may be written.
	 * 
	 * @throws Exception
	 */
	private FreeListEntry getFreeListEntry(int byteCount) throws Exception {

		// Each pass grows the file by one 5120-byte block and asks the free list again. The loop
		// ends only when the free list returns an entry.
		while (true) {
			FreeListEntry freeListEntry = m_freeList.get(byteCount);

			if (null != freeListEntry)
				return freeListEntry;

			appendFreeListBlock();
		}
	}

	/**
	 * <p>Returns byte-count information present in the first 8-bytes of an entry.<p>
	 * 
	 * @param position The starting position of the entry whose byte-count number shall
	 * be returned.
	 * 
	 * @return The byte-count.
	 * 
	 * @throws Exception
	 */
	private int readPrefix(long position) throws Exception {

		// readFully throws EOFException if fewer than 8 bytes remain after position.
		byte[] byteArray = new byte[(START_SIGNATURE_BYTE_SIZE + COUNT_BYTE_SIZE)];

		m_randomAccessFile.seek(position);
		m_randomAccessFile.readFully(byteArray);

		byte[] byteFour = new byte[START_SIGNATURE_BYTE_SIZE];
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);

		if (START_SIGNATURE_BYTE_SIZE != byteArrayInputStream.read(byteFour, 0, byteFour.length))
			throw new Exception("Invalid entry: The expected number of bytes is not available; start entry signature.");

		int iStartEntrySignature = ByteUtil.getIntFromFourBytes(byteFour);
		if (VirtualMemoryFile.START_SIGNATURE != iStartEntrySignature)
			throw new InvalidParameterException("Invalid entry. Start signature is incorrect: " + iStartEntrySignature);

		if (COUNT_BYTE_SIZE != byteArrayInputStream.read(byteFour, 0, byteFour.length))
			throw new Exception("Invalid entry: The expected number of bytes is not available; byte count.");

		// Only the count is read here, not the payload.
		int iByteCount = ByteUtil.getIntFromFourBytes(byteFour);

		byteArrayInputStream.close();

		return iByteCount;
	}

	/**
	 * <p>Appends a block of free list space to the file and to the
	 * in-memory instance of this virtual memory file's free list.</p>
	 * 
	 * @throws IOException
	 */
	private void appendFreeListBlock() throws IOException {

		byte[] byteArray = new byte[FREE_BLOCK_SIZE];

		for (int i = 0; i < byteArray.length; i++)
			byteArray[i] = (byte)0x99;

		// Blocks are appended at the current end, so a new file holds blocks at 0, 5120, 10240 and
		// so on.
		long lPosition = m_randomAccessFile.length();

		m_randomAccessFile.seek(lPosition);
		m_randomAccessFile.write(byteArray);

		m_freeList.put(new FreeListEntry(lPosition, FREE_BLOCK_SIZE));
	}

	/**
	 * <p>Writes a byte-array to this virtual memory file.<p>
	 * 
	 * <p>The layout of the bytes that are written to disk is as follows;</p>
	 * 
	 * <ul>
	 * <li>4-bytes indicating the start entry signature.</li>
	 * <li>4-bytes indicating the number of bytes in the stored byte-array.</li>
	 * <li>The stored byte-array</li>
	 * </ul>
	 * 
	 * <p>I.e., the layout :</p>
	 * 
	 * <pre>
	 * [start entry signature][byte-array length]                       | byte-array |
	 * 
	 * [      4-bytes         ][       4-bytes   ][............... N-bytes.................]
	 * </pre>
	 * 
	 * @param startSignature The start entry signature.
	 * @param byteArray The byte array that is to be written.
	 * @param position Position that is to be written.
	 * 
	 * @return Total number of bytes written including all overhead bytes 
	 * used to persist the content.
	 * 
	 * @throws Exception
	 */
	private int write(int startSignature, byte[] byteArray, long position) throws Exception {

		ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();

		byte[] byteFour = new byte[START_SIGNATURE_BYTE_SIZE];
		ByteUtil.putIntToFourBytes(byteFour, startSignature);
		bArrayOutputStream.write(byteFour);

		byteFour = new byte[COUNT_BYTE_SIZE];
		ByteUtil.putIntToFourBytes(byteFour, byteArray.length);
		bArrayOutputStream.write(byteFour);

		bArrayOutputStream.write(byteArray);

		byte[] writeByteArray = bArrayOutputStream.toByteArray();
		bArrayOutputStream.close();

		// Header and payload are written in one call starting at position.
		m_randomAccessFile.seek(position);
		m_randomAccessFile.write(writeByteArray);

		// The result is always 8 + byteArray.length, which write(byte[]) compares against
		// getPersistedLength.
		return writeByteArray.length;
	}

	/**
	 * <p>Calculates an returns the number of bytes that are actually
	 * persisted for the specified byte-array.</p>
	 * 
	 * @param byteArray A byte-array that is to be written to the file.
	 * 
	 * @return The size, in bytes, to be used to store the same byte-array.
	 */
	private int getPersistedLength(byte[] byteArray) {
		return (ENTRY_START_FIXED_BYTE_SIZE + byteArray.length);
	}

	/**
	 * <p>Sets and initializes the secret key field.</p>
	 * 
	 * @throws GeneralSecurityException
	 */
	private void initSecretKey() throws GeneralSecurityException {

		// The key is created once per instance.
		if (null == m_secretKey) {

			KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);

			keyGenerator.init(KEY_SIZE);

			m_secretKey = keyGenerator.generateKey();
		}
	}

	/**
	 * <p>Sets and initializes the cipher fields.</p>
	 * 
	 * @throws GeneralSecurityException
	 */
	private void initCiphers() throws GeneralSecurityException {

		if ((null == m_encryptCipher) ||
				(null == m_decryptCipher)) {

			// Providers are tried in preference order. The first that supplies AES/CFB8/NoPadding
			// provides both ciphers.
			Provider[] providerArray = Security.getProviders();

			for (int i=0; i<providerArray.length; i++) {

				try {

					m_encryptCipher = Cipher.getInstance(m_secretKey.getAlgorithm() + TRANSFORMATION_SUFFIX, providerArray[i]);
					m_decryptCipher = Cipher.getInstance(m_secretKey.getAlgorithm() + TRANSFORMATION_SUFFIX, providerArray[i]);

					break; // Provider array.
				} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
					// Only the failure on the last provider is rethrown. Earlier failures fall
					// through to the next provider.
					if (i == (providerArray.length - 1)) // Otherwise, continue...
						throw e;
				}
			}

			// Initialization vector.

			byte[] byteArrayIv = RandomUtil.generateRandomByteArray(16, true);

			// 16 bytes matches the AES block size, which CFB requires for the IV.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(byteArrayIv);

			// Initialize the Cipher objects.

			m_encryptCipher.init(Cipher.ENCRYPT_MODE, m_secretKey, ivParameterSpec);
			// Both ciphers share the key. Each write re-initializes the encrypt cipher with a fresh
			// IV stored ahead of the ciphertext, so each entry can be decrypted on its own in any
			// order.
			m_decryptCipher.init(Cipher.DECRYPT_MODE, m_secretKey, ivParameterSpec);
		}
	}
}
