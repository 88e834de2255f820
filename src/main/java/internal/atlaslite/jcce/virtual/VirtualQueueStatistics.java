/*
 * Keeps per-operation counters, the current file size, the current entry count and a high-water
 * mark of the largest file size for one queue. Each counter has an increment, a getter and a
 * setter. The copy constructor snapshots another instance through those accessors, and toString
 * renders every value as an indented multi-line report.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

class VirtualQueueStatistics implements IVirtualQueueStatistics
{
	private long m_lTotalPutTail;
	private long m_lTotalGetHead;
	private long m_lTotalPeekHead;
	private long m_lTotalClear;
	private long m_lTotalPackEntries;
	private long m_lTotalTruncateFiles;
	private long m_lTotalWriteEmpty;
	/**
	 * Starts at -1 so that the first recorded size of zero or more replaces it, since
	 * setLargestFileSize only ever raises this value.
	 */
	private long m_lLargestFileSize = -1;
	private long m_lFileSize;
	private long m_lSize;

	public VirtualQueueStatistics()
	{
		
	}
	
	/**
	 * Copies field by field through the setters. The largest file size goes through the
	 * max-keeping setter; this works because the new instance still holds -1, so any copied value
	 * of zero or more is taken as is.
	 */
	public VirtualQueueStatistics(VirtualQueueStatistics copy)
	{
		this.setPutTail(copy.getPutTail());
		this.setGetHead(copy.getGetHead());
		this.setPeekHead(copy.getPeekHead());
		this.setClear(copy.getClear());
		this.setPackEntries(copy.getPackEntries());
		this.setTruncateFiles(copy.getTruncateFiles());
		this.setWriteEmpty(copy.getWriteEmpty());
		this.setLargestFileSize(copy.getLargestFileSize());
		this.setFileSize(copy.getFileSize());
		this.setSize(copy.getSize());
	}
	
	public void incPutTail()
	{
		++m_lTotalPutTail;
	}
	
	public long getPutTail()
	{
		return m_lTotalPutTail;
	}
	
	public void setPutTail(long lTotalPutTail)
	{
		m_lTotalPutTail = lTotalPutTail;
	}
	
	public void incGetHead()
	{
		++m_lTotalGetHead;
	}
	
	public long getGetHead()
	{
		return m_lTotalGetHead;
	}
	
	public void setGetHead(long lTotalGetHead)
	{
		m_lTotalGetHead = lTotalGetHead;
	}
	
	public void incPeekHead()
	{
		++m_lTotalPeekHead;
	}

	public long getPeekHead()
	{
		return m_lTotalPeekHead;
	}
	
	public void setPeekHead(long lTotalPeekHead)
	{
		m_lTotalPeekHead = lTotalPeekHead;
	}
	
	public void incClear()
	{
		++m_lTotalClear;
	}
	
	public long getClear()
	{
		return m_lTotalClear;
	}
	
	public void setClear(long lTotalClear)
	{
		m_lTotalClear = lTotalClear;
	}
	
	public void incPackEntries()
	{
		++m_lTotalPackEntries;
	}
	
	public long getPackEntries()
	{
		return m_lTotalPackEntries;
	}
	
	public void setPackEntries(long lTotalPackEntries)
	{
		m_lTotalPackEntries = lTotalPackEntries;
	}
	
	public void incTruncateFiles()
	{
		++m_lTotalTruncateFiles;
	}
	
	public long getTruncateFiles()
	{
		return m_lTotalTruncateFiles;
	}
	
	public void setTruncateFiles(long lTotalTruncateFiles)
	{
		m_lTotalTruncateFiles = lTotalTruncateFiles;
	}
	
	public void incWriteEmpty()
	{
		++m_lTotalWriteEmpty;
	}
	
	public long getWriteEmpty()
	{
		return m_lTotalWriteEmpty;
	}
	
	public void setWriteEmpty(long lTotalWriteEmpty)
	{
		m_lTotalWriteEmpty = lTotalWriteEmpty;
	}
	
	/**
	 * Keeps the maximum rather than assigning, so the value can only grow and cannot be reset
	 * through this method. For example, calls with 0, 4096 and then 1024 leave 4096.
	 */
	public void setLargestFileSize(long lLargestFileSize)
	{
		if (lLargestFileSize > m_lLargestFileSize)
			m_lLargestFileSize = lLargestFileSize;
	}
	
	public long getLargestFileSize()
	{
		return m_lLargestFileSize;
	}
	
	/**
	 * Unlike setLargestFileSize, this assigns unconditionally, so the current size can go down
	 * when a file shrinks.
	 */
	public void setFileSize(long lFileSize)
	{
		m_lFileSize = lFileSize;
	}
	
	public long getFileSize()
	{
		return m_lFileSize;
	}
	
	public void setSize(long lSize)
	{
		m_lSize = lSize;
	}
	
	public long getSize()
	{
		return m_lSize;
	}
	
	/**
	 * Same report as toString(int) with an indent of 0.
	 */
	public String toString()
	{
		return this.toString(0);
	}
	
	/**
	 * The class-name header line is padded by StringUtil.getSpaces(iIndent), and each value line
	 * by one level more, so the report nests under a caller's own indented output. Every line,
	 * including the last, ends with a newline.
	 */
	public String toString(int iIndent)
	{
		StringBuilder sb = new StringBuilder(256);
		
		sb.append(StringUtil.getSpaces(iIndent)).append(this.getClass().getSimpleName()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Put Tail: ").append(this.getPutTail()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Get Head: ").append(this.getGetHead()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Peek Head: ").append(this.getPeekHead()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Clear: ").append(this.getClear()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Pack Entries: ").append(this.getPackEntries()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Truncate File: ").append(this.getTruncateFiles()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Write Empty: ").append(this.getWriteEmpty()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Largest Filesize: ").append(this.getLargestFileSize()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Current Filesize: ").append(this.getFileSize()).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Current Entry Count: ").append(this.getSize()).append("\n");
		
		return sb.toString();
	}
}
