/*
 * Keeps a first-in, first-out list of DOM documents, each with int flags, and mirrors it to a file
 * that the constructor reloads, so pending work outlives the process. addWork appends to the list
 * and to the file's end; getWork blocks until an entry exists, peekWork returns the head without
 * waiting, and removeWork drops the head and points the file header at the next entry. The list
 * and file are changed inside methods synchronized on the queue, and pos holds the next write
 * offset shared by add, load and reset. After a file error the file is closed and deleted and
 * persistFile becomes null, so later work stays in memory only.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.sun.java.util.collections.LinkedList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Persistent queue of XML documents with flags, backed by a file.
 * The file starts with the offset of the first pending entry, followed
 * by entries of length, flags and UTF-8 document bytes.
 */
class WritebackQueue
{
	/**
	 * pos is the entry's byte offset in the file, or -1 if it was never written; length counts
	 * UTF-8 bytes.
	 */
	static class QueueEntry
	{
		int pos,length,flags;
		Document doc;
	}

	WritebackQueue(String queuefile)
	{
		filename=queuefile;
		try
		{
			list=new LinkedList();
			persistFile=new RandomAccessFile(queuefile,"rw");
			// The list must exist before loading, since loading fills it; if opening fails,
			// persistFile stays null and nothing is persisted.
			loadPersistentQueue();
		}
		catch(IOException ex)
		{
			StatusLog.log ("error",
				"Unable to open persistent writeback queue: "+ex.toString());
		}
	}

        public static final int APPLY_COMMAND_TRANSFORMATION=1;
        public static final int RAW=2;

	synchronized void addWork(XmlDocument doc, int flags)
	{
		byte data[]=doc.getDocumentBytes("UTF-8");
		if (data==null || data.length<=0) return;
		QueueEntry qq=new QueueEntry();
		qq.pos=-1; qq.length=data.length; qq.flags=flags;
		qq.doc=doc.getDocument();
		list.addLast(qq);
		// Waiters in getWork only sleep on an empty list, so a wake is needed only when the list
		// goes from empty to one entry.
		if (list.size()==1) notify();
		if (persistFile!=null)
		{
			try
			{
				// pos 0 means the file holds no entries. Example: a first 10-byte document puts
				// header 4 at offset 0, length at 4, flags at 8, data at 12 to 21, and leaves pos
				// at 22.
				if (pos==0)
				{
					// first entry follows the header int
					pos=4;
					persistFile.seek(0);
					persistFile.writeInt(pos);
				}
				else
				{
                                    	persistFile.seek(pos);
				}
				qq.pos=pos;
				persistFile.writeInt(qq.length);
				persistFile.writeInt(qq.flags);
				persistFile.write(data,0,qq.length);
				pos=(int)persistFile.getFilePointer();
				flush();
			}
			catch(IOException ex)
			{
				try
				{
					// Deleting the file keeps a half-written entry from being reloaded later.
					persistFile.close(); new File(filename).delete();
				}
				catch(IOException ex2) { }
				StatusLog.log ("error",
					"Unable to write persistent writeback queue: "+
					ex.toString());
				persistFile=null;
			}
		}
	}

	void addWork(org.w3c.dom.Document doc, int flags)
	{
		XmlDocument ddd=new XmlDocument(doc);
		addWork(ddd,flags);
	}

	synchronized void cleanup()
	{
		pos=0;
		list.clear();
		if (persistFile!=null)
		{
		    	try
			{
				persistFile.close();
			}
			catch(IOException ex2)
			{
				StatusLog.log ("error",
					"Unable to close persistent writeback queue: "+
					ex2.toString());
			}
			persistFile=null;
		}
		// Wakes a thread blocked in getWork, which then sees the empty list and returns null.
		notify();
	}

	void flush()
	{
		// intentionally empty
	}

	synchronized Document getWork(int flags[])
	{
		if (list.size()==0)
		{
			// Waits once, so an interrupt or cleanup yields null; the entry is not removed, and
			// the caller must call removeWork after processing.
			try { wait(); } catch(InterruptedException ex) { }
		}
		if (list.size()!=0)
		{
			QueueEntry qq=(QueueEntry)(list.getFirst());
			flags[0]=qq.flags;
			return(qq.doc);
		}
		return(null);
	}

