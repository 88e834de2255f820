/*
 * Gives a running job its access to the engine: parameters, scope, directory object lookups,
 * privilege checks, a command processor, control of its parent driver and email. One directory
 * context, input processor, driver interface and email helper are each created on first use and
 * cached in this instance behind synchronized getters; cleanup resets the job scope and frees the
 * context. Most failures are caught and written to the status log with the job's DN, then returned
 * as null, false, a level-2 JobResult or a status document, not thrown. Driver operations need the
 * job to be contained by a driver (containment value 2), and the driver rights are sampled once,
 * when the driver interface is built.
 */
package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.XmlInputProcessor;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.dirxml.engine.gcv.JobParams;
import com.novell.nds.dirxml.job.CheckParamResult;
import com.novell.nds.dirxml.job.CheckPrivileges;
import com.novell.nds.dirxml.job.CheckPrivilegesResult;
import com.novell.nds.dirxml.job.DirectoryObject;
import com.novell.nds.dirxml.job.DriverInterface;
import com.novell.nds.dirxml.job.JobEmail;
import com.novell.nds.dirxml.job.JobManager;
import com.novell.nds.dirxml.job.JobResult;
import com.novell.nds.dirxml.job.JobScope;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.dirxml.util.mail.SendMail;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves as the job's manager, as its reference resolver for parameters, as its privilege checker
 * and as its command processor; getCheckPrivileges and getCommandProcessor both return this same
 * instance.
 */
