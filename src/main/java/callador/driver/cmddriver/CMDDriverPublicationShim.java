package callador.driver.cmddriver;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.driver.xds.DataType;
import com.novell.nds.dirxml.driver.xds.Parameter;
import com.novell.nds.dirxml.driver.xds.RangeConstraint;
import com.novell.nds.dirxml.driver.xds.StatusLevel;
import com.novell.nds.dirxml.driver.xds.StatusType;
import com.novell.nds.dirxml.driver.xds.XDSAddValueElement;
import com.novell.nds.dirxml.driver.xds.XDSCommandDocument;
import com.novell.nds.dirxml.driver.xds.XDSCommandResultDocument;
import com.novell.nds.dirxml.driver.xds.XDSException;
import com.novell.nds.dirxml.driver.xds.XDSHeartbeatDocument;
import com.novell.nds.dirxml.driver.xds.XDSInitDocument;
import com.novell.nds.dirxml.driver.xds.XDSModifyAttrElement;
import com.novell.nds.dirxml.driver.xds.XDSModifyElement;
import com.novell.nds.dirxml.driver.xds.XDSParseException;
import com.novell.nds.dirxml.driver.xds.XDSQueryDocument;
import com.novell.nds.dirxml.driver.xds.XDSQueryElement;
import com.novell.nds.dirxml.driver.xds.XDSQueryResultDocument;
import com.novell.nds.dirxml.driver.xds.XDSResultDocument;
import com.novell.nds.dirxml.driver.xds.XDSStatusElement;
import com.novell.nds.dirxml.driver.xds.XDSValueElement;
import com.novell.nds.dirxml.driver.xds.util.StatusAttributes;
import com.novell.nds.dirxml.driver.xds.util.XDSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * CMDDriver
 *
 * DirXML Publisher part.
 *
 */