	private void loadPersistentQueue()
	{
		try
		{
			int len=(int)(persistFile.length());
			if (len>0)
			{
				persistFile.seek(0);
				pos=persistFile.readInt();
				persistFile.seek(pos);
				// Each entry takes 8 bytes of length and flags plus its data: an entry at 22 with
				// length 5 puts the next at 35.
				while(pos<len)
				{
					QueueEntry qq=new QueueEntry();
					qq.pos=pos;
					qq.length=persistFile.readInt();
					qq.flags=persistFile.readInt();
					byte data[]=new byte[qq.length];
					persistFile.readFully(data);
					XmlDocument xd=new XmlDocument(data);
					qq.doc=xd.getDocument();
					if (qq.doc==null)
					{
						Vector v=xd.getParserErrorMsgs();
						StringBuffer sb=new StringBuffer();
						for(int x=0;x<v.size();x++)
						{
							sb.append((String)v.elementAt(x));
							sb.append('\n');
						}
						throw new VRDException(sb.toString());
					}
					list.addLast(qq);
					pos+=(qq.length+8);
				}
			}
		}
		catch(Exception ex)
		{
			// Any read or parse failure drops all entries, including those already loaded, and
			// starts an empty file.
			StatusLog.log ("error",
				"Unable to read persistent writeback queue: "+
				ex.toString());
			list.clear();
			pos=0;
			resetPersistFile();
		}
	}

	/* Unit Test code */

	public static void main(String argv[])
	{
		// Mode 1 queues 26 one-element documents, mode 2 prints and removes pending ones, mode 3
		// does both across two threads.
		WritebackQueue wq=new WritebackQueue("testq");
		if (argv.length>0)
		{
			if (argv[0].equals("1"))
			{
				for(char xx='a';xx<='z';xx++)
				{
					wq.addWork(new XmlDocument("<"+xx+"/>").getDocument(),0);
				}
			}
			else if (argv[0].equals("2"))
			{
				for(;;)
				{
					int flags[]=new int[1];
					Document doc=wq.peekWork(flags);
					if (doc==null) break;
					XmlDocument ddd=new XmlDocument(doc);
					System.out.println(ddd.getDocumentString());
					wq.removeWork();
				}
			}
			else if (argv[0].equals("3"))
			{
				(new Thread()
				{
					public void run()
					{
						for(;;)
						{
							int flags[]=new int[1];
							Document doc=wq.peekWork(flags);
							if (doc==null) break;
							XmlDocument ddd=new XmlDocument(doc);
							wq.removeWork();
							System.out.println(ddd.getDocumentString());
						}
						System.out.println("exit");
					}
				}).start();
				for(char xx='a';xx<='z';xx++)
				{
					wq.addWork(new XmlDocument("<"+xx+"/>").getDocument(),0);
				}
				for(;;)
				{
					int flags[]=new int[1];
					Document doc=wq.peekWork(flags);
					if (doc==null) break;
					try { Thread.sleep(100); } catch(InterruptedException ex) {}
				}
			}
		}
		wq.cleanup();
	}

	synchronized Document peekWork(int flags[])
	{
		if (list.size()==0) return(null);
		QueueEntry qq=(QueueEntry)(list.getFirst());
		flags[0]=qq.flags;
		return(qq.doc);
	}

	synchronized void removeWork()
	{
		if (list.size()==0) return;
		list.removeFirst();
		if (persistFile!=null)
		{
			try
			{
				if (list.size()==0)
				{
					pos=0;
					resetPersistFile();
				}
				else
				{
					// point the header at the new first entry
					QueueEntry qq=(QueueEntry)(list.getFirst());
					persistFile.seek(0);
					// Removed entries stay in the file; space is reclaimed only when the queue
					// empties and the file is reset.
					persistFile.writeInt(qq.pos);
				}
				flush();
			}
			catch(IOException ex)
			{
				try
				{
					persistFile.close(); new File(filename).delete();
				}
				catch(IOException ex2) { }
				StatusLog.log ("error",
					"Unable to write persistent writeback queue: "+
					ex.toString());
				persistFile=null;
			}
		}
	}

	void resetPersistFile()
	{
		if (persistFile!=null)
		{
			try
			{
				persistFile.close();
				new File(filename).delete();
				// The reopened file is empty, so with pos 0 the next addWork writes a fresh
				// header.
				persistFile=new RandomAccessFile(filename,"rw");
			}
			catch(IOException ex2)
			{
				persistFile=null;
				StatusLog.log ("error",
					"Unable to reset persistent writeback queue: "+
					ex2.toString());
			}
		}
	}

	private RandomAccessFile queueFile,persistFile;
	private LinkedList list;
	private String filename;
	int pos;
}
