package com.novell.nds.dirxml.engine;

import com.novell.xml.dom.NodeImpl;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps operation tags to event IDs, resolves status operations by level, and builds the LogEvent
 * list for one operation, masking or redacting values as it goes.
 */
public class Events
{
	// Mapping from operation tag name to event identifier

	protected static Map tagNameToID = new HashMap();

	static
	{
		// input
		tagNameToID.put(NdsDtd.EX_QUERY, new Integer(7));

		// output
		tagNameToID.put(NdsDtd.EX_ADD, new Integer(8));
		tagNameToID.put(NdsDtd.EX_DELETE, new Integer(9));
		tagNameToID.put(NdsDtd.EX_MODIFY, new Integer(10));
		tagNameToID.put(NdsDtd.EX_RENAME, new Integer(11));
		tagNameToID.put(NdsDtd.EX_MOVE, new Integer(12));
		tagNameToID.put(NdsDtd.EX_ADD_ASSOCIATION, new Integer(13)); // ADD
																		// ASSOC
																		// and
																		// MOD
																		// ASSOC
																		// both
																		// map
																		// to MOD
																		// ASSOC
		tagNameToID.put(NdsDtd.EX_REMOVE_ASSOCIATION, new Integer(14));
		// Add-association and modify-association both yield 13, so the event ID alone cannot tell
		// them apart.
		tagNameToID.put(NdsDtd.EX_MODIFY_ASSOCIATION, new Integer(13));

		tagNameToID.put(NdsDtd.EX_QUERY_SCHEMA, new Integer(15));
		tagNameToID.put(NdsDtd.EX_CHECK_PASSWORD, new Integer(16));
		tagNameToID.put(NdsDtd.EX_CHECK_OBJECT_PASSWORD, new Integer(17));
		tagNameToID.put(NdsDtd.EX_MODIFY_PASSWORD, new Integer(18));
		tagNameToID.put(NdsDtd.EX_GET_NAMED_PASSWORD, new Integer(45));

		// status operations are resolved further by their level attribute
		tagNameToID.put(NdsDtd.EX_STATUS, new Integer(6));
	}

	// --- Default suppressed attributes ---

	static void setDefaultSensitiveElements(Map elements)
	{
		synchronized (gate)
		{
			defaultElementMap = elements;
		}
	}

	protected static Map defaultElementMap = null;

	protected static Object gate = new Object();

	public static final int APPLICATION_ID = 3 << 16;

	// Event levels. These ARE NOT RFC 3164 logging levels.
	public static final int LOG_EMERGENCY = 1;
	public static final int LOG_ALERT = 2;
	public static final int LOG_CRITICAL = 3;
	public static final int LOG_ERROR = 4;
	public static final int LOG_WARNING = 5;
	public static final int LOG_NOTICE = 6;
	public static final int LOG_INFO = 7;
	public static final int LOG_DEBUG = 8;

	// Data types
	public static final long MIME_UNKNOWN = 0L;
	public static final long MIME_TEXT_PLAIN = 1L;
	public static final long MIME_TEXT_HTML = 2L;
	public static final long MIME_TEXT_XML = 3L;
	public static final long MIME_APPLICATION_OCTET_STREAM = 4L;

	public static final int MAX_TEXT_LENGTH = 256;

	// Target name formats
	public static final long NONE = 0L;
	public static final long SLASH_NOTATION = 1L;
	public static final long DOT_NOTATION = 2L;
	public static final long LDAP_NOTATION = 3L;
	public static final long DIRXML_ASSOCIATION = 4L;

	// --- Append this to the event ID so that Ontario know's its ours ---

	public static int ontarioEvent(int eventID)
	{
		// APPLICATION_ID is 3 << 16 = 196608, so event 8 becomes 196616.
		return (eventID + APPLICATION_ID);
	}

	// Map a status level to one of the LOG_* levels

	public static int convertLevel(int level)
	{
		int myLevel;
		switch (level)
		{
			case 0: // SUCCESS
				myLevel = LOG_INFO;
				break;
			case 1: // NOTIFY
				myLevel = LOG_NOTICE;
				break;
			case 2: // WARNING
				myLevel = LOG_WARNING;
				break;
			case 3: // ERROR
				myLevel = LOG_ERROR;
				break;
			case 4: // FATAL
				myLevel = LOG_EMERGENCY;
				break;
			default:
				myLevel = LOG_NOTICE; // whatever we get for now fire NOTIFY
		}
		return myLevel;
	}

	// Map one of the LOG_* levels back to a status level

