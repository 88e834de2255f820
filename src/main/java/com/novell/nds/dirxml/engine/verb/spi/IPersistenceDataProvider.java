package com.novell.nds.dirxml.engine.verb.spi;

import com.novell.nds.dirxml.engine.VRDException;

/**
 * A source of persisted results that a client reads in chunks, by key and sub
 * key, through the persistent chunky result verb.
 */
public interface IPersistenceDataProvider
{
	/** Returns the next chunk of the result, at most chunkSize bytes. */
	byte[] getResultChunk(int timeoutMins, int key, int subKey, int chunkSize) throws VRDException;

	/** Returns the wire reply that gives the size of the result. */
	byte[] getSizeChunk(int key, int subKey) throws VRDException;

	/** Releases what the provider holds. */
	void cleanup();
}
