/*
 * Answers a job-configuration check request. readWireData parses a language, an optional country
 * and a result timeout from the wire, and performAction then asks JobScheduler.checkJobConfig for
 * the job's results in the matching locale. Each JobResult becomes a result element under a
 * check-config-results root, through a ResultToXML chosen by the result's runtime type; the
 * subclasses add invalid-parameter or insufficient-privileges children. The document is serialized
 * as indented UTF-8 XML and registered through DirXMLVerbs.registerResult. The reply carries only
 * the returned handle and the byte length. The parsed language, country and timeout are instance
 * fields that readWireData fills and performAction reads.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;
import com.novell.nds.dirxml.job.CheckParamResult;
import com.novell.nds.dirxml.job.CheckPrivilegesResult;
import com.novell.nds.dirxml.job.DirectoryObject;
import com.novell.nds.dirxml.job.JobResult;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The sub-verb handler for CheckJobConfig.
 */
	

class CheckJobConfig extends JobObjectVerb {

    /**
     * These tags are used to create an XML stream for the result of
     * check config. This XML stream has the following structure:
     * <p>
     * <code>
     * <pre>
     * &lt;check-config-results&gt;
     *   &lt;result level="{success|warning|error|aborted}" code="number"&gt;
     *     &lt;message>xxx&lt;/message&gt;
     *     &lt;object-dn dn-type="slash"&gt;xxx&lt;/object-dn&gt;
     *     &lt;invalid-parameter name="xxx"&gt;xxx&lt;/invalid-parameter&gt;
     *     &lt;insufficient-privileges attr-name="xxx"&gt;
     *       &lt;trustee-dn dn-type="slash"&gt;xxx&lt;/trustee-dn&gt;
     *       &lt;privilege name="xxx" value="number"/&gt;
     *     &lt;/insufficient-privileges&gt;
     *   &lt;/result&gt;
     * &lt;/check-config-results&gt;
     * </pre>
     * </code>
     */

    private final static String TAG_CHECK_CONFIG_RESULTS = "check-config-results";
    private final static String TAG_RESULT = "result";
    private final static String TAG_MESSAGE = "message";
    private final static String TAG_OBJECT_DN = "object-dn";
    private final static String TAG_INSUFFICIENT_PRIVILEGES = "insufficient-privileges";
    private final static String TAG_TRUSTEE_DN = "trustee-dn";
    private final static String TAG_PRIVILEGE = "privilege";
    private final static String TAG_INVALID_PARAMETER = "invalid-parameter";

    /**
     * Attribute names and values for the XML above. The VAL_ rights names feed the ENTRY_RIGHTS
     * and ATTR_RIGHTS tables, and the VAL_ DN names are returned by dnTypeToName.
     */
    private final static String ATTR_LEVEL = "level";
    private final static String ATTR_CODE = "code";
    private final static String ATTR_DN_TYPE = "dn-type";
    private final static String ATTR_ATTR_NAME = "attr-name";
    private final static String ATTR_NAME = "name";
    private final static String ATTR_VALUE = "value";
    private final static String VAL_SUCCESS = "success";
    private final static String VAL_WARNING = "warning";
    private final static String VAL_ERROR = "error";
    private final static String VAL_ABORTED = "aborted";
    private final static String VAL_COMPARE = "compare";
    private final static String VAL_READ = "read";
    private final static String VAL_WRITE = "write";
    private final static String VAL_SELF = "self";
    private final static String VAL_SUPERVISOR = "supervisor";
    private final static String VAL_INHERIT = "inherit";
    private final static String VAL_BROWSE = "browse";
    private final static String VAL_ADD = "add";
    private final static String VAL_DELETE = "delete";
    private final static String VAL_RENAME = "rename";
    private final static String VAL_SLASH = "slash";
    private final static String VAL_QUALIFIED_SLASH = "qualified-slash";
    private final static String VAL_DOT = "dot";
    private final static String VAL_QUALIFIED_DOT = "qualified-dot";