	public static int convertToIDMLevel(int level)
	{

		int myLevel;

		switch (level)
		{
			case LOG_EMERGENCY:
			case LOG_ALERT:
			case LOG_CRITICAL: // map these to fatal
				myLevel = 4; // FATAL
				break;
			case LOG_ERROR:
				myLevel = 3; // ERROR
				break;
			case LOG_WARNING:
				myLevel = 2; // WARNING
				break;
			case LOG_NOTICE:
				myLevel = 1; // NOTIFY
				break;
			case LOG_INFO:
				myLevel = 0; // SUCCESS
				break;
			default:
				myLevel = 2; // WARNING
		}

		return myLevel;
	}

	// Given the status level text, return its status event ID

	public static int getStatusEventID(String level)
	{
		// Status levels map success 1, retry 2, warning 3, error 4, fatal 5. A missing attribute
		// reads as an empty string under DOM and falls to 6 with notify.
		if (level.equals("success"))
			return 1;
		if (level.equals("retry"))
			return 2;
		if (level.equals("warning"))
			return 3;
		if (level.equals("error"))
			return 4;
		if (level.equals("fatal"))
			return 5;

		// "notify" and all other values
		return 6;
	}

	// Given an operation (as an Element), return an ID

	public static int getEventIDFromOperation(Element op)
	{
		// Unmapped tags give 40. A status tag maps to 6 and is resolved again by its level
		// attribute.
		Integer id = (Integer) tagNameToID.get(((NodeImpl) op).getExpandedName());
		if (id == null)
			return 40; // unknown event
		else if (id.intValue() == 6) // status operation
			return getStatusEventID(op.getAttributeNS(null, "level"));
		else
			return id.intValue();
	}

	// Mapping from endpoint to driver or engine. Recall 0 is engine.

	public static String Component(int channelID)
	{
		String component = null;

		// Only 0 means the engine; every other value, negatives included, is a driver.
		if (channelID == 0)
		{
			component = new String("\\Engine");
		}
		else
		{
			component = new String("\\Driver");
		}

		return component;
	}

	public static ArrayList getOperationEvents(int operationID, Element operation, int channel)
	{
		return getOperationEvents(operationID, operation, null, channel);
	}

	// Parse an Operation element and return a list of LogEvents. The list will
	// contain a single event, with the exception of ModifyAttr (modify) and
	// AddAttr (add), each of which returns an event for each added or removed
	// value in the modification. Status operations are logged directly and
	// null is returned.

	public static ArrayList getOperationEvents(int operationID, Element operation, String destinationDn,
			int channel)
	{
		Element tmp = null;
		String target = null;
		long targetType = NONE;
		String subTarget = null;
		String text1 = null;
		String text2 = null;
		String text3 = null;
		long value1 = 0;
		long value3 = 0;

		ArrayList events = new ArrayList();

		// All the operations except schema query and association add/remove
		// have a dest-dn.

		if ((operationID != 15) && (operationID != 13) && (operationID != 14))
		{

			target = operation.getAttributeNS(null, "dest-dn");
			targetType = SLASH_NOTATION;

			// If the dest-dn is missing, use the association instead.

			if ((target == null) || (target.length() == 0))
			{
				target = XdsUtil.getAssociationValue(operation);
				targetType = DIRXML_ASSOCIATION;
			}
		}

		switch (operationID)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				StatusLog.log(operation);
				return null;
			case 7:
				subTarget = operation.getAttributeNS(null, "scope");
				text1 = operation.getAttributeNS(null, "class-name");
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 8:
			case 9:
			case 10:
			case 18:
				subTarget = "Object Class";
				text1 = operation.getAttributeNS(null, "class-name");
				text2 = operation.getAttributeNS(null, "src-dn");
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 11:
				subTarget = operation.getAttributeNS(null, "class-name");
				tmp = XdsUtil.getFirstChildElementByTagNameNS(operation, null, "new-name");
				if (tmp != null)
				{
					text1 = XdsUtil.getChildText(tmp);
				}
				text2 = operation.getAttributeNS(null, "src-dn");
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 12:
				tmp = XdsUtil.getFirstChildElementByTagNameNS(operation, null, "parent");
				if (tmp != null)
				{
					subTarget = tmp.getAttributeNS(null, "dest-dn");
					text1 = XdsUtil.getAssociationValue(tmp); // source parent
																// assoc
				}
				text2 = operation.getAttributeNS(null, "src-dn");
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 13:
				// Association add/modify skipped the dest-dn lookup above and takes dest-dn here,
				// with no fallback to the association when it is empty.
				target = operation.getAttributeNS(null, "dest-dn");
				targetType = SLASH_NOTATION;

				subTarget = "DirXML-Associations";
				text1 = XdsUtil.getChildText(operation);
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 14:
				subTarget = "DirXML-Associations";
				text1 = XdsUtil.getChildText(operation);
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 15:
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 16:
				// Only this operation uses destinationDn; the two-argument overload passes null.
				target = destinationDn;
				targetType = SLASH_NOTATION;
				break;
			case 17:
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			case 45:
				text1 = XdsUtil.getChildText(operation);
				text3 = operation.getAttributeNS(null, "event-id");
				break;
			default:
				break;
		}

