/*
 * Polls an input directory for files whose names end in the configured extension, submits their
 * contents through the command processor passed to start, and then renames or deletes each
 * finished file. init reads the options and any saved restart point, and start runs the polling
 * loop on the caller's thread until stop sets shutdown and interrupts it. When the polling
 * extension is .xml, each file is parsed whole as one document. Any other extension is read record
 * by record through IncrementalDelimitedText, and each record is submitted on its own. If a
 * submission keeps getting a retry status until shutdown, setState sends the file and record
 * number so a later init resumes there. query answers with the first matching file in the query
 * directory.
 */
package com.novell.nds.dirxml.driver.xmlpipe;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xsl.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to monitor a specified directory for new XML files and deliver them to the Metadirectory
 */
public class XMLPipePublisher implements PublicationShim, XmlQueryProcessor, FilenameFilter
{
	/**
	 * Set by stop from another thread; the directory, record and retry loops all test it.
	 */
	boolean shutdown = false;
	boolean readFileAsXML = true;
	/**
	 * pollExt is matched case-insensitively against the end of each file name by accept;
	 * renameExt, when not null, is appended to a finished file's name instead of deleting the
	 * file.
	 */
	String pollDirectoryPath = "", queryDirectoryPath = "", pollExt = "", renameExt = null, encoding = null;
	Thread publisherThread = null;
	/**
	 * Seconds to wait between directory scans and between retries of one submission.
	 */
	int pollRate = 5;
	XMLPipeDriver driver = null;
	IncrementalDelimitedText dt;
	public final static String RESTART = "restart", FILE = "file", RECORD = "record";
	/**
	 * Restart point last recorded by setState or read in init, so setState can skip sending an
	 * unchanged state.
	 */
	String lastStateFile = null;
	int lastStateRecord = 1;
	/**
	 * Restart point read in init; getInputFiles and start each consume it once, so only the first
	 * file processed after a restart skips records.
	 */
	String   startFile   = null;
	int      startRecord   = 1;

	XMLPipePublisher(XMLPipeDriver _driver)
	{
		driver = _driver;
	}

	public XmlDocument init(XmlDocument initParameters)
	{
		driver.trace.trace("PubShim.init()");
		driver.trace.trace(initParameters);
		Document doc = initParameters.getDocument();
		Element publisherOptions = (Element) doc.getElementsByTagName("publisher-options").item(0);
		if (publisherOptions != null)
		{
			Element param = (Element)publisherOptions.getElementsByTagName("input-dir").item(0);
			if (param != null)
			{
				pollDirectoryPath = Util.getXSLStringValue(param);
			}
			driver.trace.trace("Publisher input directory = " + pollDirectoryPath);
			param = (Element)publisherOptions.getElementsByTagName("input-ext").item(0);
			if (param != null)
			{
				pollExt = Util.getXSLStringValue(param);
			}
			driver.trace.trace("Publisher input file extension = " + pollExt);
			param = (Element)publisherOptions.getElementsByTagName("query-dir").item(0);
			if (param != null)
			{
				queryDirectoryPath = Util.getXSLStringValue(param);
			}
			driver.trace.trace("Publisher query directory = " + queryDirectoryPath);
			param = (Element)publisherOptions.getElementsByTagName("input-rename-ext").item(0);
			if (param != null)
			{
				renameExt = Util.getXSLStringValue(param);
				// An empty element means no renaming, so finished files are deleted.
				if (renameExt.length() == 0)
				{
					renameExt = null;
				}
				if (renameExt != null && renameExt.equalsIgnoreCase(pollExt))
				{
					// Rejected because a renamed file, its name plus renameExt, would again end in
					// the polling extension.
					return new XmlDocument(driver.createStatusDocument("fatal","Rename extension can't be the same as the polling extension."));
				}
			}
			driver.trace.trace("Publisher input rename extension = " + renameExt);
			param = (Element)publisherOptions.getElementsByTagName("input-char-encoding").item(0);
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
				driver.trace.trace("Publisher will use default character encoding");
			}
			else
			{
				driver.trace.trace("Publisher character encoding = " + encoding);
			}
			param = (Element)publisherOptions.getElementsByTagName("input-poll-rate").item(0);
			if (param != null)
			{
				String pollRateString = Util.getXSLStringValue(param);
				// An empty value keeps the default of 5 seconds.
				if (pollRateString.length() > 0)
				{
					try
					{
						pollRate = Integer.parseInt(pollRateString);
					}
					catch (NumberFormatException nfe)
					{
						return new XmlDocument(driver.createStatusDocument("fatal", "Illegal value for input-poll-rate"));
					}
				}
			}
			driver.trace.trace("Publisher polling rate = " + pollRate);
		}


