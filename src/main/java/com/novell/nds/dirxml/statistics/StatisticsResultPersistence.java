package com.novell.nds.dirxml.statistics;

import com.novell.nds.dirxml.engine.VRDException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Statistics results kept on disk, one file per key and sub key, for clients to
 * read in chunks. The directory is named by the system property
 * dirxml.statistics.dir (default: dirxml-statistics in the temporary directory).
 */
public class StatisticsResultPersistence
{
	private static StatisticsResultPersistence theInstance;

	private final File dir;

	private StatisticsResultPersistence()
	{
		dir = new File(System.getProperty("dirxml.statistics.dir",
			new File(System.getProperty("java.io.tmpdir"), "dirxml-statistics").getPath()));
	}

	public static synchronized StatisticsResultPersistence instance()
	{
		if (theInstance == null)
			theInstance = new StatisticsResultPersistence();
		return theInstance;
	}

	private File getFile(int key, int subKey) throws VRDException
	{
		File file = new File(dir, key + "-" + subKey);
		if (!file.isFile())
			throw new VRDException(new FileNotFoundException(file.getPath()));
		return file;
	}

	/** Returns the byte size of a result. */
	public int getResultSize(int key, int subKey) throws VRDException
	{
		return (int) getFile(key, subKey).length();
	}

	/** Reads up to chunkSize bytes of a result from an offset. */
	public byte[] readResultChunk(int key, int subKey, int offset, int chunkSize) throws VRDException
	{
		try (RandomAccessFile in = new RandomAccessFile(getFile(key, subKey), "r")) {
			int size = (int) Math.max(0, Math.min(chunkSize, in.length() - offset));
			byte[] chunk = new byte[size];
			in.seek(offset);
			in.readFully(chunk);
			return chunk;
		}
		catch (IOException e) {
			throw new VRDException(e);
		}
	}

	/** Removes the stored results. */
	public void cleanup()
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}
}
