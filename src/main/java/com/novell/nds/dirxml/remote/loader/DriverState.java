package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DriverState
{
	public DriverState(String driverDn, Trace tracer)
	{
		this.tracer = tracer;
		// Letters and digits are kept, a backslash becomes '_', and anything else becomes 'u' plus
		// its hex code with no fixed width. For example, "a.b" gives "au2eb", and "a_b" gives
		// "au5fb", so an underscore in the output always comes from a backslash.
		StringBuffer mungedDn = new StringBuffer(driverDn.length() * 2);

		// One by one, retain or munge the characters of the dn
		int max = driverDn.length();
		for (int i = 0; i < max; i++)
		{
			char c = driverDn.charAt(i);
			if (c == '\\')
			{
				// Turn a backslash into an underscore
				mungedDn.append('_');
			}
			else if (
				// If not [0-9] and not [A-Z] and not [a-z], then
				// munge the character into the form "u####"
				!(c >= '0' && c <= '9') &&
				!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')))
			{
				String hex = Integer.toHexString(c);
				mungedDn.append('u');
				mungedDn.append(hex);
			}
			else
			{
				// Keep letters and digits as they are
				mungedDn.append(c);
			}
		}

		// Generate a suitable filename and try to open it
		filename = System.getProperty("user.dir") +
			File.separator + "state_" + mungedDn + ".xml";
		// A missing, unreadable or unparsable file leaves stateDocument null. ensureStateDocument
		// later creates an empty one, and writeState uses the same filename to create the file.
		FileInputStream is = null;
		try {
			is = new FileInputStream(filename);
			XMLParser parser = XMLParserFactory.newParser();
			Document doc = parser.parse(is);
			if (!parser.anyErrors())
			{
				stateDocument = DocumentFactory.newDocument();
				// Only the first element child of the file's document is kept. Comments and
				// processing instructions at the top level are dropped.
				for (Node child = doc.getFirstChild();
					child != null;
					child = child.getNextSibling())
				{
					if (child.getNodeType() == Node.ELEMENT_NODE)
					{
						stateDocument.appendChild(
							XdsUtil.cloneSubtree(stateDocument, child));
						DOMUtil.addNamespaceDecls(stateDocument.getLastChild());
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			// Do nothing. If we can't read the file, we'll stick with null.
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}
	}

	/** Sets the state of the driver by extracting the state information
	 * from the passed XmlDocument and saving it in the reference copy of
	 * the various states (driver, publisher, subscriber) which
	 * reside in the stateDocument field.
	 * @param srcDoc The document containing state information that is to
	 * be set.
	 */
	public void setState(XmlDocument srcDoc)
	{
		// A null document is ignored, leaving the stored state and the dirty flag untouched.
		if(srcDoc  != null)
			setState(srcDoc.getDocumentNS());
	}

	/** Sets the state of the driver by extracting the state information
	 * from the passed document and saving it in the reference copy of
	 * the various states (driver, publisher, subscriber) which
	 * reside in the stateDocument field.
	 * @param doc The document containing state information that is to
	 * be set.
	 */
	public void setState(Document doc)
	{
		if (doc == null)
			return;

		// Every init-params element in the source is scanned. Two state elements with the same
		// name both get stored, and the later one replaces the earlier.
		NodeList list = doc.getElementsByTagNameNS(null, "init-params");
		Element initParams;
		int i = 0;
		// item() returns null past the end of the list, which ends the loop.
		while ((initParams = (Element)list.item(i++)) != null)
		{
			for(Node child = initParams.getFirstChild();
				child != null;
				child = child.getNextSibling())
			{
				if(child.getNodeType() == Node.ELEMENT_NODE)
				{
					String nodeName = child.getNodeName();
					if(nodeName.equals("driver-state") ||
					nodeName.equals("subscriber-state") ||
					nodeName.equals("publisher-state"))
					{
						// The lock is taken once per state element, so another thread can read the
						// stored state between two of them.
						synchronized (gate)
						{
							ensureStateDocument();

							// Make a pointer to the state document
							Element stateRoot = (Element)stateDocument.
								getElementsByTagNameNS(null, "init-params").
								item(0);
							// A file loaded without any init-params element gives no root to store
							// into. In that case the state is silently dropped and dirty stays
							// false.
							if (stateRoot != null)
							{
								// Find the old state
								Element existingState = (Element)stateRoot.
									getElementsByTagNameNS(null, nodeName).item(0);

								// Clone the new state
								Element newState = (Element)
									XdsUtil.cloneSubtree(stateDocument, child);

								// Remove the old state from the state document
								if (existingState != null)
								{
									stateRoot.removeChild(existingState);
								}

								// Append the new state to the on-file state document
								stateRoot.appendChild(newState);
								// The new state is cloned into stateDocument's own document and
								// replaces any old element of the same name. It is marked dirty so
								// the next writeState persists it.
								DOMUtil.addNamespaceDecls(newState);

								// Mark the state document dirty
								dirty = true;
							}
						}
					}
				}
			}
		}
	}

	/** Gets the driver state information from the reference copy.
	 * @param destDoc The destination document which is to be filled
	 * with state information.
	 */
	public void getState(XmlDocument destDoc)
	{
		if(destDoc != null)
			getState(destDoc.getDocumentNS());
	}

	/** Gets the driver state information from the reference copy.
	 * @param doc The destination document which is to be filled
	 * with state information.
	 */
	public void getState(Document doc)
	{
		if (doc == null)
			return;

		// Find and remember the destination init-params element
		Element destInitParams = (Element)
			doc.getElementsByTagNameNS(null, "init-params").item(0);
		// Only the first init-params element of the destination is filled. Without one, the
		// document is left unchanged.
		if (destInitParams == null)
			return;

		// Probably only one child for each of the state types, but we search
		// the whole list to be generous.
		for (Node child = destInitParams.getFirstChild();
			child != null;
			child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				String nodeName = child.getNodeName();

				// If, as expected, we have a state element
				if (nodeName.equals("driver-state") ||
					nodeName.equals("subscriber-state") ||
					nodeName.equals("publisher-state"))
				{
					synchronized (gate)
					{
						ensureStateDocument();

						// Find our corresponding state (skip if none found)
						Element ourState = (Element)
							stateDocument.getElementsByTagNameNS
							(null, nodeName).item(0);
						// A state type that was never stored is left as the caller sent it.
						if (ourState == null)
							continue;

						// Clone ours and replace theirs in the destination doc
						Node clonedState = XdsUtil.cloneSubtree(doc, ourState);
						// After replaceChild the old child is detached, so its getNextSibling
						// would return null and end the loop early. Iteration therefore continues
						// from the clone.
						destInitParams.replaceChild(clonedState, child);
						DOMUtil.addNamespaceDecls(clonedState);

						// Set the child variable in case there are more
						// to process (never really expected, but we are
						// keeping our bases covered)
						child = clonedState;
					}
				}
			}
		}
	}

	/** Sets the state elements of the passed document from data found in
	 * an internal data structure.
	 *
	 * @param doc The document which is to get state elements.
	 * @param elementType The xml element  type for which state info is sought.
	 */
	public void setStartUpState(Document doc, String elementType)
	{
		// This only adds state to a document with an input element holding init-params. A state
		// element already present in the document is never overwritten.
		if (doc == null)
			return;

		NodeList inputNode = doc.getElementsByTagNameNS(null, "input");
		Element putElement = null;
		if (inputNode.getLength() > 0)//the policies wont have input element
			putElement = (Element)inputNode.item(0);
		if (putElement == null)
			return; // The document doesn't need state information

		// Get the init-parms of the input element
		Element initParams = null;
		NodeList initParamsList =
			putElement.getElementsByTagNameNS(null, "init-params");
		if (initParamsList.getLength() > 0) //the policies wont have init_params
			initParams = (Element)initParamsList.item(0);
		if (initParams == null)
			return;

		synchronized (gate)
		{
			ensureStateDocument();
			// Process the three types of state elements (driver, subscriber,
			// publisher)
			for (int i = 0; i < STATE_ELEMENTS.length; i++)
			{
				// Look for an existing state element in the original document
				Element stateElement = (Element)
					initParams.getElementsByTagNameNS
					(null, STATE_ELEMENTS[i]).item(0);

				if (stateElement == null)
				{
					stateElement = (Element)stateDocument.
						getElementsByTagNameNS(null, STATE_ELEMENTS[i]).item(0);
					if (stateElement != null)
					{
						/* Only send the state information matching the element type */
						if (STATE_ELEMENTS[i].equalsIgnoreCase(elementType)){
							initParams.appendChild(XdsUtil.
							cloneSubtree(doc, stateElement));
							DOMUtil.addNamespaceDecls(initParams.getLastChild());
						}
					} // There isn't one in the original document either
				} // Leave the state information in the original document alone
			} // Same treatment for all supported state element types in document
		}
	}

	/** Sets the state information found in an internal data structure in
	 * the passed document.
	 *
	 * @param doc The document which is to be filled with state information.
	 */
	public void addState(Document doc)
	{
		if (doc == null)
			return;

		// An output element takes precedence over input, and a document with neither gets nothing.
		Element putElement =
			(Element)doc.getElementsByTagNameNS(null, "output").item(0);
		if (putElement == null)
		{
			putElement =
				(Element)doc.getElementsByTagNameNS(null, "input").item(0);
			if (putElement == null)
				return; // The document doesn't need state information
		}

		// Get the init-parms or make and append them if necessary
		Element initParams = (Element)
			putElement.getElementsByTagNameNS(null, "init-params").item(0);
		// A freshly created init-params has no state to remove, so the removal loop is skipped.
		if (initParams == null)
		{
			initParams = doc.createElementNS(null, "init-params");
			putElement.appendChild(initParams);
		}
		else
		{
			// Process the three types of state elements (driver, subscriber,
			// publisher)
			for (int i = 0; i < STATE_ELEMENTS.length; i++)
			{
				// Look for an existing state element in the original document
				Element stateElement = (Element)
					initParams.getElementsByTagNameNS
					(null, STATE_ELEMENTS[i]).item(0);

				// Replace any such with the one in our internal data structure
				if (stateElement != null)
					initParams.removeChild(stateElement);
			}
		}

		// Make sure the current event is a write-state
		initParams.setAttributeNS(null, "event-id", "write-state");

		// Get the state information from the data structure and put it in
		// the document
		synchronized (gate)
		{
			ensureStateDocument();
			// Stored states are appended in STATE_ELEMENTS order (driver, subscriber, publisher),
			// after any other children of init-params.
			for (int i = 0; i < STATE_ELEMENTS.length; i++)
			{
				Element stateElement = (Element)
					stateDocument.getElementsByTagNameNS
					(null, STATE_ELEMENTS[i]).item(0);
				if (stateElement !=  null)
				{
					initParams.appendChild(XdsUtil.
						cloneSubtree(doc, stateElement));
					DOMUtil.addNamespaceDecls(initParams.getLastChild());
				}
			}
		}
	}

	/** Writes state information to a file so that it can be retrieved on
	 * later loads of the driver.
	 */
	public void writeState()
	{
		synchronized (gate)
		{
			// Nothing is written until setState has marked a change. dirty is cleared only after a
			// successful write, so a failed write is tried again on the next call.
			if (dirty && stateDocument != null)
			{
				// Trace out the state document for debugging purposes
				tracer.trace("Writing driver state to file");
				// The whole state document is dumped only at trace level TRACE_STATE_XML (9) or
				// higher.
				if (tracer.getTraceLevel() >= TRACE_STATE_XML)
				{
					tracer.trace("State document:");
					tracer.trace(stateDocument);
				}

				// Write the document to a file
				FileOutputStream os = null;
				try
				{
					// The file is opened while holding the lock, so setState and getState wait for
					// the write to finish.
					os = new FileOutputStream(filename);
					DOMWriter writer =
						new DOMWriter(stateDocument, os, "UTF-8");
					writer.write();
					dirty = false;
				}
				catch(FileNotFoundException e)
				{
					StatusLog.log(StatusLog.STATUS_LEVEL_ERROR,
						"Can't open driver state file: " + e.toString());
				}
				catch(IOException e)
				{
					StatusLog.log(StatusLog.STATUS_LEVEL_ERROR,
						"Exception in DriverState.writeState(): " +
						e.toString());
				}
				finally
				{
					if (os != null)
					{
						try
						{
							os.close();
						}
						catch (IOException e)
						{
							// ignore
						}
					}
				}
			}
		}
	}

	//
	// ---- Private methods and protected fields aka Implementation ----
	//

	/**
	* Makes sure the state document is not null.
	* Assumes gate has been locked by the caller.
	*/
	protected void ensureStateDocument()
	{
		// The caller must hold gate. The new document's only element is an empty init-params,
		// which gives setState a root to store into.
		if(stateDocument == null)
		{
			stateDocument = DocumentFactory.newDocument();
			stateDocument.appendChild(stateDocument.
				createElementNS(null, "init-params"));
		}
	}

	/**
	* Determines whether a document contains nothing but the initial elements
	* that result from the addState method.
	*
	* @return true if this is the document comes out of this class's
	* addState method and nothing was added afterwards. false otherwise
	*/
	public static boolean isOnlyState(XmlDocument doc)
	{
		// The result is true when input's element children are all init-params and it contains no
		// processing instructions. Text and comments are ignored, so an empty input also gives
		// true. A document without an input element gives false.
		Document document = doc.getDocumentNS();
		Element input = (Element)
			document.getElementsByTagNameNS(null, "input").item(0);
		if (input == null)
			return(false);

		for(Node node = input.getFirstChild();
			node != null;
			node = node.getNextSibling())
		{
			short nodeType = node.getNodeType();
			if (nodeType == Node.PROCESSING_INSTRUCTION_NODE)
				return(false);
			if (nodeType == Node.ELEMENT_NODE &&
				node.getNodeName().equals("init-params") == false)
				return(false);
		}
		return(true);
	}


	// dirty variable signifies whether the state information has
	// changed since the last time it was written
	protected boolean dirty = false;

	/**
	 * Guards stateDocument and dirty across all the public methods.
	 */
	protected Object gate = new Object();
	protected String filename;
	protected Document stateDocument;
	protected Trace tracer;

	protected static final int TRACE_STATE_XML = 9;

	// The names of the three types of state elements
	protected String [] STATE_ELEMENTS = {"driver-state",
		"subscriber-state", "publisher-state"};
}
