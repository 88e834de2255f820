package callador.driver.cmddriver;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.xds.StatusLevel;
import com.novell.nds.dirxml.driver.xds.StatusType;
import com.novell.nds.dirxml.driver.xds.XDSInitDocument;
import com.novell.nds.dirxml.driver.xds.XDSResultDocument;
import com.novell.nds.dirxml.driver.xds.util.StatusAttributes;
import com.novell.nds.dirxml.driver.xds.util.XDSUtil;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CMDDriver
 *
 * DirXML Driver part: the class the host loads. It owns the
 * subscription shim, which runs commands, and the publication shim,
 * which reports their results back.
 */
public class CMDDriverDriverShim extends CommonImpl implements DriverShim
{
    private CMDDriverSubscriptionShim subscriptionShim = null;
    private CMDDriverPublicationShim publicationShim = null;

    public CMDDriverDriverShim() {
        setTrace(null);
        // The driver itself takes no driver-options parameters.
        setDriverParams(new HashMap());
    }

    /**
     * Takes the driver's RDN from the init document's src-dn, then
     * creates both channel shims, which copy the RDN and parameters.
     */
    public XmlDocument init(XmlDocument initXML) {
        trace.trace("init", 1);
        XDSResultDocument result = newResultDoc();
        try {
            NodeList params = initXML.getDocument().getElementsByTagName("init-params");
            String srcDN = (params.getLength() == 0) ? "" : ((Element) params.item(0)).getAttribute("src-dn");
            if (srcDN.length() > 0) {
                setDriverRDN(srcDN.substring(srcDN.lastIndexOf('\\') + 1));
                setTrace(null);
            }
            new XDSInitDocument(initXML).parameters(getDriverParams());

            subscriptionShim = new CMDDriverSubscriptionShim(this);
            publicationShim = new CMDDriverPublicationShim(this);

            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.SUCCESS, StatusType.DRIVER_STATUS, null), null);
        }
        catch (Exception e) {
            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.FATAL, StatusType.DRIVER_STATUS, null),
                Errors.INVALID_DOC, e, XDSUtil.appendStackTrace(e), initXML);
        }
        return result.toXML();
    }

    public SubscriptionShim getSubscriptionShim() {
        return subscriptionShim;
    }

    public PublicationShim getPublicationShim() {
        return publicationShim;
    }

    /**
     * The command driver has no application schema.
     */
    public XmlDocument getSchema(XmlDocument initXML) {
        trace.trace("getSchema", 1);
        XDSResultDocument result = newResultDoc();
        XDSUtil.appendStatus(result, StatusAttributes.factory(
            StatusLevel.WARNING, StatusType.DRIVER_GENERAL, null), Errors.NO_SCHEMA);
        return result.toXML();
    }

    /**
     * Stops the publisher's polling loop.
     */
    public XmlDocument shutdown(XmlDocument reason) {
        trace.trace("shutdown", 1);
        if (publicationShim != null)
            publicationShim.shutdown();
        XDSResultDocument result = newResultDoc();
        XDSUtil.appendStatus(result, StatusAttributes.factory(
            StatusLevel.SUCCESS, StatusType.DRIVER_STATUS, null), null);
        return result.toXML();
    }
}
