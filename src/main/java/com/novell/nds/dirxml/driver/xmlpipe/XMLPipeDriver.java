/*
 * Implements the driver shim that the engine calls to start, query and stop the driver. init
 * parses the init document into the delimiter, field-name, class-name and loopback fields, then
 * creates the subscriber and publisher shims and passes this driver to each. trace is set only by
 * parseDriverOptions and the shims only by init, so init must run before getSubscriptionShim,
 * getPublicationShim or shutdown. getSchema parses the options again and describes one flat class
 * whose attributes are the field names. Every status and schema reply is built under
 * createNDSDocument, and both shims report to loopbackCheck, which compares their directories once
 * both have called it.
 */
package com.novell.nds.dirxml.driver.xmlpipe;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xsl.util.Util;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/** standard driver class */
public class XMLPipeDriver implements DriverShim 
{
	
	/**
	 * Both shims are created in init; loopbackCheck reads their directory and extension fields.
	 */
	XMLPipeSubscriber subscriptionShim = null;
	XMLPipePublisher publicationShim = null;
	String driverInstanceIdentifier = "XMLPipeDriver";
	Trace trace = null;
	/**
	 * Replaced by the first character of the field-delimiter option when that option is non-empty.
	 */
	char delimiter = ',';
	/**
	 * Set from the field-names option; it stays null when the option is absent or empty, and then
	 * getSchema reports an error.
	 */
	String[] fieldnames = null;
	String objectclassname = null;
	/**
	 * Set true when allow-loopback starts with y or t in any case, such as "Yes" or "true";
	 * loopbackCheck then always returns false.
	 */
	boolean allowLoopback = false; // normally we don't
	
	public XMLPipeDriver()
	{
		// no initialization done in constructor
	}
	
	/** standard driver init method 
	  * @param initParameters XmlDocument containing configuration/initialization data
	  * @return XmlDocument result
      */
	public XmlDocument init(XmlDocument initParameters)
	{
		// Options are parsed first, so the shims are created after the fields already hold their
		// configured values.
		parseDriverOptions(initParameters);
		subscriptionShim = new XMLPipeSubscriber(this);
		publicationShim = new XMLPipePublisher(this);
		return new XmlDocument(createStatusDocument("success", null)); 
	}
	
	private void parseDriverOptions(XmlDocument initParameters)
	{
		// parse the initParameters, if any
		Document doc = initParameters.getDocument();
		if (doc != null)
		{
			Element initParams = (Element)doc.getElementsByTagName("init-params").item(0);
			if (initParams != null)
			{
				String srcDN = initParams.getAttribute("src-dn");
				// The identifier is the text after the last backslash, so a DN ending in
				// \Drivers\Pipe gives Pipe. With no backslash, lastIndexOf gives -1 and the whole
				// DN is used.
				int lastBSlash = srcDN.lastIndexOf('\\');
				String identifier = srcDN.substring(lastBSlash+1);
				if (identifier.length() != 0)
					driverInstanceIdentifier = "XMLPipeDriver" + "(" + identifier + ")";
				// trace is created here so that its name includes the identifier.
				trace = new Trace(driverInstanceIdentifier);
			}
			
			Element driverOptions = (Element)doc.getElementsByTagName("driver-options").item(0);
			if (driverOptions != null)
			{
				// trace may already exist from the init-params branch.
				if (trace == null)
					trace = new Trace(driverInstanceIdentifier);

				Element param = (Element)driverOptions.getElementsByTagName("field-delimiter").item(0);
				if (param != null)
				{
					String delimiterString = Util.getXSLStringValue(param);
					if (delimiterString.length() > 0)
					{
						delimiter = delimiterString.charAt(0);
					}
				}	
				// This is traced even when the option is missing, so it shows the default comma.
				trace.trace("field delimiter = " + delimiter);
	
				param = (Element)driverOptions.getElementsByTagName("field-names").item(0);
				if (param != null)	// required	
				{
					String fieldnamesString = Util.getXSLStringValue(param);
					if (fieldnamesString.length() != 0)
					{
						// Names are split on commas, not on the configured delimiter, and each one
						// is trimmed, so "cn, sn ,mail" gives cn, sn and mail. StringTokenizer
						// skips empty tokens, so "a,,b" gives two names and countTokens matches
						// the array size.
						StringTokenizer tokenizer = new StringTokenizer(fieldnamesString, ",");
						fieldnames = new String[tokenizer.countTokens()];
						int i = 0;
						while (tokenizer.hasMoreTokens())
						{
							fieldnames[i++] = tokenizer.nextToken().trim();
							trace.trace("fieldname = " + fieldnames[i-1]);
						}
					}
				}
				param = (Element)driverOptions.getElementsByTagName("object-class-name").item(0);
				if (param != null)
				{
					objectclassname = Util.getXSLStringValue(param);
				}
				param = (Element)driverOptions.getElementsByTagName("allow-loopback").item(0);
				if (param != null)
				{
					String paramStr = Util.getXSLStringValue(param);
					if (paramStr.toLowerCase().startsWith("y") || paramStr.toLowerCase().startsWith("t"))
						allowLoopback = true;
				}
			}
		}	
		// This makes sure trace exists even when the document has neither section.
		if (trace == null)
            trace = new Trace(driverInstanceIdentifier);
				
	}
	
