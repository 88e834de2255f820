package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Discover a set of jobs.  Request format:
 * 032W     version
 * 032W     flags
 * name     object name
 * 032W     alignment done
 * 032W     retrieval timeout (seconds)
 *
 * The result is a registered xml document, returned as handle and length.
 */

/**
 * Discover jobs in this directory.
 * Job definitions are filtered by their containment elements against
 * the class of the requested object (driver or driver set); version 1
 * requests accept jobs for either.
 */
class DiscoverJobs implements SubVerbHandler
{
	/**
	 * Timeouts are in seconds. A request value of 0 is replaced by DEFAULT_TIMEOUT, and values
	 * above MAX_TIMEOUT are rejected.
	 */
	private static final int DEFAULT_TIMEOUT = 1;
	private static final int MAX_TIMEOUT = 10;

	/** xml element containing the result */
	private static final String TAG_JOBS = "jobs";

	private static final int CONTAINMENT_DRIVER_SET = 1;
	private static final int CONTAINMENT_DRIVER = 2;

	/** Flags field will have one or more of the above CONTAINMENT_
	 * bits set, to determine which kinds of driver(-related) objects
	 * may legitimately have jobs assigned. */
	private int allowedContainment = 0;
	/**
	 * These fields are set by processSubVerb and read by version0and1. Each handler made by
	 * Factory has its own copy.
	 */
	private int timeoutPeriod;
	private long entryID;
	
	protected static LocalizedMessageSource messageSource = new LocalizedMessageSource( DiscoverJobs.class.getName() );
	private static final String TRACE_ERROR_PARSING_XML = "djt_errxml";

	private DiscoverJobs() { }

	//***************************************************************************
	// Interface SubVerbHandler

	/**
	 * Returns 8 bytes: the result handle (4 bytes), the result length (4 bytes)
	 */
	public byte [] processSubVerb(long clientID, int subVerb,
								  PositionInputStream is, byte [] rawWireData,
								  int maxOutSize)
			throws DSErr
	{
		try {
			// Versions 0 and 1 are accepted. Version 1 widens the job filter to both containment
			// kinds.
			int version = DSWire.WGetInt32(is);
			if (version > 1) {
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}
			int wFlags = DSWire.WGetInt32(is);

			// get entryID
			entryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), wFlags);

			/* Put the object info in a try...finally so that the
			 * context is cleaned up, regardless of error state.
			 */  
			JCContext context = null;
			try {
			  // The context is freed in the finally block even when the class check below throws
			  // -628.
			  context = MiscDS.createLocalContext();
	          context.setEntryID(entryID);
	          JCEntryInfo entryInfo = JClient.getEntryInfo(context, 2048);
	          String baseClass = entryInfo.getBaseClass();
	          // Only a driver or a driver set may be queried. Each maps to one containment bit, so
	          // the job filter matches the object's class.
	          if ("DirXML-Driver".equals(baseClass)) {
	            allowedContainment = CONTAINMENT_DRIVER;
	          }else{
	            if ("DirXML-DriverSet".equals(baseClass)) {
	              allowedContainment = CONTAINMENT_DRIVER_SET;
	            } else {
	              throw new DSErr(DSErr.ERR_OBJECT_CLASS_VIOLATION);
	            }
	          }
	          // This widening happens after the class check, so a version 1 request still fails
	          // for any other object class.
	          if (version == 1) {
	            allowedContainment = (CONTAINMENT_DRIVER | CONTAINMENT_DRIVER_SET);
	          }
			} finally {
	          if (context != null) {
	             context.free();
	          }
	        }
 			// Rights are checked only after the object is known to be a driver or driver set. An
 			// object of another class reports -628, not -672.
 			long rights = MiscDS.getEntryRights(entryID, clientID);
			if ((rights & 2L) == 0) {
				throw new DSErr(DSErr.ERR_NO_ACCESS);
			}
			// The alignment must be consumed here so the timeout is read from the aligned offset
			// in the request format.
			DSWire.WGetAlign32(is);

