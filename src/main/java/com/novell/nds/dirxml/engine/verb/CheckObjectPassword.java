/*
 * Handles the check-object-password sub-verb. getWireData parses and authorizes the request and
 * fills the instance fields; processSubVerb then gets the object's distribution password from
 * SPMAgent and sends it to the driver in a check-object-password event, using the first
 * association. The driver's status decides the outcome, and an unclear status triggers an entry
 * query that chooses between an invalid-password and an unassociated-object error. Each outcome,
 * success included, becomes one integer result code that is written to the reply and logged with
 * the raw request, so errors raised in the try block come back as codes rather than exceptions.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.Association;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.io.EndianOutputStream;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import novell.jclient.JCContext;
import novell.jclient.JCPathValue;
import novell.jclient.JCValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class CheckObjectPassword implements SubVerbHandler {
    /**
     * Returns a 4-byte reply holding the result code. getWireData runs first because every later
     * step reads the fields it sets.
     */
    public byte[] processSubVerb(long clientID, int subVerb,
        PositionInputStream is,
        byte[] rawWireData, int maxOutSize)
        throws DSErr {

        JCContext tempContext = null;
        int result = 0;
        byte[] byteArray;

        try {
            getWireData(clientID, is);

            // The context is used only for the association lookup and is freed in finally on every
            // path.
            tempContext = MiscDS.createLocalContext();

            JCValue[] objectAssociations = Association.getAssociations(tempContext,
                    driver.getDN(), entry, null);
            // An object with no association to this driver is refused before any password is read.
            if ((objectAssociations == null) || (objectAssociations.length == 0)) {
                throw new DSErr(Warnings.W_VETOED_ON_UNASSOCIATED_OBJECT);
            }

            SPMAgent.SPMPassword spmPassword;

            // Any retrieval failure is reported as an invalid password, and the SPMAgent error
            // code is discarded.
            try {
                spmPassword = SPMAgent.getSPMDistPassword("Agent Dirxml",
                        driverEntryID, objectEntryID, 0L);
            } catch (DSErr dse) {
                throw new DSErr(Errors.E_XDS_INVALID_PASSWORD);
            }

            // Issue check-object-password event to driver
            final String EVENT_CHECK_PASSWORD = "user-agent-check-password";

            Element input = NdsDtd.createDoc("input");
            Document doc = input.getOwnerDocument();

            Element checkPwdElement = doc.createElementNS(null, "check-object-password");
            input.appendChild(checkPwdElement);
            checkPwdElement.setAttributeNS(null, "event-id", EVENT_CHECK_PASSWORD);

            // Only the first association identifies the object to the driver, both here and in the
            // query below.
            checkPwdElement.appendChild(NdsDtd.createAssociationElement(doc,
                ((JCPathValue)objectAssociations[0]).getVolumePath(), -1));

            Element pwdElement = doc.createElementNS(null, "password");
            checkPwdElement.appendChild(pwdElement);
            XdsUtil.setNodeText(pwdElement, spmPassword.getValue());

            // Submit event to the driver
            Document resultDoc = driverEntry.submitAction(doc);

            Element statusOutput = XdsUtil.getFirstElementByTagNameNS(
                resultDoc, null, "output");
            Element statusElement = null;

            // Only a status whose event-id matches this event counts. If none is found, result
            // stays 0 and the check reports success.
            if (statusOutput != null) {
                statusElement = XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
                        statusOutput, null, "status", null, "event-id",
                        EVENT_CHECK_PASSWORD);
            }

            if (statusElement != null) {
                // Level 0 means success and leaves result at 0; level 1 and all other values are
                // handled below.
                int level = NdsDtd.getStatusLevel(statusElement);

                if (level == 1) {
                    // Driver reported that check password failed. Throw a
                    // well known error code instead of the driver's code.
                    throw new DSErr(9006);
                } else if (level != 0) {
                    // Driver reported neither success nor failure. Query the
                    // driver for the entry to decide which error to return.
                    input = NdsDtd.createDoc("input");
                    doc = input.getOwnerDocument();

                    Element queryElement = doc.createElementNS(null, "query");
                    input.appendChild(queryElement);

                    queryElement.appendChild(NdsDtd.createAssociationElement(doc,
                        ((JCPathValue)objectAssociations[0]).getVolumePath(), -1));
                    queryElement.setAttributeNS(null, "scope", "entry");

                    resultDoc = driverEntry.submitAction(doc);

                    Element queryOutput = XdsUtil.getFirstElementByTagNameNS(
                            resultDoc, null, "output");
                    Element instanceElement = null;

                    if (queryOutput != null) {
                        instanceElement = XdsUtil.getFirstChildElementByTagNameNS(
                                queryOutput, null, "instance");
                    }

                    // An instance in the query output means the driver has the entry, so the
                    // password is reported invalid; otherwise the object is reported as
                    // unassociated.
                    if (instanceElement != null) {
                        throw new DSErr(Errors.E_XDS_INVALID_PASSWORD);
                    } else {
                        throw new DSErr(Warnings.W_VETOED_ON_UNASSOCIATED_OBJECT);
                    }
                }
            }
        } catch (DSErr dse) {
            // The codes thrown above, including DSErr 9006, end up here as the reply value.
            result = dse.getCode();
        } catch (Throwable t) {
            // Unexpected failures are logged with the sub-verb name and reported as
            // E_SUBVERB_EXCEPTION.
            result = Errors.E_SUBVERB_EXCEPTION;
            StatusLog.logError(result, getSubVerbName(), t.getLocalizedMessage() + "(2)");
        } finally {
            if (tempContext != null) {
                tempContext.free();
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
                EndianOutputStream eos = new EndianOutputStream(baos);

                // Writes the code through writeLoHiInt. If writing fails, the failure is logged
                // and the reply is null.
                eos.writeLoHiInt(result);
                baos.close();
                byteArray = baos.toByteArray();
            } catch (Throwable t) {
                StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors
                        .getThrowableString(t));

                byteArray = null;
            }
        }

        // The request is logged with its raw bytes whatever the outcome; a DSErr is attached only
        // for a nonzero result.
        DirXMLVerbs.logEvent(2012, driverEntryID, MiscDS.getEntryDN(objectEntryID),
            clientID, rawWireData, (result == 0) ? null : new DSErr(result));
        return byteArray;
    }

    public String getSubVerbName() {
        return "DSVR_CHECK_OBJECT_PASSWORD";
    }

    /**
     * Reads the version, the object DN and the driver DN in that order, with 32-bit alignment
     * between the DNs, and checks access after each DN is resolved.
     */
    protected void getWireData(long clientID, PositionInputStream is)
        throws DSErr {
        try {
            int version = DSWire.WGetInt32(is);

            if (version != 0) {
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }

            int wFlags = DSWire.WGetInt32(is);

            objectEntryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), wFlags);

            // Checking another object's password requires that the caller manages that object's
            // password.
            if ((objectEntryID != clientID) &&
                    !MiscDS.trusteeManagesPassword(objectEntryID, clientID)) {
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            }

            DSWire.WGetAlign32(is);
            wFlags = DSWire.WGetInt32(is);
            driverEntryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), wFlags);

            //
            // Check if the caller has the necessary rights on the driver.
            //
            // Needs write, or read when checking its own password.
            final String ARK = "DirXML-AccessCheckObjectPassword";
            long rights = MiscDS.getAttributeRights(driverEntryID, clientID, ARK);

            // When rights hold only bit 2, a caller passes for its own object but gets
            // ERR_NO_ACCESS for another object. Bit 4 passes in both cases.
            if (((rights & 4L) == 0L) &&
                    (((rights & 2L) == 0L) ||
                     (objectEntryID != clientID))) {
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            }

            DSWire.WGetAlign32(is);
            entry = new Entry(objectEntryID);
            driverEntry = DriverList.findEntry(driverEntryID);

            // The driver must be found in DriverList; otherwise the stopped-driver error is logged
            // with the driver's name and returned.
            if (driverEntry == null) {
                StatusLog.logError(Errors.E_SUBVERB_DRIVER_STOPPED, getSubVerbName(),
                    DDSServ.getLocalEntryName(driverEntryID, 0));
                throw new DSErr(Errors.E_SUBVERB_DRIVER_STOPPED);
            }

            driver = new Entry(driverEntry.getDN(), driverEntryID);
        } catch (IOException ioe) {
            String msg = ioe.getLocalizedMessage() + "(1)";

            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), msg);
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION);
        }
    }

    /* Inner classes */
    static class Factory implements SubVerbHandlerFactory {
        public SubVerbHandler newHandler() {
            return new CheckObjectPassword();
        }
    }

    /*
     * Instance variables
     */
    protected long driverEntryID;
    /**
     * Filled by getWireData and read by processSubVerb. They keep their default values if parsing
     * stops early.
     */
    protected long objectEntryID;
    Entry entry;
    Entry driver;
    DriverEntry driverEntry;

    /*
     * Private constructor
     */
    private CheckObjectPassword() {
    }
}
