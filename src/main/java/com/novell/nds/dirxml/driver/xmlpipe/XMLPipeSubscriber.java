/*
 * Writes each document given to execute into timestamp-named files in the output directory, with
 * up to transactions-per-file documents in each file. A file is written under a .tmp name and
 * renamed to the output extension by finishOutput once it is complete. That happens when the count
 * is reached, when a document of the other kind (XML or plain character data) arrives, on a write
 * error, on shutdown, or when the timer thread started in init finds it still open after
 * file-time-out seconds. The fileGate monitor guards the open file, its names and the count, which
 * both execute and the timer thread change.
 */
package com.novell.nds.dirxml.driver.xmlpipe;

import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xsl.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to write the results of a subscribe operation to files
 * on disk
 */
public class XMLPipeSubscriber implements SubscriptionShim, Runnable
{
	String outputDirectoryPath = "", outputExtension = "", encoding = null;
	/**
	 * A file gets outputExtension only after finishOutput has closed it, so readers of the output
	 * directory can skip names ending in this extension.
	 */
	static final String tempfileExtension = ".tmp";
	XMLPipeDriver driver = null;
	/**
	 * fileTimeOut is in seconds; transactionCount is the number of documents written to the open
	 * file.
	 */
	int transactionsPerFile = 1, fileTimeOut = 60, transactionCount = 0;
	boolean stopping = false;
	/**
	 * Lock shared by execute and finishOutput; Java monitors are reentrant, so execute can call
	 * finishOutput while holding it.
	 */
	Object fileGate = new Object();
	Thread timerThread = null;
	/**
	 * Set together when a file is opened and cleared together by finishOutput.
	 */
	File outFile = null, tmpFile = null;
	/**
	 * At most one of fileOut (character data) and fileOutputStream (XML) is open at a time.
	 */
	Writer fileOut = null;
	OutputStream fileOutputStream = null;
	/**
	 * Last character data written; it is never cleared, so a repeat is skipped even when it would
	 * have started a new file.
	 */
	String prevStringValue = null;

	XMLPipeSubscriber(XMLPipeDriver _driver)
	{
		driver = _driver;
	}

	public XmlDocument init(XmlDocument initParameters)
	{
		driver.trace.trace("SubShim.init");
		driver.trace.trace(initParameters);
		Document doc = initParameters.getDocument();
		Element subscriberOptions = (Element) doc.getElementsByTagName("subscriber-options").item(0);
		if (subscriberOptions != null)
		{
			Element param = (Element)subscriberOptions.getElementsByTagName("output-dir").item(0);
			if (param != null)
			{
				outputDirectoryPath = Util.getXSLStringValue(param);
			}
			driver.trace.trace("Subscriber output directory = " + outputDirectoryPath);
			param = (Element)subscriberOptions.getElementsByTagName("output-ext").item(0);
			if (param != null)
			{
				outputExtension = Util.getXSLStringValue(param);
			}
			driver.trace.trace("Subscriber output file extension = " + outputExtension);
			param = (Element)subscriberOptions.getElementsByTagName("output-char-encoding").item(0);
			if (param != null)
			{
				encoding = Util.getXSLStringValue(param);
				if (encoding.trim().length() == 0)
				{
					encoding = null;
				}
			}
			if (encoding == null)
			{
				driver.trace.trace("Subscriber will use default character encoding");
			}
			else
			{
				driver.trace.trace("Subscriber character encoding = " + encoding);
			}
			param = (Element)subscriberOptions.getElementsByTagName("transactions-per-file").item(0);
			if (param != null)
			{
				String transactionsPerFileString = Util.getXSLStringValue(param);
				if (transactionsPerFileString.length() > 0)
				{
					try
					{
						transactionsPerFile = Integer.parseInt(transactionsPerFileString);
					}
					catch (NumberFormatException nfe)
					{
						return new XmlDocument(driver.createStatusDocument("fatal", "Illegal value for transactions-per-file"));
					}
				}
			}
			driver.trace.trace("Subscriber transactions per file = " + transactionsPerFile);
			param = (Element)subscriberOptions.getElementsByTagName("file-time-out").item(0);
			if (param != null)
			{
				String fileTimeOutString = Util.getXSLStringValue(param);
				if (fileTimeOutString.length() > 0)
				{
					try
					{
						fileTimeOut = Integer.parseInt(fileTimeOutString);
					}
					catch (NumberFormatException nfe)
					{
						return new XmlDocument(driver.createStatusDocument("fatal", "Illegal value for file-time-out"));
					}
				}
			}
			driver.trace.trace("Subscriber transaction file timeout = " + fileTimeOut);
		}
		if (driver.loopbackCheck("subscriber"))
		{
			return new XmlDocument(driver.createStatusDocument("fatal", "Input and output directories are the same!"));
		}
		// With one transaction per file or fewer, every execute closes its own file, so no timer
		// is needed.
		if (transactionsPerFile > 1)
		{
			// Need to have a timeout thread
			timerThread = new Thread(this);
			timerThread.start();
		}
		return new XmlDocument(driver.createStatusDocument("success", null));
	}
	