			// retrieval timeout

			timeoutPeriod = DSWire.WGetInt32(is);
			// The valid range is 0 to 10 inclusive. An out-of-range value is logged and then
			// rejected like any other malformed request.
			if ( (timeoutPeriod < 0) || (timeoutPeriod > MAX_TIMEOUT) ) {
				StatusLog.logError( Errors.E_SUBVERB_TIMEOUT_PERIOD,
						new Integer( timeoutPeriod ), getSubVerbName() );
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			} else if (timeoutPeriod == 0) {
				timeoutPeriod = DEFAULT_TIMEOUT;
			}

			return version0and1();
		}
		catch (IOException ioe) {
			// A read failure, such as a truncated request, is reported as a malformed request
			// (-641).
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
							getSubVerbName(), Errors.getThrowableString(ioe));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
		catch (DSErr dse) {
			// A DSErr is logged and passed on unchanged, so its code reaches the client.
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
							getSubVerbName(), Errors.getThrowableString(dse));
			throw dse;
		}
		catch (java.lang.Throwable t) {
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
							getSubVerbName(), Errors.getThrowableString(t));
			throw new DSErr(DSErr.ERR_OF_SOME_SORT);
		}
	}

	/**
	 * Collect the job definitions and their xlf documents into a <jobs>
	 * document, each job under a <job-aggregation> element, and register
	 * it as a result.
	 * Returns the result handle and the result length.
	 */
	private byte[] version0and1()
		throws DSErr, IOException, VRDException
	{
		// Zero handle and zero length are the reply when no job matches. In that case no result is
		// registered.
		int resultHandle = 0;
		int resultLength = 0;

		JobFinder jobFinder = new JobFinder(allowedContainment);
		List jobs = jobFinder.getDefinitions();
		if ((jobs != null) && (!jobs.isEmpty()))
		{
			/* Create a new document to to hold the combined stuff
			 */
			Document resultDoc = DocumentFactory.newDocument();
			Element jobAg, element;
			Element docElement = resultDoc.createElementNS(null /* ns */, TAG_JOBS );
			resultDoc.appendChild(docElement);

			/* and for each one, add it as a job-aggregation element.
			 */
			Iterator jobIt = jobs.iterator();
			while(jobIt.hasNext()) {
				JobInfo jobInfo = (JobInfo)jobIt.next();

				/* Clone the job definition and add it in as job-aggregation
				 */
				jobAg = resultDoc.createElementNS(null /* ns */, "job-aggregation" );
				docElement.appendChild(jobAg);
				// The definition nodes belong to the job's own document. They are copied into
				// resultDoc because DOM does not allow appending a node owned by another document.
				element = (Element)XdsUtil.cloneSubtree( resultDoc,
						jobInfo.getDefinition().getDocumentElement() );
				jobAg.appendChild(element);
				// A job without xlf documents still keeps its definition, which was appended
				// above.
				if (jobInfo.getXlfs() == null) continue;
				Iterator xlfIt = jobInfo.getXlfs().iterator();
				while(xlfIt.hasNext()) {
					Document xlf = (Document)xlfIt.next();
					element = (Element)XdsUtil.cloneSubtree( resultDoc,
							xlf.getDocumentElement() );
					jobAg.appendChild(element);
				}
			}

			// write the doc.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
			domWriter.setWriteDeclaration(true);
			domWriter.setIndent(true);
			domWriter.write();
			domWriter.flush();
			baos.close();
			byte[] documentBytes = baos.toByteArray();

			// take byteArray, register result, which should give us a result handle.
			resultHandle = DirXMLVerbs.registerResult(documentBytes,
						timeoutPeriod, entryID, 2L);
			// The length is the byte count of the UTF-8 encoding, not the character count.
			resultLength = documentBytes.length;
		}
		// with no jobs, handle and length are both zero.

		ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
		DSWire.WPutInt32(baos, resultHandle);
		DSWire.WPutInt32(baos, resultLength);
		baos.close();

		return baos.toByteArray();
	}

	/**
	 * Return the subverb name.
	 */
	public String getSubVerbName()
	{
		return "DSVR_DISCOVER_JOBS";
	}

	
	/*************************************************************************
	 * Helper classes
	 */

	/**
	 * Information on a single job.  Definition document plus accessory
	 * xlf documents.
	 */
	private static class JobInfo
	{
		/** definition */
		private Document definition;
		/** List of xlf Document's.  may be null */
		private List xlfs;

		/** Get the definition */
		Document getDefinition() {
			return definition;
		}
		/** Get list of xlf's */
		List getXlfs() {
			return xlfs;
		}
		/** Add an xlf */
		void addXlf(Document xlf) {
			// The list is created on the first add, so getXlfs returns null for a job with no xlf
			// documents.
			if (xlfs == null) {
				xlfs = new LinkedList();
			}
			xlfs.add(xlf);
		}
		JobInfo(Document definition) {
			this.definition = definition;
			xlfs = null;
		}
	}

	private static class JarInfo
	{
		/* The jar containing the classes and xml files */
		private File file;
		/* The class name for the job */
		private String className;
		/* Full name of definition .xml file in same package */
		private String definitionFilename;
		/* List of xlf names, each as a full path name */
		private List xlfs;

		File getFile() {
			return file;
		}
		String getClassName() {
			return className;
		}
		String getDefinitionFilename() {
			return definitionFilename;
		}
		List getXlfs() {
			return xlfs;
		}
		void addXlf(String xlfFilename) {
			// The list is created on the first add, so getXlfs returns null when no xlf entry
			// matched.
			if (xlfs == null) {
				xlfs = new LinkedList();
			}
			xlfs.add(xlfFilename);
		}
		JarInfo(File file, String className, String definitionFilename) {
			this.file = file;
			this.className = className;
			this.definitionFilename = definitionFilename;
			xlfs = null;
		}
	}

	/**
	 * Small FilenameFilter class to scan directory for jar files
	 * and get the Jobs from them.
	 * The getDefinitions method returns a List of JobInfo, one for
	 * each job whose containment fits.
	 */
	private static class JobFinder implements FilenameFilter
	{
		/* All statics and everything synchronized with gate */
		private static Object gate = new Object();
		/* All jar files that we've examined */
		private static Set alreadyExamined = null;
		/* All qualifying jobs */
		private static List jobs = null;
		/**
		 * baseDir, alreadyExamined and jobs are shared by every JobFinder and are read or written
		 * only while holding gate.
		 */
		private static File baseDir = null;
		private int allowedContainment;

		/**
		 * At construction time, set up statics
		 */
		JobFinder(int allowedContainment)
		{
			this.allowedContainment = allowedContainment;
			refresh();
		}

		/**
		 * Gather up all of the jar files, and collect job descriptions.
		 */
		private void refresh()
		{
			synchronized(gate) {
				// If getBaseDir returns null, baseDir stays null. The lookup is then retried on
				// the next refresh, and no jars are listed until it succeeds.
				if (baseDir == null) {
					/* Set up our statics */
					baseDir = getBaseDir();
					alreadyExamined = new HashSet();
				}
				
				// now find the jars
				String [] dirList;
				if ((baseDir != null) &&
						((dirList = baseDir.list(this)) != null) &&
						(dirList.length > 0))
				{
					String path;
					JarFile jarFile = null;
					Manifest manifest;

					// for each of those, check the manifest
			        for (int i = 0; i < dirList.length; i++) {
			        	jarFile = null;
			        	try {
							// The canonical path makes a jar seen under different names count
							// once.
							path = new File(baseDir, dirList[i]).getCanonicalPath();
							if (alreadyExamined.contains(path)) {
								continue;
							}
							// The jar is recorded before it is opened, so a jar that fails is
							// never retried. A jar already examined is never rescanned, and later
							// changes to it are not seen.
							alreadyExamined.add(path);
					        jarFile = new JarFile(path);
					        manifest = jarFile.getManifest();
					        if (manifest != null) {
					        	/* check the manifest for a DirXMLJobs attribute.
					        	 * Definitely a jar of interest at this point.
					        	 */
					        	String jobsSpec = manifest.getMainAttributes()
					        					.getValue("DirXMLJobs");
					        	if (jobsSpec != null) {
					        		// see what class(es) they have asked for.
					        		StringTokenizer tokenizer = new StringTokenizer(jobsSpec, " ");
					        		while (tokenizer.hasMoreTokens()) {
					        			String className = tokenizer.nextToken();

					        			String classFilename = classToFilename(className);
					        			// find class in jar
					        			JarEntry classEntry = jarFile.getJarEntry(classFilename);
					        			// A listed class must exist in the jar and have a
					        			// definition .xml beside it. If either is missing, only
					        			// that class is skipped.
					        			if (classEntry == null)
					        			{
					        				continue;
					        			}
					        			// check for the definition .xml beside the class
					        			String defFilename = classFilenameToDefFilename(classFilename);
					        			JarEntry defEntry = jarFile.getJarEntry(defFilename);
					        			if (defEntry == null) {
					        				continue;
					        			}
					        			// then get class, def filenames
					        			JarInfo jarInfo = new JarInfo(new File(path), className, defFilename);
					        			if (jobs == null) {
					        				jobs = new LinkedList();
					        			}
					        			// The JarInfo is added before its xlf entries are
					        			// gathered. If a failure occurs later in this jar, the
					        			// remaining classes are skipped, but jobs already added
					        			// stay listed.
					        			jobs.add(jarInfo);

					        			// Now grab any xlf files with the same classfilename
					        			Pattern xlfPattern = classFilenameToXlfPattern(classFilename);
					        	        // All entries are scanned for every class, so an xlf can
					        	        // sit anywhere that the pattern reaches.
					        	        Enumeration en = jarFile.entries();
					        	        while (en.hasMoreElements()) {
					        	            JarEntry entry = (JarEntry)en.nextElement();
					        	            Matcher matcher = xlfPattern.matcher(entry.getName());
					        	            if (matcher.matches()) {
					        	            	// into jar info with it goes.
					        	            	jarInfo.addXlf(entry.getName());
					        	            }
					        	        }
					        		}
					        	}
					        }
			        	}
			        	catch(Throwable t) {
			        		// skip this jar on any failure.
			        	}
			        	finally {
			        		if (jarFile != null) {
			        			try { jarFile.close(); } catch (IOException ioe) { }
			        		}
			        	}
			        }
				}
			}
		}

		/**
		 * Figure out if the filename is of interest.
		 */
		public boolean accept(File dir, String name)
		{
			String lowerName = name.toLowerCase();
			// The match is case-insensitive, so "X.JAR" is accepted.
			if (!lowerName.endsWith(".jar")) return false;
			return true;
		}

		/**
		 * Return a List of JobInfo for the jobs whose containment
		 * fits the allowed containment.
		 */
		List getDefinitions()
		{
			// The result is never null. Every call reopens and reparses each listed jar and
			// applies this finder's containment.
			List result = new LinkedList();

			synchronized(gate) {
				if (jobs != null) {
					Iterator jobIt = jobs.iterator();
					JobInfo info;
					while(jobIt.hasNext()) {
						info = processJob((JarInfo)jobIt.next(), allowedContainment);
						if (info != null) {
							result.add(info);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Process a single JarInfo into a JobInfo.
		 * This means opening the jar file, pulling out the job defn xml,
		 * verifying the containment, and then loading all
		 * the xlf's as well.
		 * As a result of this, we promote from talking about filenames
		 * to talking about xml Documents.
		 */
		private static JobInfo processJob(JarInfo jarInfo, int allowedContainment)
		{
			JobInfo result = null;
			Document def;
			JarFile jarFile = null;
			try {
				jarFile = new JarFile(jarInfo.getFile());
				// first the definition
				JarEntry jarEntry = jarFile.getJarEntry(jarInfo.getDefinitionFilename());
				if (jarEntry == null) return null;
				def = jarEntryToXML(jarEntry, jarFile);
				if (def == null) return null;

				// now make sure it's got an appropriate containment.
				// If it says other than what we want, bail.
				if ((getJobContainment(def, jarFile, jarEntry) & allowedContainment)
						== 0) return null;

				// ok, move along.
				result = new JobInfo(def);
				// now, the xlf's, if any
				if (jarInfo.getXlfs() != null) {
					Iterator it = jarInfo.getXlfs().iterator();
					Document xlf;
					while(it.hasNext()) {
						// A missing xlf entry is skipped. An xlf that fails to parse throws, and
						// the whole job is dropped.
						jarEntry = jarFile.getJarEntry((String)it.next());
						if (jarEntry == null) continue;
						xlf = jarEntryToXML(jarEntry, jarFile);
						if (xlf != null) {
							result.addXlf(xlf);
						}
					}
				}
				// and now, result is all set to be returned.
			}
			catch(JobXMLException jxe) {
				// Only XML problems are traced. Any other failure drops the job silently.
				EngineTrace.staticTracer.pushColor(14);
		        EngineTrace.staticTracer.trace (0,
		        				messageSource.getMessage(TRACE_ERROR_PARSING_XML,
									new Object[] { jxe.jarFile.getName(),
										jxe.jarEntry.getName(), jxe.getMessage() } ) );
		 		EngineTrace.staticTracer.popColor();
		 		return null;
			}
			catch(Throwable t) {
				// any other failure just skips this job.
				return null;
			}
			finally {
				if (jarFile != null) {
					try { jarFile.close(); } catch (IOException ioe) { }
				}
			}
			return result;
		}

		/**
		 * Class name to filename... use classpath file.
		 */
		private static String classToFilename(String className)
		{
			// For example, "a.b.MyJob" becomes "a/b/MyJob.class".
			return className.replace('.', '/') + ".class";
		}

		/**
		 * Class filename to definition file name.
		 * Take off the .class and add .xml
		 */
		private static String classFilenameToDefFilename(String classFilename)
		{
			// For example, "a/b/MyJob.class" becomes "a/b/MyJob.xml". The cut is at the first
			// ".class".
			String base = classFilename.substring(0,
							classFilename.indexOf(".class"));
			return base + ".xml";
		}

		/**
		 * Class filename to xlf pattern
		 * Take off the .class, add .*<0/more>\.xlf, make into a Pattern
		 */
		private static Pattern classFilenameToXlfPattern(String classFilename)
		{
			String base = classFilename.substring(0,
					classFilename.indexOf(".class"));
			// For "a/b/MyJob.class", the pattern "a/b/MyJob.*\.xlf" matches "a/b/MyJob.xlf" and
			// "a/b/MyJob_de.XLF". It also matches any entry that starts with the same base, such
			// as "a/b/MyJobOther.xlf".
			return Pattern.compile(base + ".*\\.xlf", Pattern.CASE_INSENSITIVE);
		}
		
		/**
		 * Parse the contents of a jar entry into an xml Document.
		 */
		private static Document jarEntryToXML(JarEntry entry, JarFile jarFile)
			throws JobXMLException
		{
            XMLParser parser = XMLParserFactory.newParser();
            try {
            	Document result = parser.parse(jarFile.getInputStream(entry));
                // Parser errors become a JobXMLException that carries the jar and entry, so the
                // trace can name them.
                if (parser.anyErrors()) {
                	throw new JobXMLException(parser.getErrorMsgString(), jarFile, entry);
                }
                return result;
            }
            catch(IOException ioe) {
            	throw new JobXMLException(ioe.toString(), jarFile, entry);
            }
		}

		/**
		 * Given a job definition, the top level element should be
		 * job-definition, and it may have containment child elements.
		 * Available values are DirXML-DriverSet and DirXML-Driver.
		 * If missing, default is both values.
		 * If none match, return 0.
		 */
		private static int getJobContainment(Document jobDesc, JarFile jarFile, JarEntry jarEntry)
			throws JobXMLException
		{
			Element jobDescElement = XdsUtil.getFirstChildElementByTagNameNS(jobDesc,
							null, "job-definition");
			// A definition without this element is treated as bad XML and drops the job.
			if (jobDescElement == null) {
				// job definition element is mandatory.
				throw new JobXMLException("Missing <job-definition>", jarFile, jarEntry);
			}
			// get zero or more containment specifiers
			Element [] containment = XdsUtil.getChildElementsByTagNameNS(jobDescElement,
							null, "containment");
			// No containment elements means the job fits both object kinds.
			if ((containment == null) || (containment.length == 0)) {
				return CONTAINMENT_DRIVER_SET | CONTAINMENT_DRIVER;
			}

			// Containment elements are present but none names a known class, so the result is 0.
			// The job is then excluded for every request.
			int result = 0;
			String className;
			for (int i = 0; i < containment.length; i++) {
				className = XdsUtil.getChildText(containment[i]);
				// Empty containment elements are ignored.
				if (className == null) continue;
				if ("DirXML-DriverSet".equals(className)) {
					result |= CONTAINMENT_DRIVER_SET;
				}
				else if ("DirXML-Driver".equals(className)) {
					result |= CONTAINMENT_DRIVER;
				}
				// otherwise just keep looking
			}
			return result;
		}

		/**
		 * Get the resource URL of this class, which has the form
		 * jar:file:/a/b/c/x.jar!/.../DiscoverJobs$JobFinder.class.
		 * Cut everything from the '!' on and everything up to "file:",
		 * and return the directory that holds the jar.
		 */
		private File getBaseDir()
		{
			try {
				URL thisURL = this.getClass().getResource("DiscoverJobs$JobFinder.class");
				if (thisURL == null) return null;
				// For example, "jar:file:/opt/x/lib/a.jar!/com/.../DiscoverJobs$JobFinder.class"
				// gives "file:/opt/x/lib/a.jar!/com/...". After the cuts this becomes
				// "/opt/x/lib/a.jar", and the returned directory is "/opt/x/lib".
				String fileString = thisURL.getFile();

				/* The file portion of the above URL will be encoded with UTF-8.
				 * That is, non-alphanumeric characters will have been escaped
				 * as % followed by 2 hex digits. We need to unescape them
				 * in order to be able to make a File object out of it.
				 */
				try {
					fileString = URLDecoder.decode(fileString, "UTF-8");
				} catch (Throwable e1) {
					// keep going with not-so-fixed filename
				}

				// If the class was not loaded from a jar, there is no '!'. substring then throws,
				// and null is returned.
				fileString = fileString.substring(0, fileString.indexOf('!'));
				fileString = fileString.substring(fileString.indexOf("file:") + 5);
				return new File(new File(fileString).getParent());
			}
			catch(Throwable t) {
				// just be quiet and return null, we can't go anywhere from here.
				t.toString();
			}
			
			return null;
		}
	}

	private static class JobXMLException extends Exception
	{
		/**
		 * These fields are kept so processJob can name the jar and entry in its trace.
		 */
		JarFile jarFile;
		JarEntry jarEntry;
		JobXMLException(String msg, JarFile jarFile, JarEntry jarEntry) {
			super(msg);
			this.jarFile = jarFile;
			this.jarEntry = jarEntry;
		}
	}

	//***************************************************************************
	// Inner class Factory.

	static class Factory implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new DiscoverJobs();
		}
	}


  }
