/*
 * Exposes a file-backed byte-array queue by passing every call to one VirtualQueueFile, converting
 * element counts into byte sizes at construction. Once destroy() drops that delegate, each method
 * returns false, null or 0, or does nothing, instead of throwing.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.enumerations.ExecutionMode;

import java.io.File;

class VirtualQueue implements IVirtualQueue {
	
	private VirtualQueueFile m_vqf;
	
	public VirtualQueue(File fileDirectory,
						String strIdPostfix,
						long lBytesPerElement, 
						long lInitialElementCount, 
						long lExpandElementCount,
						boolean bDeleteFileOnConstruct,
						boolean bDeleteFileOnDestroy,
						ExecutionMode executionMode) throws Exception { 
		
		// Each size is bytes-per-element times an element count, so 256 bytes per element with
		// 1000 initial elements gives 256000. The initial product is passed in both the third and
		// fifth argument positions.
		m_vqf = new VirtualQueueFile(fileDirectory,
									 strIdPostfix,
									 lBytesPerElement * lInitialElementCount, 
									 lBytesPerElement * lExpandElementCount, 
									 lBytesPerElement * lInitialElementCount, 
									 bDeleteFileOnConstruct,
									 bDeleteFileOnDestroy,
									 executionMode);
	}
	
	public void setDeleteFileOnDestroy(boolean bDeleteFileOnDestroy) {
		
		if (null != m_vqf)
			m_vqf.setDeleteFileOnDestroy(bDeleteFileOnDestroy);
	}
	
	@Override
	public void destroy() {
		
		// Clearing the field after destroying the delegate makes a second destroy() a no-op. It
		// also sends every later call to the null fallbacks.
		if (null != m_vqf) {
			m_vqf.destroy();
			m_vqf = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		// Unlike destroy(), this leaves the field set, so the delegate's destroy() runs even if
		// destroy() already ran through here.
		if (null != m_vqf)
			m_vqf.destroy();
		
		super.finalize();
	}
	
	@Override
	public boolean offer(byte[] element) throws Exception {
		
		if (null != m_vqf)
			return m_vqf.offer(element);
		
		return false;
	}
	
	@Override
	public void put(byte[] element) throws Exception {
		
		if (null != m_vqf)
			m_vqf.put(element);
	}
	
	@Override
	public byte[] get() throws Exception {
		if (null != m_vqf)
			return m_vqf.get();
		
		return null;
	}
	
	@Override
	public byte[] peek() throws Exception {
		if (null != m_vqf)
			return m_vqf.peek();
		
		return null;
	}
	
	@Override
	public long size() {
		if (null != m_vqf)
			return m_vqf.size();
		
		return 0;
	}
	
	public long fileSize() {
		if (null != m_vqf)
			return m_vqf.getFileSize();
		
		return 0;
	}
	
	@Override
	public void clear() throws Exception {
		if (null != m_vqf)
			m_vqf.clear();
	}
	
	@Override
	public IVirtualQueueStatistics getStatistics() {
		if (null != m_vqf)
			return m_vqf.getStatistics();
		
		return null;
	}
	
	@Override
	public void resetStatistics() {
		if (null != m_vqf)
			m_vqf.resetStatistics();
	}
	
	public String getModeDisplayName() {
		if (null != m_vqf)
			return m_vqf.getModeDisplayName();
		
		return null;
	}
}
