/*
 * Runs the command carried by each subscriber event and leaves its result in files in the temp
 * directory. init fills strInstance from the sub-instance parameter, and writeFiles puts it into
 * every file name, so init has to run before execute or the names use the default "1". execute
 * passes each child element of the first input element to event. event finds the command value and
 * the association, runs the command while both of its output streams are read, writes the result
 * files and appends one status per event. For an add it also inserts an add-association before
 * that status.
 */
package callador.driver.cmddriver;

import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.driver.xds.DataType;
import com.novell.nds.dirxml.driver.xds.Parameter;
import com.novell.nds.dirxml.driver.xds.StatusLevel;
import com.novell.nds.dirxml.driver.xds.StatusType;
import com.novell.nds.dirxml.driver.xds.XDSInitDocument;
import com.novell.nds.dirxml.driver.xds.XDSResultDocument;
import com.novell.nds.dirxml.driver.xds.XDSStatusElement;
import com.novell.nds.dirxml.driver.xds.util.StatusAttributes;
import com.novell.nds.dirxml.driver.xds.util.XDSUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CMDDriver
 *
 * DirXML Subscriber part. Each event that carries a "command"
 * attribute value has that command run; its exit code, stdout and
 * stderr are written to the temp directory, where the publisher of the
 * same instance picks them up and reports them back as a modify.
 */
public class CMDDriverSubscriptionShim extends CommonImpl implements SubscriptionShim
{
    private static final String TRACE_SUFFIX = "Subscriber";
    /**
     * The init-parameter tag holding the instance string, which writeFiles puts into every result
     * file name.
     */
    private static final String TAG_INSTANCE = "sub-instance";
    private static final String DEFAULT_INSTANCE = "1";
    /** The attribute whose value is the command to run. */
    private static final String ATTR_COMMAND = "command";

    /**
     * Holds one Parameter keyed by its tag name, which XDSInitDocument.parameters fills from the
     * init document.
     */
    private Map subParams;
    private String strInstance = DEFAULT_INSTANCE;

    CMDDriverSubscriptionShim(CMDDriverDriverShim s) {
        // The RDN is copied before setTrace so that the trace ID is the driver's RDN plus
        // "\Subscriber" and not the fallback TRACE_ID.
        setDriverRDN(s.getDriverRDN());
        setTrace(TRACE_SUFFIX);
        setDriverParams(s.getDriverParams());

        subParams = new HashMap(1);
        Parameter param = new Parameter(TAG_INSTANCE, DEFAULT_INSTANCE, DataType.STRING);
        subParams.put(param.tagName(), param);
    }

