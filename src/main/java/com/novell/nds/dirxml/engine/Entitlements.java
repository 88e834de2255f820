package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.util.XdsDN;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Entitlement Utility Methods ...
 */
public abstract class Entitlements {
    /*
     * static fields
     */
    private static JCContext context = null;

    /**
     * Reference count for initialize/cleanup pairs. The shared context is created only on the
     * first initialize and freed only when the count returns to zero.
     */
    private static int initCount = 0;

    protected final static String UNABLE = "e_unable";

    public final static String REF = "ref";

    public final static String ID = "id";

    public final static String PARAM = "param";

    public final static String SRC = "src";

    public final static String DN = "dn";

    public final static String STATE = "state";

    public final static String STATUS = "status";

    public final static String MSG = "msg";

    public final static String TIMESTAMP = "timestamp";

    public final static String RESULT = "result";

    public final static String ENTITLEMENT_IMPL = "entitlement-impl";

    public final static String NAME = "name";

    public final static String AF = "AF";

    public final static String RBE = "RBE";

    /*
     * methods
     */
    public static void writeEntitlementResultsFromOperationData(OperationData operationData, int level, String msg) {
        // Returns without writing anything if there is no operation data, no entitlement-impl
        // child, or no driver DN for this thread.
        Element operationDataElement = operationData.getOpData();
        if (operationDataElement == null)
            return;
        Element[] entitlements = XdsUtil.getChildElementsByTagNameNS(operationData.getOpData(), null, ENTITLEMENT_IMPL);
        if (entitlements.length == 0)
            return;
        Document doc = operationDataElement.getOwnerDocument();
        // we will incrementally append the text elements onto the result element
        // we will use the doc to generate new elements within, and append the result element within
        // we will duplicate ... then initialize ... the context for use by all mods to multiple target entries
        Element resultValue = doc.createElementNS(null, "value"); // < value >
        resultValue.setAttributeNS(null, "type", "xml"); // < value type="xml" >
        // One result element is built once and refilled for every entitlement, so a single value
        // wrapper serves all the modifications.
        Element result = doc.createElementNS(null, "result"); // < result >
        resultValue.appendChild(result); // < value type="xml" > < result / > < / value >
        // get driver
        String driverDN = (String)ThreadGroupVars.get("vrDriverDNLDAP");
        if (driverDN == null)
            return;
        JCContext tmpContext = null;
        try {
            // Requires initialize() to have set the shared context. Each caller works on its own
            // duplicate, so the entry positioning done by goTo never moves the shared context. The
            // duplicate is freed in the finally block.
            tmpContext = context.duplicate();
            for (int i = 0; i < entitlements.length; i++) {
                // A failure on one entitlement is logged, and the loop goes on to the next one.
                // The outer catch only sees a failure of duplicate().
                try {
                    Entry entry = XdsUtil.getSrcEntry(entitlements[i]);
                    if (entry != null) {
                        // Clears the previous entitlement's children so they do not pile up in the
                        // reused result.
                        XdsUtil.removeAllChildren(result);
                        Element dn = doc.createElementNS(null, DN); // < dn >
                        String dnValue;
                        // The entitlement name is escaped with XdsDN.quote before the driver DN is
                        // appended, so special characters in the name cannot split the DN.
                        dnValue = new StringBuffer().append("CN=").append(XdsDN.quote(entitlements[i].getAttributeNS(null, NAME), "10,,+=*\\\r<>#;\"".toCharArray())).append(",").append(driverDN).toString();
                        XdsUtil.setNodeText(dn, dnValue); // < dn > xxx < / dn >
                        result.appendChild(dn); // < result > < dn > xxx < / dn > < / result >
                        // Absent or empty src, id and state attributes yield no element at all, so
                        // later readers must not expect them.
                        copyAttrToElement(entitlements[i], result, SRC); // < result > < dn > xxx < / dn > < src > < / src > < / result >
                        copyAttrToElement(entitlements[i], result, ID); // < result > < dn > xx < / dn > < src > ? < / src > < id > < / id > < / result >
                        String paramValue = XdsUtil.getNodeText(entitlements[i]);
                        // A param element is written only when the entitlement element has text
                        // content.
                        if (paramValue.length() != 0) {
                            Element param = doc.createElementNS(null, PARAM); // < param >
                            XdsUtil.setNodeText(param, paramValue); // < param > xx < / param >
                            result.appendChild(param); // < result > < dn > uid = xx < / dn > < src > REQ < / src > < id > xx < / id > < param > xx < / param > < / result >
                        }
                        copyAttrToElement(entitlements[i], result, STATE); // < result > < dn > uid = xx < / dn > < src > REQ < / src > < id > xx < / id > < param > xx < / param > < state > grant < / state > < / result >
                        Element status = doc.createElementNS(null, STATUS); // < status >
                        XdsUtil.setNodeText(status, NdsDtd.getLevelString(level)); // < status > success < / status >
                        result.appendChild(status); // < result > < dn > uid = xx < / dn > < src > REQ < / src > < id > xx < / id > < param > xx < / param > < state > grant < / state > < status > success < / status > < / result >
                        // A message element is written only for a non-empty message.
                        if (msg != null && msg.length() != 0) {
                            Element message = doc.createElementNS(null, MSG); // < msg >
                            XdsUtil.setNodeText(message, msg); // < msg > success < / msg >
                            result.appendChild(message); // < result > < dn > uid = xx < / dn > < src > REQ < / src > < id > xx < / id > < param > xx < / param > < state > grant < / state > < status > success < / status > < msg > success < / msg > < / result >
                        }
                        Element timestamp = doc.createElementNS(null, TIMESTAMP); // < timestamp >
                        // Milliseconds since the epoch.
                        XdsUtil.setNodeText(timestamp, String.valueOf(System.currentTimeMillis())); // < timestamp > later < / timestamp >
                        result.appendChild(timestamp); // < result > < dn > uid = xx < / dn > < src > REQ < / src > < id > xx < / id > < param > xx < / param > < state > grant < / state > < status > success < / status > < msg > success < / msg > < timestamp > later < / timestamp > < / result >
                        JCValue[] values = new JCValue[] { (JCValue)DSEAttributeValueFactory.createValue("DirXML-EntitlementResult", resultValue) };
                        values[0].operation = 5;
                        // modifyEntry takes its target from the context, so the context must be
                        // positioned on the entry first.
                        entry.goTo(tmpContext);
                        JClient.modifyEntry(tmpContext, values);
                    }
                } catch (JCException jceInner) {
                    StatusLog.log(jceInner);
                } catch (VRDException vrde) {
                    StatusLog.log(vrde);
                }
            }
        } catch (JCException jceOuter) {
            StatusLog.log(jceOuter);
        } finally {
            if (tmpContext != null)
                tmpContext.free();
        }
    } // writeEntitlementResultsFromOperationData