	public XmlDocument execute(XmlDocument doc, XmlQueryProcessor query)
	{
		driver.trace.trace("SubShim.execute");
		if (outputDirectoryPath == null || outputDirectoryPath.length() == 0)
		{
			return new XmlDocument(driver.createStatusDocument("warning", "No output directory specified for subscriber"));
		}
		synchronized (fileGate)
		{
			try 
			{
				Document domDoc = doc.getDocument();
				if (domDoc != null)
				{
					String stringValue = null;
					// Character data is identified if there is no root element
					if (domDoc.getDocumentElement() == null)
					{
						stringValue = Util.getXSLStringValue(domDoc);
						if (stringValue.length() == 0)
						{
							return new XmlDocument(driver.createStatusDocument("success", null));
						}
					}
					// Skip character data identical to the previous one
					if (stringValue != null && prevStringValue != null &&
						prevStringValue.equals(stringValue))
					{
						return new XmlDocument(driver.createStatusDocument("success", null));
					}
					// A file holds only one kind of data; close it before writing the other kind.
					if ((stringValue == null) ? fileOut != null : fileOutputStream != null)
					{
						// Example: text arriving while an XML stream is open closes that file
						// first, and the text then starts a new one.
						finishOutput();
					}
					if (fileOut == null && fileOutputStream == null)  // create a new transaction file
					{
						// Both names come from the current time in milliseconds, advanced past any
						// name already in use.
						long stamp = new Date().getTime();
						// Example: at stamp 1000 with output extension .xml, if 1000.xml or
						// 1000.tmp exists, stamp 1001 is checked next.
						while (new File(outputDirectoryPath, stamp + outputExtension).exists() ||
							new File(outputDirectoryPath, stamp + tempfileExtension).exists())
						{
							stamp++;
						}
						outFile = new File(outputDirectoryPath, String.valueOf(stamp) + outputExtension);
						tmpFile = new File(outputDirectoryPath, String.valueOf(stamp) + tempfileExtension);
						if (stringValue == null)
						{
							fileOutputStream = new FileOutputStream(tmpFile);
						}
						else if (encoding == null)
						{
							fileOut = new FileWriter(tmpFile);
						}
						else
						{
							FileOutputStream encodedStream = new FileOutputStream(tmpFile);
							try
							{
								fileOut = new OutputStreamWriter(encodedStream, encoding);
							}
							catch (IOException e)
							{
								// Closes the stream if the encoding name is not supported, so the
								// file handle is not left open.
								encodedStream.close();
								throw e;
							}
						}
						if (timerThread != null)
						{
							// restart the timeout for the new file
							timerThread.interrupt();
						}
					}
					if (stringValue == null)
					{
						if (encoding == null)
						{
							// XML documents are written as UTF-8 unless an encoding is configured.
							doc.writeDocument(fileOutputStream, "UTF-8");
						}
						else
						{
							doc.writeDocument(fileOutputStream, encoding);
						}
					}
					else
					{
						fileOut.write(stringValue);
						prevStringValue = stringValue;
					}
					// Example: with transactions-per-file 3, the first two documents are only
					// flushed and the third closes and renames the file.
					transactionCount++;
					if (transactionCount >= transactionsPerFile)
					{
						// write the file
						if (fileOut != null)
						{
							fileOut.close();
						}
						if (fileOutputStream != null)
						{
							fileOutputStream.close();
						}
						finishOutput();
					}
					else
					{
						if (fileOutputStream != null)
						{
							fileOutputStream.flush();
						}
						if (fileOut != null)
						{
							fileOut.flush();
						}
					}
				}
			}
			catch (IOException e)
			{
				// Renames whatever was written so far, and the retry status asks for the document
				// to be sent again.
				finishOutput();
				return new XmlDocument(driver.createStatusDocument("retry", "Error during attempt to write XMLDocument to file"));
			}
		}
		return new XmlDocument(driver.createStatusDocument("success", null));
	}

	/**
	 * Acts only when a timer thread exists; without one, execute has already closed every file it
	 * opened.
	 */
	void shutdown()
	{
		if (timerThread != null)
		{
			finishOutput();
			if (timerThread != null)
			{
				stopping = true;
				timerThread.interrupt();
			}
		}
	}

	/**
	 * An interrupt from execute restarts the wait when a new file opens, so a file is closed about
	 * fileTimeOut seconds after it was opened. An interrupt after stopping is set ends the loop.
	 */
	public void run()
	{
		while (!stopping)
		{
			try
			{
				Thread.sleep(fileTimeOut * 1000);
				// Need to check that other thread hasn't done the output
				finishOutput();
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

	/**
	 * Errors while closing are ignored and the rename still happens; clearing the handles makes
	 * the next execute open a new file with a count of zero.
	 */
	private void finishOutput()
	{
		synchronized (fileGate)
		{
			if (fileOut != null || fileOutputStream != null)
			{
				try
				{
					if (fileOut != null)
					{
						fileOut.close();
					}
					if (fileOutputStream != null)
					{
						fileOutputStream.close();
					}
				}
				catch (IOException ioe)
				{
					; // Can't recover from this!
				}
				tmpFile.renameTo(outFile);
				fileOut = null;
				fileOutputStream = null;
				tmpFile = null;
				outFile = null;
				transactionCount = 0;
			}
		}
	}
}