	/** standard driver shutdown method 
	  * @param shutDownInfo XmlDocument containing details on the shutdown
	  * @return XmlDocument result
	  */
	public XmlDocument shutdown(XmlDocument shutDownInfo)
	{
  		trace.trace("Driver." + "shutdown");
		// The subscriber is shut down before the publisher is told to stop.
		subscriptionShim.shutdown();
		publicationShim.stop(); // tell it to die
		return new XmlDocument(createStatusDocument("success", null)); 
	}
	
	/** standard driver method 
	  * @return Subscription shim object.
	  */
	public SubscriptionShim getSubscriptionShim()
	{
  		trace.trace("DriverShim." + "getSubscriptionShim");
		return subscriptionShim;
	}
	
	/** standard driver method 
	  * @return publication shim object.
	  */
	public PublicationShim getPublicationShim()
	{
  		trace.trace("DriverShim." + "getPublicationShim");
		return publicationShim;
	}


	/** standard driver method 
	  * @param initParameters the current configuration information.
	  * @return Schema for the shim. 
	  */
	public XmlDocument getSchema(XmlDocument initParameters)
	{
  		Element output = createNDSDocument("output");
		Document schemaDoc = output.getOwnerDocument();
 		
 		// getSchema can run without init, so the options are parsed here. Any option absent from
 		// these parameters keeps the value set by an earlier parse.
 		parseDriverOptions(initParameters); // digest driver options passed in
 		
 		// A schema needs both field names and a non-empty class name.
 		if (fieldnames != null && objectclassname != null && objectclassname.length() != 0)
 		{
	    	Element schemaDef = schemaDoc.createElement("schema-def");
	    	output.appendChild(schemaDef);
	    	schemaDef.setAttribute("hierarchical", "false");
	    	
	    	Element classDef = schemaDoc.createElement("class-def");
			schemaDef.appendChild(classDef);
			classDef.setAttribute("class-name", objectclassname);
	
			for (int i = 0; i < fieldnames.length; i++)
			{
				Element attrDef = schemaDoc.createElement("attr-def");
				classDef.appendChild(attrDef);
				attrDef.setAttribute("attr-name", fieldnames[i]);
				// Each field name becomes a single-valued attribute of the one class.
				attrDef.setAttribute("multi-valued","false");
			}
				
			Element status = schemaDoc.createElement("status");
			output.appendChild(status);
			status.setAttribute("level", "success");
 		}	
 		else  // schema not properly configured error 
 		{
			Element status = schemaDoc.createElement("status");
			output.appendChild(status);
			status.setAttribute("level", "error");	
 			Text text = schemaDoc.createTextNode("Schema not properly configured");	
 			status.appendChild(text);
 		}

 		return new XmlDocument(schemaDoc);
	}

    /**
     * Message text is added only when it is non-empty; init and shutdown pass null, so their
     * status has no text.
     */
    Document createStatusDocument(String level, String message)
    {
		Element output = createNDSDocument("output");
		Document doc = output.getOwnerDocument();
		Element status = doc.createElement("status");
		output.appendChild(status);
		status.setAttribute("level", level);
		if (message != null && message.length() > 0)
		{
			Text text = doc.createTextNode(message);	
			status.appendChild(text);
		}
		return doc;
    }
    
    /**
     * Callers append to the returned element and reach its document through getOwnerDocument.
     */
    Element createNDSDocument(String io) 
    {
    	Document doc = DocumentFactory.newDocument();
		Element nds = doc.createElement("nds");
		doc.appendChild(nds);
		nds.setAttribute("dtdversion", "1.0");
		nds.setAttribute("ndsversion", "8.5");
 		
 		Element productElement = doc.createElement("product");
		nds.appendChild(productElement);
		productElement.setAttribute("version", "");
		Text text = doc.createTextNode(this.driverInstanceIdentifier);
		productElement.appendChild(text);
		Element ioElement = doc.createElement(io);
		nds.appendChild(ioElement);
		return ioElement; // might want to make this more generic
 	}
    
    /**
     * Each flag is set once its shim calls loopbackCheck and is never cleared.
     */
    private boolean subscriberCheckedIn = false;
    private boolean publisherCheckedIn = false;
    
    // loopback check to validate that a driver is not incorrectly configured such that messages
    // published to the shim are immediately picked up and subscribed by the shim.
    synchronized boolean loopbackCheck(String identifier)
    {
    	if (identifier.equals("subscriber"))
	    		subscriberCheckedIn = true;

    	if (identifier.equals("publisher"))
    			publisherCheckedIn = true;

    	// No comparison is made until both shims have checked in, so the first caller always gets
    	// false.
    	if (!allowLoopback && subscriberCheckedIn && publisherCheckedIn) // check required
    	{
    		// Loopback is reported when the output and poll directories match ignoring case, and
    		// either the extensions match or the publisher polls ".tmp". For example, both in
    		// C:\pipe with ".xml" output and ".xml" polling returns true.
    		if (subscriptionShim.outputDirectoryPath.equalsIgnoreCase(publicationShim.pollDirectoryPath))
    	    {
    	    	if (subscriptionShim.outputExtension.equalsIgnoreCase(publicationShim.pollExt)
    	    			 || ".tmp".equalsIgnoreCase(publicationShim.pollExt))// Misconfiguration, immediate loopback 
    	    		return true;
    	    }
    	    return false;
    	}
    	else
    		return false; // no loopback
    }

}
