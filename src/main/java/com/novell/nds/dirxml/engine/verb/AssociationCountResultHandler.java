/*
 * Serves stored association-count statistics to a chunked reader. The first request for a
 * key/subKey pair registers its size with the shared PersistentChunkyResult and starts at offset
 * zero; later requests read from the offset it tracks.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.verb.spi.IPersistenceDataProvider;
import com.novell.nds.dirxml.statistics.StatisticsResultPersistence;
import com.novell.nds.wire.DSWire;
import com.novell.soa.ws.impl.json.OutputStreamImpl;

import java.io.IOException;

public class AssociationCountResultHandler implements IPersistenceDataProvider {
	private PersistentChunkyResult m_pcr = null;
    /**
     * Every registration this handler makes uses this same handle.
     */
    private int handle = 1;
	public AssociationCountResultHandler(PersistentChunkyResult pcr)
	{
		m_pcr = pcr;
	}

	public byte[] getResultChunk(int timeoutMins, int key, int subKey, int chunkSize) throws VRDException {
		int offSet = m_pcr.getOffset(handle, key, subKey);
		// -1 means this pair has no registered result yet.
		if(-1 == offSet)
		{
			int size = getSize(key, subKey);
			m_pcr.registerResult(handle, key, subKey, size, timeoutMins);
			offSet = 0;
		}
		return StatisticsResultPersistence.instance().readResultChunk(key, subKey, offSet, chunkSize);		
	}

	public int getSize(int key, int subKey) throws VRDException {
		return StatisticsResultPersistence.instance().getResultSize(key, subKey);
	}

	public void cleanup() {
		StatisticsResultPersistence.instance().cleanup();		
	}

	public byte[] getSizeChunk(int key, int subKey) throws VRDException {
		OutputStreamImpl.ByteArrayOutputStream baos = null;
		try {
			// Capacity 4 fits the one 32-bit size written next.
			baos = new OutputStreamImpl.ByteArrayOutputStream(4);
			DSWire.WPutInt32(baos, getSize(key, subKey));

			return baos.toByteArray();
		} catch (Exception e) {
			// Any failure, including one from getSize, surfaces as VRDException.
			throw new VRDException(e);
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