    /**
     * Holds the two-character code read by readWireData, or null when the request carries none. A
     * null language makes performAction fall back to en_US.
     */
    private String language = null;
    private String country = null;
    /**
     * The lifetime passed to registerResult. After readWireData succeeds it lies between 1 and
     * MAX_TIMEOUT, because a request of 0 is replaced by DEFAULT_TIMEOUT.
     */
    private int timeoutPeriod;

    
    /**
     * Default timeout is 1.  Max timeout is 10.
     */
    private final static int DEFAULT_TIMEOUT = 1;
    private final static int MAX_TIMEOUT = 10;


    /**
     * Private, so handlers are created through the nested Factory. The arguments go unchanged to
     * JobObjectVerb.
     */
    private CheckJobConfig() {
        super("DSVR_CHECK_JOB_CONFIG",
              "DirXML-AccessConfigure",
              2, 
              -1);
    }
    
    /**
     * Parses the request body in a fixed order: alignment, language size and characters, country
     * size and characters, then the timeout. Any violation ends the parse with ERR_INVALID_REQUEST
     * before later fields are read.
     */
    protected void readWireData(PositionInputStream is) throws DSErr {
        try {
            // read lang value
            DSWire.WGetAlign32(is);
            // Only 0 bytes (no language) or 4 bytes (two 16-bit characters) are accepted. For
            // example, a size of 6 is rejected.
            int langSize = DSWire.WGetInt32(is);
            if ((langSize != 0) && (langSize != 4))  {
                    throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }
            if (langSize == 4)  {
                char[] langChars = new char[2];
                langChars[0] = DSWire.WGetInt16(is);
                langChars[1] = DSWire.WGetInt16(is);
                language = new String(langChars);
                language.toUpperCase();
            }
        
            // Read country code
            int countrySize = DSWire.WGetInt32(is);
            // A country is accepted only together with a language. A nonzero country size that
            // follows a zero language size fails here.
            if (((countrySize != 0) && (langSize != 4)) ||
                ((countrySize != 0) && (language == null))) {
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }
            // The country characters are read only when the size is exactly 4.
            if (countrySize == 4)  {
                char[] countryChars = new char[2];
                countryChars[0] = DSWire.WGetInt16(is);
                countryChars[1] = DSWire.WGetInt16(is);
                country = new String(countryChars);
                country.toUpperCase();
            }

            // The timeout must lie in 0..MAX_TIMEOUT. A value of 11 or -1 is logged with the
            // sub-verb name and rejected, while 0 means the default, so a request of 0 registers
            // the result for 1.
            timeoutPeriod = DSWire.WGetInt32(is);
            if ((timeoutPeriod < 0) || (timeoutPeriod > MAX_TIMEOUT)) {
                StatusLog.logError(Errors.E_SUBVERB_TIMEOUT_PERIOD,
                    new Integer(timeoutPeriod),getSubVerbName());
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            } else if (timeoutPeriod == 0) {
                timeoutPeriod = DEFAULT_TIMEOUT;
            }
        } catch (IOException ioe) {
            // Stream failures are reported as DSErr -255 with the IOException attached as the
            // cause.
            throw new DSErr(-255, ioe);
        }
        
        return;
    }

    /**
     * Runs the check and builds the eight-byte reply: a 32-bit result handle followed by the
     * 32-bit length of the registered XML document.
     */
    protected byte[] performAction() 
        throws DSErr, JobConfigException {
      
        // Only request version 0 is accepted; any higher version is refused before the check runs.
        if (this.version > 0)
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);

        // Get locale for language.
        Locale msgLocale; 
        // The message locale is built from language plus country, from language alone, or is en_US
        // when no language was sent.
        if (language != null)  {
            if (country != null) {
                msgLocale = new Locale(language,country);
            } else {
                msgLocale =  new Locale(language);
            }
        } else {
            msgLocale = new Locale("en","US"); // use this as default
        }
        

        // call the checkJobConfig and get result.
        int resultHandle = 0;
        int resultlength = 0;