		LogEvent newEvent = new LogEvent(operationID, target, targetType, subTarget, text1, text2, text3, value1,
				operation);
		events.add(newEvent);

		// Determine if we are logging individual values, and if so add an
		// event for each added or removed value. Certain attributes must not
		// show their values.

		LogSettings logSettings = PersistentLog.getChannelSettings(channel);

		// The operation event is always first; per-value events follow in document order of
		// add-attr and value.
		if (operationID == 8 && logSettings.filter(47))
		{
			Element[] addAttrs = XdsUtil.getChildElementsByTagNameNS(operation, null, "add-attr");
			for (int i = 0; i < addAttrs.length; i++)
			{
				// Get the values

				Element[] values = XdsUtil.getChildElementsByTagNameNS(addAttrs[i], null, "value");

				String attrName = addAttrs[i].getAttributeNS(null, "attr-name");

				for (int j = 0; j < values.length; j++)
				{
					String attrValue = null;
					value1 = 0;

					// The comparison ignores case, and a missing attr-name reads as an empty
					// string under DOM, so this never sees null.
					if (attrName.equalsIgnoreCase("nspmDistributionPassword"))
					{
						attrValue = Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED,
								"nspmDistributionPassword");
					}
					else if (attrName.equalsIgnoreCase("SAS:Login Configuration"))
					{
						attrValue = Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED, "SAS:Login Configuration");
					}
					else
					{
						// Sensitive attributes come back as null, so the event then carries no
						// value text.
						attrValue = getElementContent(attrName, values[j], false);
					}

					newEvent = new LogEvent(47, target, targetType, attrName, attrValue, text2,
							text3, value1, attrValue);

					events.add(newEvent);
				}
			}
		}
		else if (operationID == 10 && (logSettings.filter(41)
				|| logSettings.filter(42) || logSettings.filter(43)))
		{
			Element[] modAttrs = XdsUtil.getChildElementsByTagNameNS(operation, null, "modify-attr");
			for (int i = 0; i < modAttrs.length; i++)
			{
				Element thisMod = modAttrs[i];

				String modAttr = thisMod.getAttributeNS(null, "attr-name");

				// Get the remove-all-values values. This lists attributes
				// for which all values/members are being removed.

				if (XdsUtil.getFirstChildElementByTagNameNS(thisMod, null, "remove-all-values") != null)
				{
					newEvent = new LogEvent(41, target, targetType, modAttr, null, text2,
							text3, value1, null);

					events.add(newEvent);
				}

				// Find elements of type "value".
				// The parent tells whether the value is added or removed.

				int j = 0;

				// This is a descendant search, so values under both add-value and remove-value are
				// found; the direct parent decides 43 or 42.
				NodeList valList = thisMod.getElementsByTagNameNS(null, "value");

				Element valueElement;
				// Relies on NodeList.item returning null past the end, which ends the loop.
				while ((valueElement = (Element) (valList.item(j++))) != null)
				{
					value1 = 0;
					Element parent = (Element) (valueElement.getParentNode());
					int valueEventID = (((NodeImpl) parent).getExpandedName().equals(NdsDtd.EX_REMOVE_VALUE))
							? 43
							: 42;

					String attrValue = null;

					// If modAttr is nspmDistributionPassword or
					// SAS:Login Configuration, then don't show the value,
					// but a replacement message instead.

					if (modAttr.equalsIgnoreCase("nspmDistributionPassword"))
					{
						attrValue = Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED,
								"nspmDistributionPassword");
					}
					else if (modAttr.equalsIgnoreCase("SAS:Login Configuration"))
					{
						attrValue = Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED, "SAS:Login Configuration");
					}
					else
					{
						// Sensitive attributes come back as null, so the event then carries no
						// value text.
						attrValue = getElementContent(modAttr, valueElement, false);
					}

					newEvent = new LogEvent(valueEventID, target, targetType, modAttr, attrValue, text2, text3, value1,
							attrValue);

					events.add(newEvent);
				}
			}
		}

		return events;
	}

	// Class to hold event information

	public static class LogEvent
	{

		protected long targetType;
		protected String target;
		protected String subTarget;
		protected String text1;
		protected String text2;
		protected String text3;
		protected long value1;
		protected int eventID;
		protected int level;
		protected Object blob;

		public LogEvent(int eventID, String target, long targetType, String subTarget, String text1, String text2,
				String text3, long value1, Object blob)
		{
			this.eventID = eventID;
			// -1 marks an event without a level; the other constructors set one.
			this.level = -1;
			this.target = target;
			this.targetType = targetType;
			this.subTarget = subTarget;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.value1 = value1;
			this.blob = blob;
		}

		public LogEvent(int eventID, int level, String subTarget, String text1)
		{
			this.eventID = eventID;
			this.level = level;
			this.target = null;
			this.targetType = 0;
			this.subTarget = subTarget;
			this.text1 = text1;
			this.text2 = null;
			this.text3 = null;
			this.value1 = 0;
			// The text doubles as the event data.
			this.blob = text1;
		}

		public LogEvent(int eventID, int severity, String target, long targetType, String subTarget, String text1,
				String text2, String text3, long value1, Object blob)
		{
			this.eventID = eventID;
			this.level = severity;
			this.target = target;
			this.targetType = targetType;
			this.subTarget = subTarget;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.value1 = value1;
			this.blob = blob;
		}

		public String getTarget()
		{
			return target;
		}

		public String getSubTarget()
		{
			return subTarget;
		}

		public long getTargetType()
		{
			return targetType;
		}

		public String getText1()
		{
			return text1;
		}

		public String getText2()
		{
			return text2;
		}

		public String getText3()
		{
			return text3;
		}

		public long getValue1()
		{
			return value1;
		}

		public int getEventID()
		{
			return eventID;
		}

		public int getLevel()
		{
			return level;
		}

		public Object getData()
		{
			return blob;
		}
	}

	// Utility to get the string representation of the *contents* of an
	// element. The element itself is included only if includeRootDocument is set.

	public static String getElementContent(String attributeName, Element element, boolean includeRootDocument)
	{
		// Returns null for a sensitive attribute, an element with no children, content left empty
		// after dropping operation-data, or a write error.
		String text = null;
		// don't log values of any attrs that are marked sensitive
		if (attributeName != null)
		{
			if (Driver.isSensitiveAttr(attributeName))
			{
				return null;
			}
		}

		// Clone the current element into a fragment. We can't clone the root
		// node since it might confuse element types like MODIFY_ATTR.

		Document doc = element.getOwnerDocument();
		DocumentFragment contents = doc.createDocumentFragment();

		if (!includeRootDocument)
		{
			Node child = element.getFirstChild();
			if (child == null)
			{
				return null;
			}

			// Graft each child except OPERATION_DATA - don't include it
			// since this would cause the status information to appear twice

			do
			{
				if (child.getNodeType() != Node.ELEMENT_NODE
						|| !((NodeImpl) child).getExpandedName().equals(NdsDtd.EX_OPERATION_DATA))
				{
					XdsUtil.graftSubtree(contents, child);
				}
			}
			while ((child = child.getNextSibling()) != null);
		}
		else
		{
			XdsUtil.graftSubtree(contents, element);
		}

		// If there's nothing left, we're done.
		Node firstChild = contents.getFirstChild();
		// Reached when the only children were operation-data elements.
		if (firstChild == null)
		{
			return null;
		}

		// A single text node is returned as is; anything else is serialized.

		if (includeRootDocument || !(firstChild == contents.getLastChild())
				|| !(firstChild.getNodeType() == Node.TEXT_NODE))
		{
			// Write the contents to a string without an XML declaration.
			// The Trace_DOMWriter extension in turn redacts the elements
			// that might contain sensitive data.

			StringWriter writer = new StringWriter();
			Trace_DOMWriter domWriter = new Trace_DOMWriter(contents, writer);

			domWriter.setWriteDeclaration(false);
			domWriter.setIndent(true);

			// use the thread group's suppression map if it exists, otherwise use the default map
			Map elementMap = (Map) ThreadGroupVars.get("suppression-map");
			// The thread group's map wins; the default one applies only when no map is set there.
			if (elementMap == null)
			{
				elementMap = defaultElementMap;
			}
			domWriter.setSensitiveElements(elementMap);

			try
			{
				domWriter.write();
				text = writer.toString();
			}
			catch (IOException e)
			{
				// ignore it
				text = null;
			}
		}
		else
		{
			text = firstChild.getNodeValue();
		}

		return text;
	}

}