    /**
     * Reads the instance string, which must match the publisher's
     * pub-instance for the results to come back.
     */
    public XmlDocument init(XmlDocument initXML) {
        trace.trace("init", 1);
        XDSResultDocument result = newResultDoc();
        try {
            new XDSInitDocument(initXML).parameters(subParams);
            // The filled Parameter's string form becomes the instance. On failure the catch below
            // leaves strInstance at its earlier value.
            strInstance = subParams.get(TAG_INSTANCE).toString();
            XDSStatusElement status = XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.SUCCESS, StatusType.DRIVER_STATUS, null), null);
            // Echoes the parameter values that were read back in the success status.
            status.parametersAppend(subParams);
        }
        catch (Exception e) {
            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.FATAL, StatusType.DRIVER_STATUS, null),
                null, e, XDSUtil.appendStackTrace(e), initXML);
        }
        return result.toXML();
    }

    /**
     * Handles each event of the input document: add, modify, delete,
     * rename or move. An add gets the src-dn as its association.
     */
    public XmlDocument execute(XmlDocument doc, XmlQueryProcessor query) {
        trace.trace("execute", 1);
        XDSResultDocument result = newResultDoc();
        Document dom = doc.getDocument();
        // A null DOM or a missing input element gives a single ERROR status and runs nothing.
        NodeList inputs = (dom == null) ? null : dom.getElementsByTagName("input");
        if (inputs == null || inputs.getLength() == 0) {
            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.ERROR, StatusType.DRIVER_GENERAL, null), Errors.INVALID_DOC);
            return result.toXML();
        }
        // Only children of the first input element are handled, and text nodes such as whitespace
        // are skipped.
        for (Node n = inputs.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                event((Element) n, result);
        }
        return result.toXML();
    }

    private void event(Element event, XDSResultDocument result) {
        // getLocalName is null for elements created without namespace support, so the node name is
        // used instead.
        String action = event.getLocalName() != null ? event.getLocalName() : event.getNodeName();
        String eventID = event.hasAttribute("event-id") ? event.getAttribute("event-id") : null;
        String srcDN = event.getAttribute("src-dn");
        // A missing or blank association element gives null here.
        String association = text(event, "association");
        String command = commandValue(event);
        trace.trace("event: " + action + " " + toLiteral(srcDN) + " command == " + toLiteral(command), 2);

        // An event with no command value succeeds without running anything.
        if (command == null) {
            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.SUCCESS, StatusType.DRIVER_GENERAL, eventID), "no command");
            return;
        }
        if (association == null) {
            if (!"add".equals(action)) {
                XDSUtil.appendStatus(result, StatusAttributes.factory(
                    StatusLevel.ERROR, StatusType.DRIVER_GENERAL, eventID), Errors.NO_ASSOC);
                return;
            }
            association = srcDN;
        }
        try {
            // Runtime.exec(String) splits the command on whitespace and starts it directly, with
            // no shell.
            Process p = Runtime.getRuntime().exec(command);
            // Closing stdin lets a command that reads its input see end of file at once.
            p.getOutputStream().close();
            // Both output streams are read on their own threads while waitFor blocks. Both are
            // joined before getOutput is called.
            StreamGobbler out = new StreamGobbler(p.getInputStream(), "OUTPUT", trace);
            StreamGobbler err = new StreamGobbler(p.getErrorStream(), "ERROR", trace);
            out.start();
            err.start();
            int exitCode = p.waitFor();
            out.join();
            err.join();
            trace.trace("exit code " + exitCode, 2);

            // The .atr lines are, in order: class-name, association, src-dn, action, exit code and
            // command. The two file names follow them.
            writeFiles(new String[] {event.getAttribute("class-name"), association, srcDN, action,
                String.valueOf(exitCode), command}, out.getOutput(), err.getOutput());

            XDSStatusElement status = XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.SUCCESS, StatusType.DRIVER_GENERAL, eventID),
                "command run, exit code " + exitCode);
            if ("add".equals(action)) {
                // The add-association's dest-dn is the src-dn and its text is the association, and
                // it goes just before the status.
                Element assoc = status.domElement().getOwnerDocument().createElementNS(null, "add-association");
                assoc.setAttributeNS(null, "dest-dn", srcDN);
                if (eventID != null)
                    assoc.setAttributeNS(null, "event-id", eventID);
                assoc.appendChild(assoc.getOwnerDocument().createTextNode(association));
                status.domElement().getParentNode().insertBefore(assoc, status.domElement());
            }
        }
        catch (Exception e) {
            // Any failure gives an ERROR status, including one thrown after the command has run,
            // such as a write error.
            XDSUtil.appendStatus(result, StatusAttributes.factory(
                StatusLevel.ERROR, StatusType.DRIVER_GENERAL, eventID),
                "could not run command " + toLiteral(command), e, false, null);
        }
    }

    /**
     * Writes stdout and stderr, then the .atr file that names them
     * (through a temporary name, so the publisher never reads half of it).
     */
    private void writeFiles(String[] lines, String stdout, String stderr) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // createTempFile makes a unique name ending in ".out". Stripping those four characters
        // gives the base, such as callador-cmddriver-1-123, which the .err and .atr files share.
        File outFile = File.createTempFile("callador-cmddriver-" + strInstance + "-", ".out", dir);
        String base = outFile.getName().substring(0, outFile.getName().length() - 4);
        write(outFile, stdout);
        write(new File(dir, base + ".err"), stderr);

        StringBuffer atr = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            atr.append(lines[i].replace('\n', ' ').replace('\r', ' ')).append('\n');
        atr.append(base).append(".out\n").append(base).append(".err\n");
        File tmp = new File(dir, base + ".atr.tmp");
        write(tmp, atr.toString());
        // The .atr file appears only once it is complete. If the rename fails, the .tmp, .out and
        // .err files are left behind.
        if (!tmp.renameTo(new File(dir, base + ".atr")))
            throw new IOException("can't rename " + tmp);
    }

    private static void write(File file, String text) throws IOException {
        // FileWriter uses the platform's default charset. The finally block closes the file even
        // when the write fails.
        Writer w = new FileWriter(file);
        try {
            w.write(text);
        }
        finally {
            w.close();
        }
    }

    /**
     * The value added to the command attribute: in an add-attr, or in
     * the add-value of a modify-attr. The last one wins.
     */
    private static String commandValue(Element event) {
        String command = null;
        // This finds value elements at any depth, so each one is checked through its parent.
        NodeList values = event.getElementsByTagName("value");
        for (int i = 0; i < values.getLength(); i++) {
            Element parent = (Element) values.item(i).getParentNode();
            // For a value inside add-value the attribute element is the grandparent, and otherwise
            // it is the parent. A value under remove-value resolves to remove-value, so it is
            // skipped.
            Element attr = "add-value".equals(parent.getNodeName()) ? (Element) parent.getParentNode() : parent;
            if (("add-attr".equals(attr.getNodeName()) || "modify-attr".equals(attr.getNodeName()))
                && ATTR_COMMAND.equals(attr.getAttribute("attr-name"))) {
                String value = values.item(i).getTextContent().trim();
                // Blank values are ignored: add-value values "ls" and " " still give "ls".
                if (value.length() > 0)
                    command = value;
            }
        }
        return command;
    }

    private static String text(Element parent, String name) {
        NodeList found = parent.getElementsByTagName(name);
        // Only the first matching descendant is read.
        String value = (found.getLength() == 0) ? "" : found.item(0).getTextContent().trim();
        return (value.length() == 0) ? null : value;
    }
}