        // Runs the checks for the job identified by entryID, with messages produced for msgLocale.
        // The array may be null or empty; constructResultDoc handles both.
        JobResult[] result = 
            JobScheduler.checkJobConfig(this.entryID,msgLocale);

        Document resultDoc = constructResultDoc(result);
        // BuildXML from the Result.
        try{

            // resultHandle and resultlength stay 0 unless a document was serialized and
            // registered.
            if (resultDoc != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DOMWriter domWriter = 
                    new DOMWriter(resultDoc,baos,"UTF-8");
                // The output includes an XML declaration and is indented, and all bytes are taken
                // from the buffer only after write and flush.
                domWriter.setWriteDeclaration(true);
                domWriter.setIndent(true);
                domWriter.write();
                domWriter.flush();
                baos.close();
                byte[] documentBytes = baos.toByteArray();

                // Stores the bytes under a handle tied to this job entry and the parsed timeout.
                // The caller receives the handle and the size, not the XML itself.
                resultHandle = 
                    DirXMLVerbs.registerResult(documentBytes,this.timeoutPeriod,
                                               this.entryID,2L);
                resultlength = documentBytes.length;
            }

            // Both values are written as 32-bit integers through DSWire, so the reply is 8 bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
            DSWire.WPutInt32(baos, resultHandle);
            DSWire.WPutInt32(baos, resultlength);
            baos.close();
            return baos.toByteArray();
        } catch (IOException ioe) {
            // Serialization IOExceptions become DSErr -255, without the cause attached.
            throw new DSErr(-255);
        }
    }

    /**
     * Returns a document with a check-config-results root on every call. A null or empty array
     * gives a bare root; otherwise there is one result element per JobResult, in array order.
     */
    private Document constructResultDoc(JobResult[] result) {

        Document doc = DocumentFactory.newDocument();
        Element checkConfigResult = doc.createElementNS(null,TAG_CHECK_CONFIG_RESULTS);
        doc.appendChild(checkConfigResult);        

        
        if ((result != null) &&
            (result.length > 0)) {
            for (int i=0; i<result.length; i++) {
                ResultToXML resultToXML = 
                    constructResultToXML(result[i]);
                // Each converter appends its own element to the root, so nothing is added here.
                resultToXML.toXML(checkConfigResult);
            }
        }
        return doc;
    }

    // Map the DN flags of the request to the DN type passed to DirectoryObject.getDN()
    private static int dnFlagsToDnType(int dnFlags) {
        // Bit 2 selects the slash forms and bit 1 the unqualified form. Flags 3 give 1 (slash), 2
        // give 2 (qualified-slash), 1 gives 3 (dot) and 0 gives 4 (qualified-dot); higher bits are
        // ignored.
        if ((dnFlags & 2) == 0) {
            if ((dnFlags & 1) != 0) {
                return 3;
            }
            return 4;
        }
        if ((dnFlags & 1) != 0) {
            return 1;
        }
        return 2;
    }

    // Name of a DN type as written to the dn-type attribute
    private static String dnTypeToName(int dnType) {
        // Any type other than 2, 3 or 4, including 1, is named slash, which keeps the names in
        // line with dnFlagsToDnType's four results.
        switch (dnType) {
            case 2:
                return VAL_QUALIFIED_SLASH;
            case 3:
                return VAL_DOT;
            case 4:
                return VAL_QUALIFIED_DOT;
            default:
                return VAL_SLASH;
        }
    }

    /**
     * Each newHandler call returns a new CheckJobConfig, so parsed fields are never carried from
     * one handler to the next.
     */
    static class Factory implements SubVerbHandlerFactory {

        public SubVerbHandler newHandler() {
            return new CheckJobConfig();
        }
    }
    

    // Construct the ResultToXML object and convert it xml DOM object
    ResultToXML constructResultToXML(JobResult result) {
        // The subclass checks come before the general case. A result of neither type gets only the
        // common result element: level, code, message and object DN.
        if (result instanceof CheckPrivilegesResult) {
            return new PrivilegesResultToXML((CheckPrivilegesResult)result);
        } else if (result instanceof CheckParamResult) {
            return new ParamResultToXML((CheckParamResult)result);
        } else {
            return new ResultToXML(result);
        }
    }
    
    // Class to convert JobResult to XML DOM result
    class ResultToXML {
        
        /**
         * The result written by toXML. The subclasses also keep a typed reference to the same
         * object.
         */
        JobResult  result;
        
        ResultToXML(JobResult result) {            
            this.result = result;
        }
        
        /**
         * Appends a result element to parent first and then fills it, returning the element so
         * subclasses can add their own children. The level text comes from LEVEL_STRINGS indexed
         * by getLevel().
         */
        Element toXML(Element parent) {
            Document document = parent.getOwnerDocument();
            Element resultElement;
            resultElement = document.createElementNS(null,TAG_RESULT);
            parent.appendChild(resultElement);
            
            try {
                // Out-of-range levels fall back to error. A level of 4 or -1 throws inside the
                // array lookup, and index 2 is used instead.
                resultElement.setAttributeNS(null,ATTR_LEVEL,LEVEL_STRINGS[result.getLevel()]);
            } catch (ArrayIndexOutOfBoundsException aiobe) {
                resultElement.setAttributeNS(null,ATTR_LEVEL,LEVEL_STRINGS[2]);            
            }
            
            // A code of 0 is left out of the XML rather than written as "0".
            if (result.getCode() != 0) {
                resultElement.setAttributeNS(null,
                                           ATTR_CODE,
                                           Integer.toString(result.getCode()));
            }
            
            if (result.getMessage() != null) {
                Element message;
                message = document.createElementNS(null,TAG_MESSAGE);
                resultElement.appendChild(message);
                message.appendChild(document.createTextNode(result.getMessage()));
            }                                                            
            
            // The object DN is written only when the result names an object.
            if (result.getObject() != null) {
                resultElement.appendChild(
                    createDnElement(document,
                                    TAG_OBJECT_DN,
                                    result.getObject()));
            }
            
            return resultElement;
        }

        /**
         * Fetches the DN in the form chosen by the request's dnFlags and labels it with the name
         * of that same type. As a result, the text and the dn-type attribute match.
         */
        Element createDnElement(Document document,
                                String tagName,
                                DirectoryObject object) {
            int dnType = dnFlagsToDnType(dnFlags);
            String typeName = dnTypeToName(dnType);
            String dn = object.getDN(dnType);
            Element objectDnElement = document.createElementNS(null,tagName);
            objectDnElement.setAttributeNS(null,ATTR_DN_TYPE,typeName);
            objectDnElement.appendChild(document.createTextNode(dn));
            
            return objectDnElement;
        }
    };
    
    // convert the ParamResult to XML DOM result.
    class ParamResultToXML extends ResultToXML{

        CheckParamResult cpResult;

        ParamResultToXML(CheckParamResult cpResult) {
            super(cpResult);
            this.cpResult = cpResult;
        }
        
        /**
         * Adds one invalid-parameter child after the common content. The name attribute and the
         * text are each written only when present, so the element can be empty.
         */
        Element toXML(Element parent) {
            
            Element resultElement = super.toXML(parent);
            
            // super.toXML returns the element it created on every call, so this branch runs for
            // every parameter result.
            if (resultElement != null) {
                Document document = resultElement.getOwnerDocument();    
                Element ipElement = 
                    document.createElementNS(null,TAG_INVALID_PARAMETER);
                resultElement.appendChild(ipElement);

                if (cpResult.getParamName() != null) {
                    ipElement.setAttributeNS(null,
                                             ATTR_NAME, 
                                             cpResult.getParamName());
                }

                if (cpResult.getParamValue() != null) {
                    ipElement.appendChild(
                        document.createTextNode(cpResult.getParamValue()));
                }
                
            }
            return resultElement;
        }

        
    };
    
    // Convert the CheckPrivilegesResult to XML DOM
    class PrivilegesResultToXML extends ResultToXML {

        CheckPrivilegesResult cpResult;

        PrivilegesResultToXML(CheckPrivilegesResult cpResult) {
            super(cpResult);
            this.cpResult = cpResult;
        }
        
        /**
         * Adds an insufficient-privileges child holding the attribute name, the trustee DN when
         * known, and one privilege element per needed right that the chosen table names.
         */
        Element toXML(Element parent) {
            
            Element resultElement = super.toXML(parent);
            
            if (resultElement != null) {
                Document document = resultElement.getOwnerDocument();    
                Element ipElement = 
                    document.createElementNS(null,TAG_INSUFFICIENT_PRIVILEGES);
                resultElement.appendChild(ipElement);

                String attrName = cpResult.getAttributeName();
                // A null attribute name is written as an empty attr-name. The attribute is
                // therefore present on every element, and the equals test below never sees null.
                if (attrName == null) {
                    attrName = "";
                }
                ipElement.setAttributeNS(null,
                                         ATTR_ATTR_NAME,
                                         attrName);

                if (cpResult.getTrusteeObject() != null) {
                    ipElement.appendChild(
                        createDnElement(document,
                                        TAG_TRUSTEE_DN,
                                        cpResult.getTrusteeObject()));
                }

                // A value of 0 produces no privilege children. "[Entry Rights]" selects
                // ENTRY_RIGHTS, and any other attribute name selects ATTR_RIGHTS.
                int privileges = cpResult.getNeededPrivileges();
                if (privileges != 0) {
                    BitToName[] table = 
                        ((attrName.equals("[Entry Rights]")) ?
                         ENTRY_RIGHTS :
                         ATTR_RIGHTS);
                    // Walks the table in order and emits each set bit that the table lists. For
                    // example, 6 on an attribute gives read (2) then write (4); bits missing from
                    // the table, such as 16 for attributes, produce nothing.
                    for (int i=0; i<table.length; i++) {
                        if ((table[i].mask & privileges) != 0) {
                            Element privilegeElement =
                                document.createElementNS(null,TAG_PRIVILEGE);
                            ipElement.appendChild(privilegeElement);
                            privilegeElement.setAttributeNS(null,
                                                            ATTR_NAME,
                                                            table[i].name);
                            privilegeElement.setAttributeNS(null,
                                                            ATTR_VALUE,
                                                            Integer.toString(table[i].mask));
                        }
                    }
                }

            }
            
            return resultElement;
        }        
    }

    
    /**
     * Indexed by JobResult.getLevel(): 0 success, 1 warning, 2 error, 3 aborted.
     */
    static String[] LEVEL_STRINGS = { VAL_SUCCESS,
                                      VAL_WARNING,
                                      VAL_ERROR,
                                      VAL_ABORTED };
    /**
     * Pairs one rights bit with its name; the name goes to the privilege element's name attribute
     * and the mask to its value attribute.
     */
    static class BitToName {
        int mask;
        String name;
        BitToName(int mask, String name) {
            this.mask = mask;
            this.name = name;
        }
    }
    
    /**
     * The order of this table sets the order of the privilege elements. Here supervisor is 16,
     * while in ATTR_RIGHTS it is 32.
     */
    static final BitToName[] ENTRY_RIGHTS = 
      { new BitToName(1,VAL_BROWSE),
        new BitToName(2,VAL_ADD),
        new BitToName(4,VAL_DELETE),
        new BitToName(8,VAL_RENAME),
        new BitToName(16,VAL_SUPERVISOR),
        new BitToName(64,VAL_INHERIT) };
      
    /**
     * Attribute rights have no 16 entry, so a needed-privileges value of 16 on an attribute yields
     * no privilege element.
     */
    static final BitToName[] ATTR_RIGHTS = 
      { new BitToName(1,VAL_COMPARE),
        new BitToName(2,VAL_READ),
        new BitToName(4,VAL_WRITE),
        new BitToName(8,VAL_SELF),
        new BitToName(32,VAL_SUPERVISOR),
        new BitToName(64,VAL_INHERIT) };
      
};