		if (driver.loopbackCheck("publisher"))
		{
			return new XmlDocument(driver.createStatusDocument("fatal", "Input and output directories are the same!"));
		}
		Element publisherState = (Element)doc.getElementsByTagName("publisher-state").item(0);
		if (publisherState != null)
		{
			// A restart element exists only when setState last stored a file; its record attribute
			// is the next record to submit.
			Element param = (Element)publisherState.getElementsByTagName(RESTART).item(0);
			if (param != null)
			{
				startFile = param.getAttribute(FILE);
				if (startFile.length() == 0)
				{
					startFile = null;
				}
				else
				{
					String startRecordString = param.getAttribute(RECORD);
					if (startRecordString.length() > 0)
					{
						try
						{
							// If the record cannot be parsed, startRecord stays 1 and the file is
							// read from its start.
							lastStateRecord = startRecord = Integer.parseInt(startRecordString);
						}
						catch (NumberFormatException nfe)
						{
							;
						}
					}
		
					driver.trace.trace("Publisher startFile = " + startFile);
					driver.trace.trace("Publisher startRecord = " + startRecord);
				}
			}
			// Recording the restart point as the last sent state keeps setState from sending it
			// again unchanged.
			lastStateFile = startFile;
			lastStateRecord = startRecord;
		}
		return new XmlDocument(driver.createStatusDocument("success", null));
	}

	public XmlDocument start(XmlCommandProcessor execute)
	{
		driver.trace.trace("PubShim.start - running");
		// stop interrupts this thread to cut short its sleeps, so start must run on the thread
		// that is to poll.
		publisherThread = Thread.currentThread();
		if (driver.loopbackCheck("publisher"))
		{
			return new XmlDocument(driver.createStatusDocument("fatal", "Input and output directories are the same!"));
		}
		dt = new IncrementalDelimitedText(driver.delimiter, driver.fieldnames);
		// Only the extension .xml, in any case, selects whole-document parsing; any other
		// extension, including an empty one, is read as delimited records.
		readFileAsXML = pollExt.equalsIgnoreCase(".xml");
		while (!shutdown)
		{
			try
			{
				if (pollDirectoryPath.length() > 0)
				{
					// On the first poll after a restart this holds only the restart file;
					// otherwise it holds the names accepted by accept, or null if the directory is
					// missing.
					String docs[] = getInputFiles();
					if (docs != null)
					{
						for (int i = 0; i < docs.length; i++)
						{
							File f = null;
							BufferedReader reader = null;
							InputStream is = null;
							// Becomes false only on shutdown before all of the file is submitted. An
							// IOException leaves it true, so a file that fails to open or parse is
							// still renamed or deleted below.
							boolean doneWithFile = true;
							try
							{
								f = new File(pollDirectoryPath, docs[i]);
								// A configured encoding always goes through a Reader, even for
								// XML; without one, XML is parsed from the raw byte stream.
								if (encoding != null)
								{
									reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
								}
								else if (!readFileAsXML)
								{
									reader = new BufferedReader(new FileReader(f));
								}
								else
								{
									is = new FileInputStream(f);
								}
								// record counts from 1 and always names the next record to submit,
								// which is the number setState stores.
								int record = 1;
								if ( ! readFileAsXML)
								{
									// skip processed records
									while (record < startRecord)
									{
										dt.convertNextRecordToXML(reader);
										record++;
									}
								}	
								// Cleared so that every later file starts at record 1.
								startRecord = 1;
								// For delimited text the loop runs once per record until
								// convertNextRecordToXML returns null; for XML the while condition
								// ends it after one document.
								do
								{
									XmlDocument xmlDoc = new XmlDocument();
									if (!readFileAsXML)
									{
										Document doc = dt.convertNextRecordToXML(reader);
										if (doc == null)
										{  // end of file
											break;
										}
										if (shutdown)
										{
											// The shutdown could occur here while we
											// are reading from the file.
											setState(docs[i],record,execute); // set restart point
											doneWithFile = false;   // don't process the file as complete
											break;
										}
										xmlDoc.setDocument(doc);
									}
									else
									{							
										if (is != null)
										{
											xmlDoc.readDocument(is);
										}
										else
										{
											xmlDoc.readDocument(reader);
										}
										if (xmlDoc.getDocument() == null)
										{
											Vector errors = xmlDoc.getParserErrorMsgs();
											StringBuffer message = new StringBuffer();
											for (int j = 0; j < errors.size(); j++)
											{
												message.append((String)errors.elementAt(j));
												message.append('\n');
											}
											// Joins the parser's messages one per line to form the
											// exception text printed below.
											throw new IOException(message.toString());
										}
									}
									boolean submitted = false;
									// Resubmits the same document for as long as the result
									// carries a retry status, waiting pollRate seconds between
									// tries.
									while ( ! shutdown)
									{
										XmlDocument results = execute.execute(xmlDoc, this);
										if (checkRetry(results.getDocument()))
										{
											// An interrupt from stop() here ends the sleep, and
											// the loop then sees shutdown.
											try
											{
												Thread.sleep(pollRate * 1000);
											}
											catch (InterruptedException ie)
											{
											}
										}
										else
										{
											// Advanced only after a non-retry result, so a stored
											// restart point never skips a record that was not
											// accepted.
											record++;
											submitted = true;
											break;
										}
									}
									// Reached only when shutdown ended the retries; the stored
									// record is the one that was never accepted.
									if (!submitted)
									{
										setState(docs[i],record,execute); // set restart point
										doneWithFile = false;   // don't process the file as complete
										break;
									}
								} while (!readFileAsXML);
							}
							catch (IOException ioe)
							{
								System.err.println(ioe.toString());
							}
							finally
							{
								if (reader != null)
								{
									try {reader.close();} catch (IOException ioe) {}
								}
								if (is != null)
								{
									try {is.close();} catch (IOException ioe) {}
								}
							}
							// Only finish if there was not a shutdown.
							if (doneWithFile)
							{
								// Clears the restart point; setState sends this only if a restart
								// point had been stored.
								setState(null, 0, execute);
								if (renameExt != null)
								{
									// Any older file with the target name is deleted first so it
									// does not stand in the way of the rename.
									File bak = new File(f.toString() + renameExt);
									driver.trace.trace("Renamed file path:" + bak.getPath());
									bak.delete();
									f.renameTo(bak);
								}
								else
								{
									f.delete();
								}
							}
						}
					}
					// Also reached after a shutdown break; an interrupt from stop ends this sleep
					// and the outer loop then sees shutdown.
					Thread.sleep(pollRate * 1000);
				}
				else
				{
					// With no input directory configured, the thread only waits for the interrupt
					// from stop.
					Thread.sleep(Long.MAX_VALUE);
				}
			}
			catch (InterruptedException ie) 
			{
			}
		}
		driver.trace.trace("PubShim.start - stopping");
		return new XmlDocument(driver.createStatusDocument("success", null));
	}

	void stop()
	{
		shutdown = true;
		if (publisherThread != null)
		{
			publisherThread.interrupt();
		}
	}

	/**
	 * Parses the first name listed in the query directory and deletes that file on success; a read
	 * or parse failure is printed and an empty document is returned. The filter is accept, so
	 * query files must also carry the polling extension.
	 */
	public XmlDocument query(XmlDocument queryDoc)
	{
		XmlDocument xmlDoc = new XmlDocument();

		if (queryDirectoryPath.length() > 0)
		{
			String docs[] = getQueryFile();
			if (docs != null && docs.length > 0)
			{
				File f = null;
				InputStream is = null;
				try
				{
					f = new File(queryDirectoryPath, docs[0]);
					is = new FileInputStream(f);
					xmlDoc.readDocument(is);
					if (xmlDoc.getDocument() == null)
					{
						Vector errors = xmlDoc.getParserErrorMsgs();
						StringBuffer message = new StringBuffer();
						for (int j = 0; j < errors.size(); j++)
						{
							message.append((String)errors.elementAt(j));
							message.append('\n');
						}
						throw new IOException(message.toString());
					}
					f.delete();
				}
				catch (IOException ioe)
				{
					System.err.println(ioe.toString());
				}
				finally
				{
					if (is != null)
					{
						try {is.close();} catch (IOException ioe) {}
					}
				}
			}
			return xmlDoc;
		}
		else
		{
			return new XmlDocument(driver.createStatusDocument("warning", "No objects found"));
		}
	}

	protected String[] getInputFiles()
	{
		// A pending restart file is returned alone and then cleared, so it is processed before the
		// next full scan.
		if ( startFile != null )
		{
			String	retVal[] = new String [1];
			retVal[0] = startFile;
			startFile = null;
			return retVal;
		}
		File dir = new File(pollDirectoryPath);
		if (!dir.isDirectory())
		{
			driver.trace.trace("Poll directory: " + pollDirectoryPath + " is invalid!");
			return null;
		}
		
		return dir.list(this);
	}

	protected String[] getQueryFile()
	{
		File dir = new File(queryDirectoryPath);
		if (!dir.isDirectory())
		{
			driver.trace.trace("Query directory: " + queryDirectoryPath + " is invalid!");
			return null;
		}
		
		driver.trace.trace("Scanning for query files...");
		return dir.list(this);
	}

	/**
	 * True when any status element in the result, at any depth, has level retry; every other level
	 * counts as done.
	 */
	protected boolean checkRetry(Document doc)
	{
		NodeList statusList = doc.getElementsByTagName("status");
		for (int i = 0; statusList.item(i) != null; i++)
		{
			Element status = (Element)statusList.item(i);
			if (status.getAttribute("level").equals("retry"))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends an input document whose init-params hold publisher-state, with a restart element
	 * naming the file and record when file is not null, or an empty publisher-state to clear it.
	 * The file is compared by reference, and two null files never differ, so repeated clears send
	 * nothing.
	 */
	protected void setState(String file, int record, XmlCommandProcessor execute)
 	{
 		// Only send the state if it has changed
 		if ((file != lastStateFile) || (file != null && record != lastStateRecord))
 		{
		Element input = driver.createNDSDocument("input");
		Document doc = input.getOwnerDocument();
		Element initParams = doc.createElement("init-params");
		input.appendChild(initParams);
		Element publisherState = doc.createElement("publisher-state");
		initParams.appendChild(publisherState);
		if (file != null)
		{
			Element restart = doc.createElement(RESTART);
			publisherState.appendChild(restart);
			restart.setAttribute(FILE, file);
			restart.setAttribute(RECORD, String.valueOf(record));
		}
		execute.execute(new XmlDocument(doc), this);
		}
		// Updated even when nothing was sent.
		lastStateFile = file;
		lastStateRecord = record;
	}

	/**
	 * Example with pollExt .xml and renameExt .done: a.XML is accepted and a.xml.done is not; an
	 * empty pollExt matches every file that is not a directory. The renameExt test is
	 * case-sensitive.
	 */
	public boolean accept(File dir, String name)
	{
		return name.length() >= pollExt.length() && name.regionMatches(true, name.length() - pollExt.length(), pollExt, 0, pollExt.length()) && !new File(dir, name).isDirectory() && (renameExt == null || !name.endsWith(renameExt));
	}
}