public class CMDDriverPublicationShim extends CommonImpl
    implements PublicationShim, XmlQueryProcessor
{

    /** Suffix for the trace name. */
    private static final String TRACE_SUFFIX         = "Publisher";

    /**
     * This is the initial capacity of pubParams, one slot per publisher parameter.
     */
    private static final int NO_OF_PARAMS            = 4;

    private static final String TAG_INSTANCE  = "pub-instance";
    private static final String TAG_PUB_KEEP_FILES =
            "pub-keep-files";
    private static final String TAG_POLLING_INTERVAL =
            "pub-polling-interval";
    private static final String TAG_HEARTBEAT_INTERVAL =
            "pub-heartbeat-interval";

    /**
     * Defaults: instance "1", files deleted after processing, polling every 10 seconds, heartbeat
     * off.
     */
    private static final String DEFAULT_INSTANCE     = "1";
    private static final String DEFAULT_PUB_KEEP_FILES = "false";
    private static final String DEFAULT_POLLING_INTERVAL = "10";
    private static final String DEFAULT_HEARTBEAT_INTERVAL = "0";


    /** Set when this shim has been asked to shut down. */
    private boolean shutdown;

    /** Unique instance string */
    private String strInstance;

    /** Keep temporary files [true/false] */
    private boolean bKeepTempFiles;

    /** The polling frequency (time between wakeups) in milliseconds. */
    private long pollingInterval;

    /** The heartbeat frequency in milliseconds. */
    private long heartbeatInterval;

    /** Whether doHeartbeat is enabled */
    private boolean doHeartbeat;

    /**
     *  The smaller of <code>pollingInterval</code> and
     *  <code>heartbeatInterval</code>.
     */
    private long interval;

    /** Lock object used to wait between polls and to wake up on shutdown. */
    private Object semaphore;

    /** The publisher shim's parameters (obtained from the XDS Init doc). */
    private Map pubParams;

    /** 'Parent' Driver shim. */
    private CMDDriverDriverShim driver;

    // (end of instance variables section)

    /**
     * Accepts the .atr attribute files of this instance.
     */
    private class TmpFileFilter implements FilenameFilter {
        TmpFileFilter() {
            // default constructor - package level access
        }

        public boolean accept(File file, String filename) {

            boolean returnVal = false;

            // Only files named callador-cmddriver-<instance>-*.atr are accepted, so instances with
            // different instance strings can share one temp directory.
            if (filename.startsWith("callador-cmddriver-"+strInstance+"-") &&
                filename.endsWith(".atr"))
                    returnVal = true;

            return returnVal;
        }
    }


        /**
         * Constructs a CMDDriverPublicationShim object that is used to implement the
         * Publication responsibilities for the Directory Command Driver.
         *
         * @param s CMDDriverDriverShim object that handles Driver responsibilities.
         */
        CMDDriverPublicationShim(CMDDriverDriverShim s) {
            // Take over the parent's driver name and parameters.
            driver = s;
            setDriverRDN(driver.getDriverRDN());

            setTrace(TRACE_SUFFIX);
            setDriverParams(driver.getDriverParams());

            // The parameter map is built here so that init() can fill it from the init document.
            setPubParams();

            shutdown = false;
            // This stays -1 until init() sets the real value.
            pollingInterval = -1;
            // Any object can serve as the monitor; this one is shared by start() and shutdown().
            semaphore = new short[0];
            doHeartbeat = false;
        }

        /**
         * Declares the four publisher parameters with their types, defaults and ranges. init()
         * reads their values back from this map.
         */
        private void setPubParams() {
            pubParams = new HashMap(NO_OF_PARAMS);

            Parameter param =
                new Parameter(
                        TAG_INSTANCE,
                        DEFAULT_INSTANCE,
                        DataType.STRING);
            pubParams.put(param.tagName(), param);

            param =
                new Parameter(
                        TAG_PUB_KEEP_FILES,
                        DEFAULT_PUB_KEEP_FILES,
                        DataType.BOOLEAN);
            pubParams.put(param.tagName(), param);

            param =
                new Parameter(
                        TAG_POLLING_INTERVAL,
                        DEFAULT_POLLING_INTERVAL,
                        DataType.INT);
            // A positive polling interval guarantees that interval is never 0, which the sleep
            // fallback in start() depends on.
            param.add(RangeConstraint.POSITIVE);
            pubParams.put(param.tagName(), param);

            param =
                new Parameter(
                        TAG_HEARTBEAT_INTERVAL,
                        DEFAULT_HEARTBEAT_INTERVAL,
                        DataType.INT);
            // Zero is allowed here because it means no heartbeat.
            param.add(RangeConstraint.NON_NEGATIVE);
            pubParams.put(param.tagName(), param);
        }
        // end setPubParams()


        /**
         * <b>Interface</b>
         * <p>
         * <i>init(XmlDocument)</i>
         * <p>
         * Reads the Publisher parameters (instance, keep-files,
         * polling interval in seconds, heartbeat interval in minutes)
         * from the init document and stores them.
         * <p>
         * On success a result document with a success status holding
         * the shim's parameters is returned; otherwise a fatal status.
         *
         * @param initXML XmlDocument object containing the subset of driver
         * parameters needed by this shim.
         *
         * @return XmlDocument result document containing a Status element that
         * indicates the success or failure of the operation.
         *
         */
        public XmlDocument init(XmlDocument initXML) {
            trace.trace("init", 1);

            /* Prepare the result document... */
            XDSResultDocument result = newResultDoc();
            try {
                XDSInitDocument init = new XDSInitDocument(initXML);
                // This fills the Parameter objects in pubParams, so the lookups below read the
                // values for this init.
                init.parameters(pubParams);

                Parameter param;
                param = (Parameter) pubParams.get(TAG_INSTANCE);
                strInstance = param.toString();

                param = (Parameter) pubParams.get(TAG_PUB_KEEP_FILES);
                bKeepTempFiles = param.toBoolean();

                param = (Parameter) pubParams.get(TAG_POLLING_INTERVAL);
                pollingInterval = XDSUtil.toMillis(param.toInteger());

                param = (Parameter) pubParams.get(TAG_HEARTBEAT_INTERVAL);
                // The heartbeat parameter is in minutes, the polling parameter in seconds. For
                // example, 5 minutes becomes 300 seconds, which is 300000 ms.
                heartbeatInterval = XDSUtil.toMillis(60 * param.toInteger().intValue());
                // A heartbeat interval of 0, the default, turns heartbeats off.
                doHeartbeat = heartbeatInterval > 0;

                // Effect the interval between initiating
                // poll/heartbeat cycles.
                //
                interval = doHeartbeat
                    ? Math.min(pollingInterval, heartbeatInterval)
                    : pollingInterval
                    ;

                /* Return success */
                StatusAttributes attrs = StatusAttributes.factory(
                    StatusLevel.SUCCESS,
                    StatusType.DRIVER_STATUS,
                    null);
                XDSStatusElement status = XDSUtil.appendStatus(result, attrs, null);

                /* Return the shim's parameters */
                status.parametersAppend(pubParams);
            }
            catch (Exception e) {
                // Return an error message
                StatusAttributes attrs = StatusAttributes.factory(
                    StatusLevel.FATAL,
                    StatusType.DRIVER_STATUS,
                    null);
                // Any failure while reading the parameters, such as a value outside its range,
                // yields a fatal status.
                XDSUtil.appendStatus(result, attrs,
                            null, e, XDSUtil.appendStackTrace(e), initXML);
            }

            return result.toXML();
        }
        // end init()


        /**
         * <b>Interface</b>
         * <p>
         * <i>start(XmlCommandProcessor)</i>
         *
         * <p>
         * &lt;xds&gt;&lt;start&gt; element -- Returns when the
         * driver is supposed to shut down.
         *
         * @param processor XmlCommandProcessor for sending commands this side
         *  of the driver.
         *
         * @return XmlDocument object that is a result document containing a
         * Status element that indicates the success or failure of the
         * operation.
         *
         */
        public XmlDocument start(XmlCommandProcessor processor) {
            trace.trace("start", 1);

            XDSResultDocument result = newResultDoc();
            XmlDocument heartbeat =
                new XDSHeartbeatDocument().toXML();
            StatusAttributes shutdownAttrs =
                StatusAttributes.factory(
                    StatusLevel.SUCCESS,
                    StatusType.DRIVER_STATUS,
                    null);
            // Both counters start at their full interval, so the first pass polls at once and, if
            // nothing was published, also takes the heartbeat branch.
            long lastPollTime = pollingInterval;
            long lastBeatTime = heartbeatInterval;

            try {
                while (!shutdown) {
                    // Poll for new output files and send heartbeats
                    // until shutdown. On an IOException, disconnect()
                    // and connect() again.
                    //
                    try {
                        boolean published = false;

                        if (lastPollTime >= pollingInterval) {
                            connect();
                            published = poll(processor);
                            lastPollTime = 0;
                        }
                            
                        // A published document counts as activity, so the heartbeat timer restarts
                        // instead of sending a beat right after it.
                        if (published) {
                            lastBeatTime = 0;
                        }
                        else if (lastBeatTime >= heartbeatInterval) {
                            lastBeatTime = 0;

                            if (doHeartbeat) {
                                trace.trace("sending heartbeat", 2);
                                processor.execute(heartbeat, this);
                            }
                        }

                        // This is the time until the next poll or beat is due. For example, with a
                        // 10000 ms poll, a 300000 ms beat and lastBeatTime 40000 just after a
                        // poll, the sleep is min(10000, 260000) = 10000. Both terms stay
                        // non-negative because each counter is reset once it reaches its interval.
                        long sleep = Math.min(pollingInterval-lastPollTime,
                                              heartbeatInterval-lastBeatTime
                                              );
                        // A zero sleep would make semaphore.wait block until notified, so the
                        // combined interval is used instead. With heartbeats off,
                        // heartbeatInterval is 0 and the second term is always 0, so every cycle
                        // sleeps for pollingInterval.
                        if (sleep == 0) {
                            sleep = interval;
                        }

                        synchronized (semaphore) {
                            long start = System.currentTimeMillis();
                            // Integer division makes this a whole number of seconds: 9500 ms is
                            // traced as 9 seconds.
                            trace.trace("sleeping for " + sleep/1000 + " seconds",
                                        2
                                        );
                            // shutdown() notifies this lock, so the wait can end early. The
                            // measured elapsed time, not the requested sleep, advances both
                            // counters, so an early wake does not trigger a poll before its time.
                            if (!shutdown)
                                semaphore.wait(sleep);
                            long elapsedTime =
                                System.currentTimeMillis() - start;
                            lastPollTime += elapsedTime;
                            lastBeatTime += elapsedTime;
                        }
                    }
                    catch (IOException io) {
                        /*
                         * Cannot poll the commmand output directory.
                         * Keep trying.
                         */
                        disconnect();
                        connect();
                    }
                    catch (InterruptedException e) { }
                }

                /* Return success */
                XDSUtil.appendStatus(result, shutdownAttrs, null);
            }
            catch (Exception e) {
                // Return an error message
                shutdownAttrs.setLevel(StatusLevel.FATAL);
                XDSUtil.appendStatus(result, shutdownAttrs,
                            null, e, true, null);
            }
            finally {
                trace.trace("stopping...", 2);
                // This runs on normal shutdown and after a fatal error alike.
                disconnect();
            }

            return result.toXML();
        }
        // end start()
    
    /** 
     * Cycles through this instance's attribute files (.atr) in the temp
     * directory. Each attribute file holds, line by line: class name,
     * association, src-dn, action, exit code, command, stdout file name
     * and stderr file name.
     *
     * For each attribute file a modify command carrying action,
     * command-srcdn, command-exitcode, command, stdout and stderr is
     * sent to the Engine. Afterwards the files are deleted, or renamed
     * with a "finished-" prefix if temporary files are to be kept.
     * 
     * @param processor The XmlCommandProcessor for sending commands this 
     *        side of the driver.
     *
     * @return true if command output files were found and processed.
     */  
    private boolean poll(XmlCommandProcessor processor) {
        // Scans the temp directory for this instance's .atr files and publishes each one as a
        // modify.
        trace.trace("looking for command output files...", 1);
        FilenameFilter ff = new TmpFileFilter(); 
        String tempdir = System.getProperty("java.io.tmpdir");

        // java.io.tmpdir may or may not end in a separator; file names are appended directly
        // below, so one is added. For example, "/tmp" becomes "/tmp/".
        if (!(tempdir.endsWith("/") || tempdir.endsWith("\\")))
            tempdir += System.getProperty("file.separator");

        File listCMDFilesTemp = new File(tempdir);

        String listCMDFiles[] = listCMDFilesTemp.list(ff);

        // for the attribute-file
        String strClassName = new String();
        String strAssociation = new String();
        String strSrcDN = new String();
        String strAction = new String();
        String strExitCode = new String();
        String strCommand = new String();

        String strFilenameStdOut = new String();
        String strFilenameStdErr = new String();
       
        if (listCMDFiles.length > 0) {
       
            // Build a modify for each attribute file and send it to the Engine,
            // using the src-dn taken from the attribute file.

            int iTmpFiles = 0;
            for (iTmpFiles = 0; iTmpFiles < listCMDFiles.length; iTmpFiles++ ) {

                // stdout and stderr-buffers
                StringBuffer strStdOut = new StringBuffer();
                StringBuffer strStdErr = new StringBuffer();

                // The same ID is used for every status in the document and when reading the
                // response's most severe level.
                String eventID = "0";   // pls don't change, since attribut-files does not know
                XDSCommandResultDocument response = null;

                XDSCommandDocument command = newCommandDoc();
                XDSModifyElement     xdsmeTmpModify = null;
                XDSModifyAttrElement xdsmaeTmpModifyAttr = null;
                XDSAddValueElement   xdsaveTmpModifyAttr = null;
                XDSValueElement      xdsveTmpModifyAttr = null;

                StatusAttributes pollAttrs;
                
                File fTmpAttrFile = new File(tempdir + listCMDFiles[iTmpFiles]);
                BufferedReader brTmpAttrFile = null; 
                File fTmpErrFile = null; 
                BufferedReader brTmpErrFile = null; 
                File fTmpOutFile;
                BufferedReader brTmpOutFile = null; 
                
                try {
                    // open .atr for reading (attribute-action-file)
                    brTmpAttrFile = new BufferedReader (new FileReader(fTmpAttrFile));

                    // The line order is fixed: class, association, src-dn, action, exit code,
                    // command, stdout name, stderr name. A file with fewer than eight lines leaves
                    // the remaining fields null.
                    strClassName = brTmpAttrFile.readLine();
                    strAssociation = brTmpAttrFile.readLine();
                    strSrcDN = brTmpAttrFile.readLine();
                    strAction = brTmpAttrFile.readLine();
                    strExitCode = brTmpAttrFile.readLine();
                    strCommand = brTmpAttrFile.readLine();
                    strFilenameStdOut = brTmpAttrFile.readLine();
                    strFilenameStdErr = brTmpAttrFile.readLine();
                    fTmpOutFile = null;
                }
                catch (IOException ie) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "can't open attr-file! (" + fTmpAttrFile + ")"
                        );
                    // A failure for one file is reported and that set is skipped. Its files keep
                    // their names and are tried again on the next poll.
                    closeQuietly(brTmpAttrFile);
                    processor.execute(command.toXML(), this);
                    continue;
                }

                
                try {
                    // open stdout-file for reading
                    fTmpOutFile = new File (tempdir + strFilenameStdOut);
                    // The stdout file name comes from the .atr file and is resolved against the
                    // temp directory. Any name whose canonical path lands outside that directory,
                    // through ".." or a link, is refused and reported as "not found".
                    if (!isInsideDir(listCMDFilesTemp, fTmpOutFile))
                        throw new FileNotFoundException(fTmpOutFile.getPath());
                    String line = new String();
                    brTmpOutFile = new BufferedReader (new FileReader(fTmpOutFile));
                
                    while ((line = brTmpOutFile.readLine()) != null) {
                        // Each line keeps a "\n" and the last one is dropped below, so "a\nb\n"
                        // becomes "a\nb".
                        strStdOut.append(line).append('\n');
                    }
                    if (strStdOut.length() > 0)
                        strStdOut.setLength(strStdOut.length() - 1);
                }

                catch (FileNotFoundException e) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "stdout-file not found! (" + fTmpOutFile + ")"
                        );
                    closeQuietly(brTmpOutFile);
                    closeQuietly(brTmpAttrFile);
                    processor.execute(command.toXML(), this);
                    continue;
                }
                catch (IOException e) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "io error while opening stdout-file! (" + fTmpOutFile + ")"
                        );
                    closeQuietly(brTmpOutFile);
                    closeQuietly(brTmpAttrFile);
                    processor.execute(command.toXML(), this);
                    continue;
                }

                try {    
                    // open stderr-file for reading
                    fTmpErrFile = new File (tempdir + strFilenameStdErr);
                    // The same containment rule applies to the stderr file name read from the .atr
                    // file.
                    if (!isInsideDir(listCMDFilesTemp, fTmpErrFile))
                        throw new FileNotFoundException(fTmpErrFile.getPath());
                    String line = new String();
                    brTmpErrFile = new BufferedReader (new FileReader(fTmpErrFile));
                
                    while ((line = brTmpErrFile.readLine()) != null) {
                        // Stderr lines are kept apart the same way.
                        strStdErr.append(line).append('\n');
                    }
                    if (strStdErr.length() > 0)
                        strStdErr.setLength(strStdErr.length() - 1);
                }

                catch (FileNotFoundException e) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "stderr-file not found! (" + fTmpErrFile + ")"
                        );
                    closeQuietly(brTmpErrFile);
                    closeQuietly(brTmpOutFile);
                    closeQuietly(brTmpAttrFile);
                    processor.execute(command.toXML(), this);
                    continue;
                }
                catch (IOException e) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "io error while opening stderr-file! (" + fTmpErrFile + ")"
                        );
                    closeQuietly(brTmpErrFile);
                    closeQuietly(brTmpOutFile);
                    closeQuietly(brTmpAttrFile);
                    processor.execute(command.toXML(), this);
                    continue;
                }

                // close all
                try {                
                    brTmpErrFile.close();
                    brTmpOutFile.close();
                    brTmpAttrFile.close();
                }
                catch (IOException e) {
                    pollAttrs = StatusAttributes.factory(
                                StatusLevel.ERROR,
                                StatusType.DRIVER_GENERAL,
                                eventID);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "io error while closing files! (" + fTmpAttrFile + ")"
                        );
                    return false;
                }

                
                // The success status travels in the same command document as the modify and goes
                // to the Engine along with it.
                pollAttrs = StatusAttributes.factory(
                            StatusLevel.SUCCESS,
                            StatusType.DRIVER_GENERAL,
                            eventID);
                XDSUtil.appendStatus(command, pollAttrs,
                        "command output for " + strAssociation + " successfull!"
                        );
    
                                
                // The target object is identified by the association, class name and src-dn taken
                // from the .atr file.
                xdsmeTmpModify = command.appendModifyElement();
                xdsmeTmpModify.appendAssociationElement(strAssociation);
                xdsmeTmpModify.setClassName(strClassName);
                xdsmeTmpModify.setSrcDN(strSrcDN);

                //building the modify-attribute elements: 

                
                // 1. add action
                trace.trace("adding action: " + strAction + " ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("action");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strAction);
                
                // 2. add commmand-srcdn
                trace.trace("adding command-srcdn: " + strSrcDN + " ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("command-srcdn");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strSrcDN);
                
                // 3. add command-exitcode
                trace.trace("adding command-exitcode: " + strExitCode + " ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("command-exitcode");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strExitCode);

                // 4. add command
                trace.trace("adding command: " + strCommand + " ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("command");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strCommand);

                // 5. add stdout 
                trace.trace("adding stdout ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("stdout");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strStdOut.toString());
            
                // 6. add stderr       
                trace.trace("adding stderr ...", 1);
                xdsmaeTmpModifyAttr = xdsmeTmpModify.appendModifyAttrElement();
                xdsmaeTmpModifyAttr.setAttrName("stderr");
                xdsaveTmpModifyAttr = xdsmaeTmpModifyAttr.appendAddValueElement();
                xdsveTmpModifyAttr = xdsaveTmpModifyAttr.appendValueElement(strStdErr.toString());
                            
                /* Print out element for debug */
                trace.trace("added element ... " + xdsveTmpModifyAttr.toString(), 1);
 
                
                /* Send the command */
                response = null;
                XmlDocument responseXML = null;
            
                try {
                    responseXML = processor.execute(command.toXML(), this);
                    response =
                    new XDSCommandResultDocument(
                        responseXML
                        );
 
                    // The status level is only traced; it does not change whether the files are
                    // removed afterwards.
                    StatusLevel level = response.mostSevereStatusLevel(eventID);
                    trace.trace("start: status == " + toLiteral(level.toString()),
                                3);
                }
                
                catch (XDSParseException xds) {
                    // Create our own error document and return it.
                    command = newCommandDoc();
                    pollAttrs =
                        StatusAttributes.factory(
                            StatusLevel.ERROR,
                            StatusType.DRIVER_GENERAL,
                            null);
                    XDSUtil.appendStatus(command, pollAttrs,
                        "Document is invalid.",
                    xds, false, responseXML);
                    processor.execute(command.toXML(), this);
                }

                // remove the processed files, or keep them renamed
                if (!bKeepTempFiles) {
                    fTmpErrFile.delete();
                    fTmpOutFile.delete();
                    fTmpAttrFile.delete();
                }
                else {
                    File fRenameErrFile = new File (tempdir + "finished-" + strFilenameStdErr);
                    File fRenameOutFile = new File (tempdir + "finished-" + strFilenameStdOut);
                    // The "finished-" prefix also takes the renamed .atr out of TmpFileFilter's
                    // match, so it is not picked up again.
                    File fRenameAttrFile = new File (tempdir + "finished-" + fTmpAttrFile.getName());

                    fTmpErrFile.renameTo(fRenameErrFile);
                    fTmpOutFile.renameTo(fRenameOutFile);
                    fTmpAttrFile.renameTo(fRenameAttrFile);
                }
            
            }  // -> for listCMDFiles
            // True means at least one file set was published in this poll. start() then restarts
            // the heartbeat timer.
            return true;       
        }  // -> if (listCMDFiles.length > 0)
        else {
        // no command output files found
        trace.trace("no command output files found...", 1);
        return false;
        }
    }
    
    
    /**
     * Closes a reader if it was opened, ignoring close errors.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader == null)
            return;
        try {
            reader.close();
        }
        catch (IOException e) { }
    }


    /**
     * Tells whether a file lies within the given directory.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "..", "." and links on both sides, so the prefix test compares
        // real locations.
        String base = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/tmpx/a" from passing as inside "/tmp".
        // A path equal to the directory itself is also rejected.
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    /**
     * Shuts this shim down.
     *
     * @see CMDDriverPublicationShim#init(XmlDocument)
     * @see CMDDriverPublicationShim#start(XmlCommandProcessor)
     */
    void shutdown() {
        trace.trace("shutdown", 1);
        // The flag is set before the notify, so the woken loop sees it and leaves start().
        shutdown = true;
        synchronized (semaphore) {
            semaphore.notifyAll();
        }
    }


    /**
     * <b>Interface</b>
     * <p>
     * <i>query(XmlDocument)</i>
     * <p>
     *
     * Hands each query element of the document to the query handler
     * and appends a success status per query element.
     * <p>
     *
     * @param queryXML XDS Query document containing directory
     *  query elements.
     *
     * @return XDS Query Result document containing the matching
     * objects in a Status Element that indicates the level of
     * success or failure of the operation.
     *
     */
    public XmlDocument query(XmlDocument queryXML) {
        trace.trace("query", 1);
 
       /* Prepare the result document */
        XDSQueryResultDocument result =
            new XDSQueryResultDocument();

        /* Add source document info to result document */
        appendSourceInfo(result);

        String eventID = null;
        try {
            XDSQueryDocument queryDoc = new XDSQueryDocument(queryXML);

            ListIterator q = queryDoc.extractQueryElements().listIterator();
            while (q.hasNext()) {
		    
	            XDSQueryElement query = (XDSQueryElement) q.next();

                // Each query element's own event ID goes on the success status appended for it.
                eventID = query.getEventID();
                queryHandler(query, result);

                StatusAttributes attrs = StatusAttributes.factory(
                    StatusLevel.SUCCESS,
                    StatusType.DRIVER_GENERAL,
                    eventID);
                
                XDSUtil.appendStatus(result, attrs, null);
            }
        }
        catch (XDSException xds) {
            StatusAttributes attrs = StatusAttributes.factory(
                StatusLevel.ERROR,
                StatusType.DRIVER_GENERAL,
                null);
            // Statuses appended in either catch carry no event ID.
            XDSUtil.appendStatus(result, attrs,
                        null, xds, false, queryXML);
        }
        catch (Exception e) {
            StatusAttributes attrs = StatusAttributes.factory(
                StatusLevel.ERROR,
                StatusType.DRIVER_GENERAL,
                null);
                XDSUtil.appendStatus(result, attrs,
                            null, e, true, queryXML);
        }

        return result.toXML();
    }
    // end query()

}