    /**
     * Does nothing unless the status carries operation data with at least one entitlement-impl
     * child. The level and message are read only in that case.
     */
    public static void writeEntitlementResultsFromStatus(Element status) {
        OperationData od = new OperationData(status);
        Element operationData = od.getOpData();
        if (operationData != null && XdsUtil.getFirstChildElementByTagNameNS(operationData, null, ENTITLEMENT_IMPL) != null) {
            int level = NdsDtd.getStatusLevel(status);
            String msg = Events.getElementContent(null, status, false);
            writeEntitlementResultsFromOperationData(od, level, msg);
        }
    } // writeEntitlementResultsFromStatus

    public static void writeEntitlementResultsFromOutput(Element output) {
        // Each status child is handled on its own. With no status children, nothing is written.
        Element[] stati = XdsUtil.getChildElementsByTagNameNS(output, null, STATUS);
        for (int i = 0; i < stati.length; i++)
            writeEntitlementResultsFromStatus(stati[i]);
    } // writeEntitlementResultsFromOutput

    /**
     * DOM returns "" for a missing attribute. Missing and empty values are therefore treated
     * alike: nothing is appended, and the method returns false.
     */
    private static boolean copyAttrToElement(Element src, Element dest, String name) {
        String value = src.getAttributeNS(null, name);
        if (value.length() == 0)
            return false;
        Element newElement = dest.getOwnerDocument().createElementNS(null, name);
        XdsUtil.setNodeText(newElement, value);
        dest.appendChild(newElement);
        return true;
    } // copyAttrToElement

    static void initialize() throws DSErr {
        // Only the first call creates the context. On failure, cleanup undoes the increment, so a
        // later initialize tries again. A JCException is rethrown as a DSErr carrying the same
        // error code.
        if (++initCount != 1)
            return;
        try {
            context = MiscDS.createLocalContext();
        } catch (DSErr dse) {
            cleanup();
            throw dse;
        } catch (JCException jce) {
            cleanup();
            throw new DSErr(jce.getErrorCode());
        }
    } // initialize

    static void cleanup() {
        // The last balancing call frees the context and ignores any error from free(). Extra calls
        // are clamped so the count never stays below zero.
        if (--initCount == 0) {
            try {
                if (context != null)
                    context.free();
            } catch (Throwable t) {
            }
            context = null;
        }
        if (initCount < 0)
            initCount = 0;
    } // cleanup

} // class Entitlements