class JobManagerImpl implements JobManager, JobParams.ReferenceResolver, CheckPrivileges,
    XmlCommandProcessor
{
    /**
     * The job's directory object is built once here, so getJobObject returns the same instance on
     * every call.
     */
    JobManagerImpl(Job job) {

        this.job = job;
        jobObject = new DirectoryObjectImpl(job.getEntryID());
    }

    /***************************************************************
     * Releases the resources held for this run of the job.
     ***************************************************************/
    synchronized void cleanup() {

        // Reset the job scope and free the context allocated for
        //  this running session of the job:
        if ((job != null) && (job.getScope() != null)) {
            job.getScope().reset();
        }
        if (context != null) {
            context.free();
            // Clearing the field lets a later getContext call allocate a fresh context instead of
            // handing out one that has been freed.
            context = null;
        }
    }

    public boolean mustAbort() {
        // Long-running code such as the wait loop in startDriver polls the same job flag to stop
        // early.
        return job.mustAbort();
    }


    public DirectoryObject getJobObject() {
        return jobObject;
    }

    /**
     * On the first call the job's parameters are converted into an empty TreeMap, with this
     * manager passed as the resolver for references; the returned map is cached, and later calls
     * get that same map.
     */
    public synchronized Map getJobParameters() {
        if (params == null) {
            params = new TreeMap();
            params = job.getParams().toJobParamsMap(params, this);
        }
        return params;
    }

    public XmlCommandProcessor getCommandProcessor() {
        return this;
    }


    public synchronized JobScope getScope() {
        return job.getScope();
    }


    /**
     * Each allocate method returns a new object, so results are never shared between callers.
     */
    public JobResult allocateResult() {
        return new JobResultImpl();
    }


    public CheckParamResult allocateParamResult() {
        return new CheckParamResultImpl();
    }


    public CheckPrivilegesResult allocatePrivilegesResult() {
        return new CheckPrivilegesResultImpl();
    }


    // Validate that only one of the possible bits is set and then allocate
    //  a CheckPrivilegesResult that is set up to be right for the requested
    //  check.
    public CheckPrivilegesResult allocateDriverPrivilegesResult(int privilegeNeeded)
        throws IllegalArgumentException, IllegalStateException {

        // 2: job is contained by a driver
        if (job.getContainment() != 2) {
            // Thrown to the caller, not logged, because this check is outside any try block.
            throw new IllegalStateException("job not contained by a driver");
        }

        // Check that privilegeNeeded has only one bit set in it
        int count  = 0;
        // Counts how many table entries share a bit with the mask and keeps the attribute of the
        // last match. For example, 4 gives count 1 and DirXML-AccessRun; 6 gives count 2 and is
        // rejected; 64 matches nothing and is rejected; 68 is accepted as DirXML-AccessRun,
        // because bits outside the table are ignored.
        String attrName = null;
        for (int i =0; i < DRIVER_RIGHTS_MAP.length; i++) {
            if ((privilegeNeeded & DRIVER_RIGHTS_MAP[i].bitMask) != 0) {
                count++;
                attrName = DRIVER_RIGHTS_MAP[i].attrName;
            }
        }
        if (count != 1) {
            throw new IllegalArgumentException("privilegeNeeded parameter is incorrect");
        }

        // Create the CheckPrivilegesResult
        CheckPrivilegesResult result = allocatePrivilegesResult();
        // The job is the trustee, its driver container is the target, and 4 is the same privilege
        // value that checkPrivilegeToDriver passes to hasRights for these attributes.
        result.setTrusteeObject(getJobObject());
        result.setTargetObject(getJobContainer());
        result.setAttributeName(attrName);
        result.setNeededPrivileges(4);
        return result;
    }


    public void reportResult(JobResult result) {
        // Hands the result to the job with a second argument of 0; the manager keeps no record of
        // reported results.
        job.processResult(result, 0);
    }


    public DirectoryObject allocateDirectoryObject(long entryID) {
        DirectoryObject result = null;

        // Make sure the entryID is valid
        try {
            // Used only as a validity probe: the returned name is discarded, and a DSErr means the
            // ID does not name a local entry, so null is returned.
            DDSServ.getLocalEntryName(entryID, 0);
            result = new DirectoryObjectImpl(entryID);
        } catch (DSErr dse) {
            // invalid entry ID: result stays null
        }
        return result;
    }


    public DirectoryObject allocateDirectoryObject(String dn, int dnType)
        throws IllegalArgumentException{
        DirectoryObject dirObj = null;
        JCContext  tempContext = null;
        try {
            // A duplicate is used so that the base DN set below does not change the shared
            // context. If getContext returned null, the NullPointerException falls to the
            // Throwable handler, which logs it and returns null.
            tempContext = getContext().duplicate();
            try {
                // dn may or may not be in canonical form. The functionality of
                // XdsDN is a good way of canonicalizing the DN.
                XdsDN xdsDN = new XdsDN(dn, DirectoryObjectImpl.getDNDelims(dnType).toCharArray());
                // Re-renders the DN with the same delimiter string that is later passed to
                // setBaseDN, so nameToID receives a name in the form the context expects.
                String slashDN = xdsDN.getDN("00.\\+=*'".toCharArray());

                // A DN starting with a backslash is resolved from the root;
                // otherwise the base DN is set to the tree name.
                String baseDN;
                if (slashDN.charAt(0) == '\\') {
                    baseDN = "\\";
                } else {
                    baseDN = "\\"+MiscDS.getTreeName();
                }

                tempContext.setBaseDN(baseDN, "00.\\+=*'");
                tempContext.nameToID(1, slashDN);
                dirObj = new DirectoryObjectImpl(tempContext.getEntryID());
            }
            catch (JCException jce) {
                // Only a missing entry is silent and gives null. Other directory errors go to the
                // outer handler, which logs them and also returns null. An
                // IllegalArgumentException from inside the try reaches the caller unlogged.
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ENTRY) {
                    throw jce;
                }
                // entry not found: return null
            }
        }
        catch (IllegalArgumentException iae) {
            throw iae;
        }
        catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                  new Object[]{ job.getDN(), Errors.getThrowableString(t)});
        }
        finally {
            // free tempContext
            if (tempContext != null) {
                // Runs on every path, so the duplicate is freed even when resolution fails.
                tempContext.free();
            }
        }
        return dirObj;
    }


    public synchronized DriverInterface getDriverInterface() {
        // Built only for jobs contained by a driver; for other jobs every call returns null.
        // Construction runs six rights checks, so they are paid once per manager.
        if ((driverInterface == null) && (job.getContainment() == 2)) {
            driverInterface = new DriverInterfaceImpl();
        }
        return driverInterface;
    }


    public DirectoryObject getJobContainer() {
        // Returns a new wrapper of the parent entry ID on each call. Results use it as their
        // object.
        return new DirectoryObjectImpl(job.getParentEntryID());
    }


    public CheckPrivileges getCheckPrivileges() {
        return this;
    }

    public synchronized JobEmail getJobEmail() {
        if (jobEmail == null) {
            // Lazily created, so its template cache lives as long as this manager.
            jobEmail = new JobEmailImpl();
        }
        return jobEmail;
    }

    private synchronized JCContext getContext() {
        // After a failed creation the error is logged and null is returned. The field stays null,
        // so the next call tries again, and callers that dereference the result fail into their
        // own catch blocks.
        if (context == null) {
            try {
                context = MiscDS.createLocalContext();
            } catch (Throwable t) {
                StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                   new Object[]{ job.getDN(), Errors.getThrowableString(t) });
            }
        }
        return context;
    }


    private synchronized XmlInputProcessor getInputProcessor() {

        if (inputProcessor == null) {
            // Without a context no processor is created, and the next call retries. A null return
            // makes execute fail into its catch block and answer with a status document.
            JCContext useContext = getContext();
            if (useContext != null) {
                inputProcessor = new XmlInputProcessor(useContext, job.getTracer());
                inputProcessor.setTrusteeDN(job.getDN());
            }
        }
        return inputProcessor;
    }


    /**
     * Reads the DN values of the named attribute on the job's own entry, converts each to a local
     * entry ID, then wraps each ID through allocateDirectoryObject.
     */
    public DirectoryObject[] getReferencedObjects(String attributeName) {
        List l = new LinkedList();
        JCContext tempContext = null;
        try {
            // First create a temporary context to read the data since
            // readEntry uses the context bound entryID and BaseDN.
            tempContext = getContext().duplicate();
            // Resolves from the root, and the entry ID makes readEntry read the job's own object
            // rather than whatever entry the shared context last pointed at.
            tempContext.setBaseDN("\\", "00.\\+=*'");
            tempContext.setEntryID(job.getEntryID());
            JCReadFilter jcFilt = new JCReadFilter(false, null, attributeName);

            // Read the attribute identified by attributeName
            JCValue[] valArray = null;
            try {
                valArray = JClient.readEntry(tempContext, 1L, jcFilt);
            }
            catch (JCException jce) {
                // A missing attribute or value means the job references nothing, which yields an
                // empty array rather than a log entry.
                if ((jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE ) && (jce.getErrorCode() != DSErr.ERR_NO_SUCH_VALUE)) {
                    throw jce;
                }
            }

            // If valArray[] is not empty, convert the distinguished names into
            // Long entry IDs.
            if ( (valArray != null) && (valArray.length > 0) ) {
                for (int i = 0; i < valArray.length ; i++) {
                    // Each value is cast as a DN value. If a cast or a lookup fails, the error is
                    // logged, but the IDs already added are still returned.
                    String dn = ((JCDistnameValue)valArray[i]).getDistname();
                    l.add(new Long(DDSServ.getLocalEntryID(dn)));
                }
            }
        }
        catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                  new Object[]{ job.getDN(), Errors.getThrowableString(t)});
        }
        finally {
            // free tempContext
            if (tempContext != null) {
                tempContext.free();
            }
        }

        DirectoryObject[] result = new DirectoryObject[l.size()];
        int i = 0;
        for (Iterator it = l.iterator(); it.hasNext();) {
            // allocateDirectoryObject(long) returns null for an ID it cannot name locally, so
            // elements of the array may be null.
            result[i++] = allocateDirectoryObject(((Long)it.next()).longValue());
        }
        return result;
    }


    public char[] getPasswordValue(String passwordName) {
        try {
            // Looks up the named password for the job entry in the job's run context. Null is
            // returned when there is no value and on any failure.
            String pwdString = ConfigAbstraction.getNamedPassword(job.getEntryID(),
                                                                      passwordName,
                                                                      job.getRunContext());
            if (pwdString == null) {
                return null;
            }
            else {
                return pwdString.toCharArray();
            }
        }
        catch (VRDException vrde) {
            // A missing password key is logged only as a warning; any other configuration error is
            // logged as an error.
            if (vrde.getErrorCode() == Errors.E_PASSWORD_KEY_NOT_FOUND) {
                StatusLog.logWarning(Warnings.W_WHILE_RUNNING_JOB,
                                    new Object[]{ job.getDN(), vrde.getLocalizedMessage() });
            }
            else {
                StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                    new Object[]{ job.getDN(), Errors.getThrowableString(vrde)});
            }
            return (char[]) null;
        }
        catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
            return (char[]) null;
        }
    }

    // Now the CheckPrivilege methods

    static class DriverRightsMap {
        /**
         * Pairs one privilege bit with the driver attribute whose rights are checked for that bit.
         */
        DriverRightsMap(int bit, String attr) {
            bitMask = bit;
            attrName = attr;
        }

        final int bitMask;
        final String attrName;
    }
    /**
     * The bits are distinct powers of two from 1 to 32, so a combined mask selects several
     * entries. The loops below visit them in this order.
     */
    private static DriverRightsMap[] DRIVER_RIGHTS_MAP =
        {
            new DriverRightsMap(1, "DirXML-AccessMigrate"),
            new DriverRightsMap(2, "DirXML-AccessSubmitCommand"),
            new DriverRightsMap(4, "DirXML-AccessRun"),
            new DriverRightsMap(8, "DirXML-AccessConfigure"),
            new DriverRightsMap(16, "DirXML-AccessCheckObjectPassword"),
            new DriverRightsMap(32, "DirXML-AccessManage"),
        };

    /**
     * Every table bit present in the mask must pass, combined with AND. For example, 3 checks both
     * AccessMigrate and AccessSubmitCommand and returns true only if both pass. Once one check
     * fails, the && skips the hasRights calls for later bits. A mask matching no entry, such as 0
     * or 64, returns true for a driver-contained job, because result starts true.
     */
    public boolean checkPrivilegeToDriver(int privileges) {
        //  Driver privileges only apply to jobs contained by a driver
        if (job.getContainment() != 2) {
            return false;
        }

        try {
            boolean result = true;
            for (int i =0; i < DRIVER_RIGHTS_MAP.length; i++) {
                if ((privileges & DRIVER_RIGHTS_MAP[i].bitMask) != 0) {
                    result = result && MiscDS.hasRights(getContext(),
                                                        job.getParentEntryID(),
                                                        job.getEntryID(),
                                                        DRIVER_RIGHTS_MAP[i].attrName,
                                                        4L);
                }
            }
            return result;
        } catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
            return false;
        }
    }


    public boolean trusteeHasPrivilege(DirectoryObject target,
                                        DirectoryObject trustee,
                                        String attrName,
                                        int privileges) {
        try {
            // Checking rights for a trustee other than the job itself first needs the job's own
            // permission on the target, or the answer is false without querying the trustee's
            // rights.
            if (!allowRightsCheck(target, trustee)) {
                return false;
            }
            // Errors from the rights query are logged and turned into false, so a caller cannot
            // tell a denial from a failure.
            return MiscDS.hasRights(getContext(),
                                    target.getEntryID(),
                                    trustee.getEntryID(),
                                    attrName,
                                    privileges);
        } catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
            return false;
        }
    }


    public boolean trusteeManagesPassword(DirectoryObject target, DirectoryObject trustee) {

        try {
            if (!allowRightsCheck(target, trustee)) {
                return false;
            }
            // Same gate as trusteeHasPrivilege, then a password-management check between the two
            // entries; errors give false.
            return MiscDS.trusteeManagesPassword(target.getEntryID(), trustee.getEntryID());
        } catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
            return false;
        }
    }

    // Check this job's identity against the expected trusteeObject's identity
    // and return false if they are different AND this job does not have
    // permission to perform the privilege check on the user's behalf
    private boolean allowRightsCheck(DirectoryObject target,
                              DirectoryObject trustee) throws Throwable {
        // Matching is by entry ID. Otherwise the job itself must hold privilege value 2 on the
        // target's ACL attribute; a Throwable here propagates to the caller's catch block.
        if (trustee.getEntryID() == job.getEntryID()) {
            return true;
        }

        // Check this job's object for rights to the target's ACL attribute
        return MiscDS.hasRights(getContext(), target.getEntryID(),
                                job.getEntryID(),
                                "ACL",
                                2L);
    }



    // XmlCommandProcessor method. Processes a command document on behalf of
    // the job.

    public XmlDocument execute(XmlDocument doc, XmlQueryProcessor query) {
        // Traces the incoming document, processes it through the shared input processor and
        // returns the result. Any failure becomes a status document built from the throwable, so
        // callers always receive a document.
        Document resultDoc = null;

        try {
            XdsUtil.ensureDOMImpl(doc);
            job.getTracer().trace(RECEIVED_CMD_DOC, messageSource);
            job.getTracer().trace(2, doc);
            // The document is processed with the job's DN as trustee, set when the input processor
            // was created.
            resultDoc = getInputProcessor().process(doc.getDocumentNS());
        } catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
            resultDoc = NdsDtd.createStatusDocument(t, null);
        }

        // A separate try, so a failure while tracing does not replace a result that was already
        // produced.
        try {
            // Only display this trace document if the trace level is above 1
            if (job.getTracer().getLevel() > 1) {
                job.getTracer().trace(CMD_RESULT_DOC, messageSource);
                job.getTracer().trace(resultDoc);
            }
        } catch (Throwable t) {
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                new Object[]{ job.getDN(), Errors.getThrowableString(t)});
        }

        return new XmlDocument(resultDoc);
    }



    /**
     * An inner class: it uses the outer job, getContext and the allocate methods. Its rights flags
     * are read once in the constructor, so later rights changes in the directory are not seen by
     * this instance.
     */
    private class DriverInterfaceImpl implements DriverInterface {

        DriverInterfaceImpl() {

            // Cache the privileges for quicker access
            canSubmitCommand = checkPrivilegeToDriver(2);
            // Each flag is one checkPrivilegeToDriver call for a single bit, so each reflects
            // exactly one DirXML-Access attribute.
            canMigrate = checkPrivilegeToDriver(1);
            canRun = checkPrivilegeToDriver(4);
            canConfigure = checkPrivilegeToDriver(8);
            canCheckObjectPassword = checkPrivilegeToDriver(16);
            canManage = checkPrivilegeToDriver(32);
        }


        public boolean isDriverRunning() {
            try {
                // Uses the job's run context rather than the shared context. An error gives false,
                // which startDriver treats as not running and stopDriver treats as an invalid
                // request.
                int driverState = MiscDS.getDriverState(job.getRunContext(),
                                                        job.getParentEntryID());
                // 2: running
                return (driverState == 2);
            } catch (Throwable t) {
                StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                    new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                return false;
            }

         }


         public boolean isDriverEnabled() {
            try {
                // Every start option other than 0 counts as enabled; an error gives false.
                int option = MiscDS.getDriverStartOption(job.getRunContext(),
                                                         job.getParentEntryID());
                // 0: disabled
                return (option != 0);
            } catch (Throwable t) {
                StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                    new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                return false;
            }
        }


        public JobResult setDriverStartOption(int option, boolean suppressResync)
            throws IllegalArgumentException {

            JobResult result = allocateResult();

            try {
                int i;
                // Options 0, 1 and 2 pass through unchanged. Any other value raises
                // IllegalArgumentException inside the try, so it is logged and returned as a
                // level-2 result rather than reaching the caller.
                switch (option) {
                  case 0:
                      i = 0;
                      break;
                  case 1:
                      i = 1;
                      break;
                  case 2:
                      i = 2;
                      break;
                  default:
                     throw new IllegalArgumentException("option parameter value is invalid");
                }

                if (canConfigure == false) {
                    // Missing configure rights give a result with the no-access code, and no
                    // status-log entry, because the catch block skips NoLogDSErr.
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                MiscDS.setDriverStartOption(getContext(),
                                            job.getParentEntryID(),
                                            i,
                                            suppressResync);
                result.setLevel(0);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                // Level 0 marks success and level 2 failure. Because NoLogDSErr extends DSErr, its
                // code is copied into the result too.
                result.setLevel(2);
                result.setMessage(t.getMessage());
                result.setObject(getJobContainer());
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }

            return result;
        }


        /**
         * Decides whether the document is a migration, requires the matching cached right, then
         * writes the document's UTF-8 bytes into the parent driver's cache. It returns without
         * waiting for the driver to process it.
         */
        public JobResult queueEventDocument(XmlDocument doc) {
            JobResult result = allocateResult();

            try {
                XdsUtil.ensureDOMImpl(doc);

                job.getTracer().trace(QUEUE_EVENT_DOC, messageSource);
                job.getTracer().trace(2, doc);

                Document document = doc.getDocumentNS();
                boolean test;
                boolean isMigrate = false;

                // Determine whether this event document represents a migration.
                // The document is treated as a migration if it contains a
                // query or query-ex element, either with or without an <input>
                // wrapper.
                Element docElement = document.getDocumentElement();
                if (docElement == null) {
                    // Thrown inside the try, so it is logged and reported as a level-2 result with
                    // the localized message.
                    throw new IllegalArgumentException(messageSource.getMessageString(ERR_INVALID_EVENT_DOC));
                }
                // Only elements without a namespace count. For example, nds/input/query and a bare
                // query-ex root are migrations, while nds/input/add, an nds root without input, or
                // a namespaced root are not, and so need the submit-command right.
                if (docElement.getNamespaceURI() == null) {
                    if (docElement.getLocalName().equals("nds")) {
                        Element input = XdsUtil.getFirstChildElementByTagNameNS(docElement,
                                                                                null,
                                                                                "input");
                        if (input != null) {
                            Element[] events = XdsUtil.getChildElements(input);
                            for (int i = 0; i < events.length; i++) {
                                if ((events[i].getNamespaceURI() == null) &&
                                     (events[i].getLocalName().equals("query") ||
                                      events[i].getLocalName().equals("query-ex"))) {
                                    isMigrate = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        isMigrate = (docElement.getLocalName().equals("query") ||
                                     docElement.getLocalName().equals("query-ex"));
                    }
                }

                if (isMigrate == true) {
                    test = canMigrate;
                } else {
                    test = canSubmitCommand;
                }

                // Check whether privileges are sufficient to write the event document
                if (test == false) {
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                // Only the serialized bytes are stored, keyed by the parent driver's entry ID.
                DriverCache.writeCacheDoc(job.getParentEntryID(), doc.getDocumentBytes("UTF-8"));
                result.setLevel(0);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                result.setLevel(2);
                result.setMessage(t.getMessage());
                result.setObject(getJobContainer());
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }
            return result;
        }


        /**
         * Needs the submit-command right and a DriverList entry for the parent driver. The
         * driver's reply is returned, and it is traced only above trace level 2. Failures come
         * back as a status document of level 3 carrying the exception message, not as a JobResult.
         */
        public XmlDocument submitCommandDocument(XmlDocument doc) {

            String errorMsg = null;
            try {
                XdsUtil.ensureDOMImpl(doc);

                job.getTracer().trace(SUBMIT_CMD_DOC, messageSource);
                job.getTracer().trace(2, doc);

                // Check whether privileges are sufficient to write the command document
                if (!canSubmitCommand) {
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                // Get the driver's entry to perform the submit on
                DriverEntry driverEntry = DriverList.findEntry(job.getParentEntryID());
                if (driverEntry == null) {
                    // the driver is not in the driver list
                    throw new NoLogDSErr(DSErr.ERR_INVALID_REQUEST);
                }

                // Call the submit action on the driver
                Document resultDoc = driverEntry.submitAction(doc.getDocumentNS());
                if (job.getTracer().getLevel() > 2) {
                    job.getTracer().trace(SUBMIT_CMD_RESULT, messageSource);
                    job.getTracer().trace(resultDoc);
                }
                return new XmlDocument(resultDoc);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                errorMsg = t.getMessage();
                return new XmlDocument(NdsDtd.createStatusDocument(3,
                                                                   null,
                                                                   errorMsg));
            }
        }


        /**
         * Gated by the submit-command right alone, whether or not the document is a query, unlike
         * queueEventDocument. The event is passed to the driver entry directly and its response
         * returned, not cached.
         */
        public XmlDocument submitEventDocument(XmlDocument doc) {

            String errorMsg = null;
            try {
                XdsUtil.ensureDOMImpl(doc);

                job.getTracer().trace(QUEUE_EVENT_DOC, messageSource);
                job.getTracer().trace(2, doc);

                // Check whether privileges are sufficient to write the event document
                if (!canSubmitCommand) {
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                // Get the driver's entry to perform the submit on
                DriverEntry driverEntry = DriverList.findEntry(job.getParentEntryID());
                if (driverEntry == null) {
                    // the driver is not in the driver list
                    throw new NoLogDSErr(DSErr.ERR_INVALID_REQUEST);
                }

                // Submit the event to the driver
                Document resultDoc = driverEntry.submitEvent(doc.getDocumentNS());
                if (job.getTracer().getLevel() > 2) {
                    job.getTracer().trace(SUBMIT_EVENT_RESULT, messageSource);
                    job.getTracer().trace(resultDoc);
                }

                return new XmlDocument(resultDoc);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                errorMsg = t.getMessage();
                return new XmlDocument(NdsDtd.createStatusDocument(3,
                                                                   null,
                                                                   errorMsg));
            }
        }


        /**
         * Needs run rights and a driver that is not already running. It sets the state to
         * starting, then, only when maxWait is positive, waits up to maxWait seconds for the
         * driver to reach running.
         */
        public JobResult startDriver(int maxWait) {
            JobResult result = allocateResult();

            try {
                if (canRun == false) {
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                if (isDriverRunning()) {
                    // if the driver that is being asked to start is already started, bail
                    throw new NoLogDSErr(DSErr.ERR_INVALID_REQUEST);
                }

                // Set the driver state to starting (1)
                MiscDS.setDriverState(getContext(),
                                      job.getParentEntryID(),
                                      1);

                if (maxWait > 0) {
                    // For example, maxWait 5 sets the deadline 5000 ms ahead, which allows about
                    // 50 polls at 100 ms each. With maxWait zero or negative, success is reported
                    // as soon as the state is written.
                    long endWaitTime = System.currentTimeMillis() + maxWait*1000; // in msec
                    int count = 0;
                    int state = -1;
                    // Poll until the driver is running (2) or has stopped (0)
                    while ( (job.mustAbort() == false) &&
                             (System.currentTimeMillis() < endWaitTime) &&
                             ((state=MiscDS.getDriverState(getContext(),
                    job.getParentEntryID())) != 2) &&
                              (state != 0)) {
                        // The counter reaches 10 on every eleventh pass and is then reset, so the
                        // progress trace appears about every 1.1 seconds.
                        if (count++ == 10) {
                            job.getTracer().trace(WAIT_FOR_DRIVER_START, messageSource);
                            count = 0;
                        }
                        try {
                            // An interruption is ignored, so only abort, the deadline or a final
                            // state ends the wait.
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            // keep polling
                        }
                    }
                    // Reaching the deadline gives the wait-timeout code. Otherwise the loop ended
                    // on abort or on state 0, which gives code -255.
                    if (state != 2) {
                        if (System.currentTimeMillis() >= endWaitTime) {
                            throw new NoLogDSErr(DSErr.ERR_WAIT_TIMEOUT);
                        } else {
                            throw new NoLogDSErr(-255);
                        }
                    }
                }
                result.setLevel(0);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                result.setLevel(2);
                result.setMessage(t.getMessage());
                result.setObject(getJobContainer());
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }

            return result;
        }


        /**
         * Needs run rights and a running driver. It writes the stopping state and returns at once,
         * without waiting for shutdown.
         */
        public JobResult stopDriver() {

            JobResult result = allocateResult();

            try {

                if (canRun == false) {
                    throw new NoLogDSErr(DSErr.ERR_NO_ACCESS);
                }

                if (isDriverRunning() == false) {
                    throw new NoLogDSErr(DSErr.ERR_INVALID_REQUEST);
                }

                // Set the driver state to stopping (3) to start the driver shut-down
                MiscDS.setDriverState(getContext(),
                                      job.getParentEntryID(),
                                      3);
                result.setLevel(0);
            } catch (Throwable t) {
                if (!(t instanceof NoLogDSErr)) {
                    StatusLog.logError(Errors.E_WHILE_RUNNING_JOB,
                                        new Object[]{ job.getDN(), Errors.getThrowableString(t)});
                }
                result.setLevel(2);
                result.setMessage(t.getMessage());
                result.setObject(getJobContainer());
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }

            return result;
        }

        // Cached rights check permissions for the life of this interface.
        private final boolean canSubmitCommand;
        private final boolean canMigrate;
        private final boolean canRun;
        private final boolean canConfigure;
        private final boolean canCheckObjectPassword;
        private final boolean canManage;

    }  //  DriverInterfaceImpl



    /**
     * Sends mail through the SMTP settings in the job's email configuration. Argument errors are
     * thrown to the caller; other failures are returned in a level-2 JobResult without a
     * status-log entry.
     */
    class JobEmailImpl implements JobEmail {

        /**
         * Each template entry is read from the directory once and reused by later sends through
         * this helper.
         */
        private Map templates = new TreeMap(); // Long ( entryID ) -> EmailTemplate

        private void checkArgs(String[] to) throws IllegalArgumentException {
            // Only the first to-address is required to be non-null and non-empty. Later entries,
            // and the cc and bcc arrays, are passed on as given.
            if ((to == null) || (to.length == 0) || (to[0] == null) || (to[0].length() == 0)) {
                throw new IllegalArgumentException("must have at least one 'to' address");
            }
        }

        private void addRecipients(List list, String[] addresses, int type) {

            // A null array adds nothing, so cc and bcc may be omitted.
            if (addresses != null) {
                for (int i = 0; i < addresses.length; i++) {
                    list.add(new SendMail.EmailAddress(addresses[i], type));
                }
            }
        }

        private SendMail.EmailAddress[]
        setupAddresses(String[] to,
                       String[] cc,
                       String[] bcc) {

            // Recipient types: 0 = to, 1 = cc, 2 = bcc
            List addressList = new LinkedList();
            // Keeps the order to, cc, bcc. For example, two to-addresses, a null cc and one bcc
            // give three addresses of types 0, 0 and 2.
            addRecipients(addressList, to,  0);
            addRecipients(addressList, cc,  1);
            addRecipients(addressList, bcc, 2);
            SendMail.EmailAddress[] addresses = new SendMail.EmailAddress[addressList.size()];
            int i = 0;
            for (Iterator it = addressList.iterator(); it.hasNext(); ) {
                addresses[i++] = (SendMail.EmailAddress)it.next();
            }
            return addresses;
        }

        /*
            If the email configuration requested by the driver option is valid, return null. Otherwise,
            Return an array of JobResult objects to report the problem
         */
        public JobResult[] checkConfig(Locale msgLocale) {

            JobResult[] result = null;          // default is no results

            EmailConfig emailConfig = job.getEmailConfig();
            if (emailConfig == null) {
                result = new JobResult[1];
                result[0] = allocateResult();
                result[0].setLevel(2);
                LocalizedMessageSource lms;
                // A null locale uses the shared default message source; otherwise a source is
                // built for the requested locale.
                if (msgLocale == null) {
                    lms = messageSource;
                }
                else {
                    lms = new LocalizedMessageSource(CLASS_NAME, msgLocale);
                }
                result[0].setMessage(lms.getMessage(ERR_EMAIL_MISCONFIG, new Object[]{}));
            }
            return result;
        }


        public JobResult sendMail(String from,
                                  String replyTo,
                                  String[] to,
                                  String[] cc,
                                  String[] bcc,
                                  DirectoryObject template,
                                  Map replacementData,
                                  String encoding,
                                  List customHeaders) throws IllegalArgumentException {

            checkArgs(to);
            // An entry ID of -1 is rejected before any configuration or template lookup.
            if ( (template == null) || (template.getEntryID() == -1) ) {
                throw new IllegalArgumentException("invalid template");
            }
            JobResult result = allocateResult();
            try {
                EmailConfig emailConfig = job.getEmailConfig();
                if (emailConfig == null) {
                    // Without an email configuration, the single level-2 result from checkConfig
                    // is returned, with its message in the default locale.
                    return checkConfig(null)[0];
                }
                Long key = new Long(template.getEntryID());
                EmailConfig.EmailTemplate emailTemplate = (EmailConfig.EmailTemplate)templates.get(key);
                try {
                    if (emailTemplate == null) {
                        // The template is cached as soon as it is read, before the send, so a
                        // failed send still leaves it cached for the next call.
                        emailTemplate = emailConfig.getTemplate(template.getEntryID(), job.getRunContext());
                        templates.put(key, emailTemplate);
                    }
                    EmailConfig.SMTPServerInfo serverInfo = emailConfig.getServerInfo(job.getRunContext());
                    SendMail.EmailAddress[] addresses = setupAddresses(to, cc, bcc);

                    // A null sender falls back to the sender configured for the SMTP server.
                    SendMail.generateEMailFromTemplate(((from == null) ? serverInfo.getFrom() : from),
                                                       replyTo,
                                                       addresses,
                                                       emailTemplate.getSubject(),
                                                       emailTemplate.getData(),
                                                       serverInfo.getServer(),
                                                       serverInfo.getUser(),
                                                       serverInfo.getPassword(),
                                                       encoding,
                                                       replacementData,
                                                       customHeaders,
                                                       emailTemplate.isHTML());
                }
                catch (JCException jce) {
                    // Rethrown as a DSErr so the directory error code reaches result.setCode
                    // below.
                    throw new DSErr(jce.getErrorCode());
                }
            }
            catch (Throwable t) {
                result.setLevel(2);
                result.setMessage(t.getMessage());
                // Failures name the template as the result object. The directory-error code is
                // copied only when the throwable is a DSErr.
                result.setObject(template);
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }

            return result;
        }


        /**
         * Same flow as the template overload, but the subject, body and HTML flag come from the
         * caller, and a failure result carries no object.
         */
        public JobResult sendMail(String from,
                                  String replyTo,
                                  String[] to,
                                  String[] cc,
                                  String[] bcc,
                                  String subject,
                                  String body,
                                  String encoding,
                                  List customHeaders,
                                  boolean sendAsHTML) throws IllegalArgumentException {

            checkArgs(to);
            JobResult result = allocateResult();

            try {
                EmailConfig emailConfig = job.getEmailConfig();
                if (emailConfig == null) {
                    return checkConfig(null)[0];
                }
                try {
                    EmailConfig.SMTPServerInfo serverInfo = emailConfig.getServerInfo(job.getRunContext());
                    SendMail.EmailAddress[] addresses = setupAddresses(to, cc, bcc);

                    SendMail.generateEMail(serverInfo.getServer(),
                                           ((from == null) ? serverInfo.getFrom() : from),
                                           replyTo,
                                           addresses,
                                           subject,
                                           body,
                                           serverInfo.getUser(),
                                           serverInfo.getPassword(),
                                           encoding,
                                           customHeaders,
                                           sendAsHTML);
                }
                catch (JCException jce) {
                    throw new DSErr(jce.getErrorCode());
                }
            }
            catch (Throwable t) {
                result.setLevel(2);
                result.setMessage(t.getMessage());
                if (t instanceof DSErr) {
                    result.setCode(((DSErr)t).getCode());
                }
            }

            return result;
        }
    }

    // PRIVATE Fields

    private final Job job;
    /**
     * Created in the constructor from the job's entry ID and never replaced.
     */
    private final DirectoryObject jobObject;

    // These may be fetched but should only be fetched once
    private Map params = null;

    /**
     * Shared by every directory operation of this manager, and duplicated where the base DN or the
     * entry must be changed. It is created on demand and freed by cleanup.
     */
    private JCContext context = null;
    private XmlInputProcessor inputProcessor = null;
    private DriverInterface driverInterface = null;
    private JobEmail jobEmail = null;

    // PRIVATE Constants

    // Localized Message Strings
    protected static final String CLASS_NAME  = "com.novell.nds.dirxml.engine.job.JobManagerImpl";
    /**
     * The default-locale source used for trace messages and most results; checkConfig builds
     * another one only for a non-null locale.
     */
    protected static LocalizedMessageSource messageSource = new LocalizedMessageSource(CLASS_NAME);

    // Localized Message ids
    private static final String RECEIVED_CMD_DOC              = "djmt_rcdoc";
    private static final String CMD_RESULT_DOC                = "djmt_rscdoc";
    private static final String QUEUE_EVENT_DOC               = "djmt_rcqev";
    private static final String SUBMIT_EVENT_DOC              = "djmt_rcqev";
    private static final String SUBMIT_CMD_DOC                = "djmt_rcscm";
    private static final String SUBMIT_CMD_RESULT             = "djmt_cmrst";
    private static final String SUBMIT_EVENT_RESULT           = "djmt_evrst";
    private static final String WAIT_FOR_DRIVER_START         = "djmt_wdrvs";
    private static final String ERR_INVALID_EVENT_DOC         = "djmt_erevd";
    private static final String ERR_DRIVER_RUNNING            = "djmt_erdrn";
    private static final String ERR_DRIVER_STOPPED            = "djmt_erdrs";
    private static final String ERR_EMAIL_MISCONFIG           = "djmt_erem";


    /*
        A DSErr whose cause needs no further logging: the catch blocks
        skip the status log for this type.
     */
    static class NoLogDSErr extends DSErr {
        /**
         * Carries only a DS error code; its getCode value becomes the result code, such as -255
         * from startDriver.
         */
        NoLogDSErr(int code) {
            super(code);
        }
    }
}
