/*
 * Turns audit records into CEF strings. The constructor fills five Properties tables from
 * classpath resources and records the JVM default time zone. Each process or processCustomEvent
 * call then builds a fresh CEFEvent from the current header fields and stamps severity, time,
 * host, address and correlation data. The process path also runs normalize, which maps the
 * positional arguments to named CEF extensions according to the numeric event ID.
 * addEventDefinition then looks up the event name and message template under the ID's uppercase
 * hex form before toCEFString serialises the event. The process methods only read the tables, so
 * setter changes to the header fields apply to events built afterwards.
 */
package com.raltarex.idm.auditing;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class CEFProcessor {
	/**
	 * Selector values that populateRequestStatusDefinitions compares with its fileName argument to
	 * pick the role or the resource request table.
	 */
	private static final String ROLE_REQUEST_CATEGORY = "role_request";
	private static final String RESOURCE_REQUEST_CATEGORY = "resource_request";
	/**
	 * A data label equal to this text, ignoring case, stops addEventDefinition from writing the
	 * data argument into cs6.
	 */
	private static final String STACK_TRACE = "stacktrace";
	private static final char COMMA = ',';
	private static final char COLON = ':';

	/**
	 * CEF header values copied into every new CEFEvent at the start of each process call.
	 */
	String CEFVersion;
	String DeviceVendor;
	String DeviceProduct;
	String DeviceVersion;
	/**
	 * Stays null until loadTimeZone succeeds; it is written to the dtz extension of every event.
	 */
	String DeviceTimeZone = null;

	/**
	 * Keyed by the event ID in uppercase hex; each value is read as
	 * "name,dataLabel,messageTemplate".
	 */
	Properties eventDefinition = new Properties();
	/**
	 * Keyed by the decimal text of a numeric result code; a missing key is reported as "Success"
	 * by getErrorName.
	 */
	Properties dirxmlErrorCodes = new Properties();
	/**
	 * Keyed by the decimal text of a request status number; each value is split on commas, and the
	 * first two parts become the action and the status description.
	 */
	Properties requestStatusCategory = new Properties();
	/**
	 * The role and resource tables map a request category number to a category text, whose last
	 * space-separated word becomes part of the cat extension.
	 */
	Properties roleRequestStatus=new Properties();
	Properties resourceRequestStatus=new Properties();

	/**
	 * All tables are filled before the constructor returns, so an instance is ready for process
	 * calls at once.
	 */
	public CEFProcessor(String _CEFVersion, String deviceVendor,
			String deviceProduct, String deviceVersion) {
		this.CEFVersion = _CEFVersion;
		this.DeviceVendor = deviceVendor;
		this.DeviceProduct = deviceProduct;
		this.DeviceVersion = deviceVersion;
		// Each loader reads its own resource into its own table, so the order of these calls does
		// not change the result.
		loadEventDefinitions();
		loadErrorCodes();
		loadRequestCategory();
		loadRoleRequestStatus();
		loadResourceRequestStatus();
		loadTimeZone();
	}

	public String getCEFVersion() {
		return CEFVersion;
	}

	public void setCEFVersion(String _CEFVersion) {
		this.CEFVersion = _CEFVersion;
	}

	public String getDeviceVendor() {
		return DeviceVendor;
	}

	public void setDeviceVendor(String deviceVendor) {
		this.DeviceVendor = deviceVendor;
	}

	public String getDeviceProduct() {
		return DeviceProduct;
	}

	public void setDeviceProduct(String deviceProduct) {
		this.DeviceProduct = deviceProduct;
	}

	public String getDeviceVersion() {
		return DeviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.DeviceVersion = deviceVersion;
	}

	/**
	 * Reads the resource through try-with-resources so the stream is closed after load; an
	 * IOException is printed and leaves the table as far as it was filled.
	 */
	private void loadResourceRequestStatus(){
      try {
      try (InputStream input = CEFProcessor.class
            .getResourceAsStream("/nrf-resource-request-category.properties")) {
          this.resourceRequestStatus.load(input);
      }
      } catch (FileNotFoundException e) {
           e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
	
	}
	private void loadRoleRequestStatus(){
        try {
        try (InputStream input = CEFProcessor.class
    				.getResourceAsStream("/nrf-role-request-category.properties")) {
            this.roleRequestStatus.load(input);
        }
        } catch (FileNotFoundException e) {
             e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	
	}
	private void loadRequestCategory(){
        try {
        try (InputStream input = CEFProcessor.class
            .getResourceAsStream("/nrf-request-status.properties")) {
            this.requestStatusCategory.load(input);
        }
        } catch (FileNotFoundException e) {
             e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	
	}
	/**
	 * Can be called again later; Properties.load adds to the table, and a key that is read again
	 * replaces its old value.
	 */
	public void loadEventDefinitions() {
		try {
		try (InputStream input = CEFProcessor.class
					.getResourceAsStream("/eventDefinitions.properties")) {
			this.eventDefinition.load(input);
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void loadErrorCodes() {
		try {
		try (InputStream input = CEFProcessor.class
					.getResourceAsStream("/dirxml-error-codes.properties")) {
			this.dirxmlErrorCodes.load(input);
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the ID of the JVM default time zone; a failure is swallowed and leaves the field
	 * null.
	 */
	public void loadTimeZone() {
		try {
			this.DeviceTimeZone = TimeZone.getDefault().getID();
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the code's decimal text, e.g. 0 becomes the key "0"; when the table has no such
	 * entry the result is "Success", so unknown codes are reported as successful.
	 */
	public String getErrorName(long value1) {
		if (this.dirxmlErrorCodes.getProperty(Long.toString(value1)) == null) {
			return "Success";
		} else {
			return this.dirxmlErrorCodes.getProperty(Long.toString(value1));
		}

	}
	/**
	 * Fills cat and the request status fields of a role or resource request event from the three
	 * request tables. The status and original status numbers arrive as decimal strings and are
	 * looked up in requestStatusCategory; the category number is looked up in the table chosen by
	 * fileName.
	 */
	public void populateRequestStatusDefinitions(String fileName,CEFEvent event,String requestStatus,String requestCategory,String originalRequestStatus,String component){
		String[] requestState=null;
		String category=null;
		String[] originalStatus=null;
		// A status with no entry leaves requestState null, which also keeps originalStatus null
		// and so skips setStatus.
		if(this.requestStatusCategory.getProperty(requestStatus)!=null)
		requestState=this.requestStatusCategory.getProperty(requestStatus).split(",");
		// The original status is looked up only when the current status was found.
		if(requestState!=null && this.requestStatusCategory.getProperty(originalRequestStatus)!=null)
			originalStatus=this.requestStatusCategory.getProperty(originalRequestStatus).split(",");
		// A fileName that matches neither constant leaves category null, and the method then sets
		// nothing.
		if(fileName.equals(ROLE_REQUEST_CATEGORY))
			category=this.roleRequestStatus.getProperty(requestCategory);
		if(fileName.equals(RESOURCE_REQUEST_CATEGORY))
			category=this.resourceRequestStatus.getProperty(requestCategory);
		if(category!=null)
		{
		// Only the last space-separated word of the category is used; e.g. component "UserApp" and
		// category "Role Assignment" give UserApp, two backslash characters, then Assignment.
		String[] categoryOperation=category.split(" ");
		// The Java literal "\\\\" stands for two backslash characters placed between the component
		// and the category word.
		String devicecategory=component+"\\\\"+categoryOperation[categoryOperation.length-1];
		event.setExtension("cat",devicecategory);
		
		// originalStatus is non-null only when requestState was found too, so requestState[0] and
		// requestState[1] are read here only after a successful lookup.
		if(originalStatus!=null && originalStatus.length>0)
		setStatus(event,category,requestState[0],requestState[1],originalStatus[0]);
	}
	}
	/**
	 * Writes category to cs1, the status description to cs3, the status to act and the original
	 * status to cs4; each one is skipped when null or empty.
	 */
	private void setStatus(CEFEvent event,String category,String requestStatus,String requestStatusDesc,String orginalStatus)
	{	if(category!=null && !category.isEmpty())
		{
		event.setExtension("cs1",category);
		String eventID=event.getEventID();
		// The event ID is held as uppercase hex text, so "31600" matches a process call with
		// decimal event ID 202240, and "31601" matches 202241.
		if(eventID.equals("31600") || eventID.equals("31601") || eventID.equals("31665") || eventID.equals("31666"))
		event.setExtension("cs1Label", "Provisioning Category");
		else
		event.setExtension("cs1Label", "Request Category");	
		}
		if(requestStatusDesc!=null && !requestStatusDesc.isEmpty())
		{
		event.setExtension("cs3",requestStatusDesc);
		event.setExtension("cs3Label","Request status Description");
		}
		if(requestStatus!=null && !requestStatus.isEmpty())
		event.setExtension("act", requestStatus);
		if(orginalStatus!=null && !orginalStatus.isEmpty()){
		event.setExtension("cs4", orginalStatus);
		event.setExtension("cs4Label", "Original Request Status");}
	}
	/**
	 * Shorthand that passes no component, originator or correlation ID and group 0, so the cs5 and
	 * cn2 pairs are never written.
	 */
	public String processCustomEvent(int eventID, int logLevel,
			Map<String, String> extensions) {
		return processCustomEvent(eventID, logLevel, null, null, null, 0,
				extensions);
	}

	/**
	 * Builds an event whose fields come mainly from the caller's extension map instead of
	 * normalize. The EVENT_NAME entry is removed from that map, which the caller can see
	 * afterwards, and becomes the fallback name when the definitions table has no usable entry for
	 * the ID.
	 */
	public String processCustomEvent(int eventID, int logLevel,
			String componentName, String originator, String correlationID,
			long groupID, Map<String, String> extensions) {
		CEFEvent event = new CEFEvent(this.CEFVersion, this.DeviceVendor,
				this.DeviceProduct, this.DeviceVersion);
		// The numeric ID is stored as uppercase hex, e.g. 196609 becomes "30001".
		event.setEventID(Long.toHexString(eventID).toUpperCase());

		String eventName;
		if (extensions.containsKey(CEFConst.EVENT_NAME)) {
			eventName = extensions.get(CEFConst.EVENT_NAME);
			extensions.remove(CEFConst.EVENT_NAME);
		} else {
			eventName = "Identity Manager User Defined Event";
		}

		// logLevel is mapped to the CEF 0–10 scale by getCEFSeverity.
		event.setSeverity(getCEFSeverity(Long.valueOf(logLevel)));
		// Receipt time in milliseconds since the epoch.
		event.setExtension("rt", Long.toString(System.currentTimeMillis()));
		// Host name and address are resolved again for each event; if the lookup fails, dvchost
		// and dvc are left unset and the event is still built.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			String deviceHostName = addr.getCanonicalHostName();
			event.setExtension("dvchost", deviceHostName);
			String ip = addr.getHostAddress();
			event.setExtension("dvc", ip);
		} catch (Exception e) {
		}
		event.setExtension("dtz", this.DeviceTimeZone);

		// Set even when the component or originator is null, as in the short overload.
		event.setExtension("cat", componentName);
		event.setExtension("deviceProcessName", originator);

		if ((correlationID != null) && (!correlationID.isEmpty())) {
			event.setExtension("cs5", correlationID);
			event.setExtension("cs5Label", "correlationid");
		}

		if (groupID != 0L) {
			event.setExtension("cn2", Long.toString(groupID));
			event.setExtension("cn2Label", "Event Group ID");
		}

		// Map entries are applied after the built-in extensions, so a key such as cat or rt in the
		// map is set a second time with the caller's value.
		for (Map.Entry<String, String> entry : extensions.entrySet()) {
			event.setExtension(entry.getKey(), entry.getValue());
		}

		// No data argument is passed, so cs6 is never written on this path.
		addEventDefinition(event, eventID, null, eventName);
		// A msg present at this point already holds any caller text plus the definition message,
		// and the combined text is passed through constructMessage once more.
		if ((event.getExtension("msg") != null)) {
			event.setExtension("msg", event.constructMessage(event.getExtension("msg")));
		}
		return event.toCEFString();
	}

	/**
	 * Same as the overload below with group ID 0, which skips the cn2 pair.
	 */
	public String process(String component, long eventID, long logLevel,
			String Originator, long OriginatorType, String Target,
			long TargetType, String SubTarget, String text1, String text2,
			String text3, long value1, long value2, long value3, String Data,
			String CorrelationID) {

		return process(component, eventID, logLevel, Originator, OriginatorType, Target, TargetType, SubTarget, text1, text2, text3, value1, value2, value3, Data, CorrelationID, 0);
	}

	/**
	 * Passes a null additional-info map, so every getAdditionalInfo lookup in normalize returns
	 * null.
	 */
	public String process(String component, long eventID, long logLevel,
			String Originator, long OriginatorType, String Target,
			long TargetType, String SubTarget, String text1, String text2,
			String text3, long value1, long value2, long value3, String Data,
			String CorrelationID, long groupID) {

		return process(component, eventID, logLevel, Originator, OriginatorType, Target, TargetType, SubTarget, text1, text2, text3, value1, value2, value3, Data, CorrelationID, groupID, null);
	}
	
	/**
	 * Passes null permission values, so fname and fileType come only from normalize.
	 */
	public String process(String component, long eventID, long logLevel,
			String Originator, long OriginatorType, String Target,
			long TargetType, String SubTarget, String text1, String text2,
			String text3, long value1, long value2, long value3, String Data,
			String CorrelationID, long groupID, Map<String, String> additionalEventInfo) {

		return process(component, eventID, logLevel, Originator, OriginatorType, Target, TargetType, SubTarget,
				text1, text2, text3, value1, value2, value3, Data, CorrelationID, groupID, null, null, additionalEventInfo);
	}

	/**
	 * Main entry: each overload above ends here. Header, severity, time, host and correlation
	 * fields are set first; normalize then maps the positional arguments for the given event ID;
	 * addEventDefinition adds the name, msg and data label; toCEFString produces the result.
	 */
	public String process(String component, long eventID, long logLevel,
			String Originator, long OriginatorType, String Target,
			long TargetType, String SubTarget, String text1, String text2,
			String text3, long value1, long value2, long value3, String Data,
			String CorrelationID, long groupID, String PermissionDN,
			String PermissionDNType, Map<String, String> additionalEventInfo) {
		CEFEvent event = new CEFEvent(this.CEFVersion, this.DeviceVendor,
				this.DeviceProduct, this.DeviceVersion);
		event.setEventID(Long.toHexString(eventID).toUpperCase());
		event.setSeverity(getCEFSeverity(Long.valueOf(logLevel)));
		// normalize may set cat again for request events through populateRequestStatusDefinitions,
		// and that later value is the one written last.
		event.setExtension("cat", component);
		event.setExtension("rt", Long.toString(System.currentTimeMillis()));
		try {
			InetAddress addr = InetAddress.getLocalHost();
			String deviceHostName = addr.getCanonicalHostName();
			event.setExtension("dvchost", deviceHostName);
			String ip = addr.getHostAddress();
			event.setExtension("dvc", ip);
		} catch (Exception e) {
		}
		if ((CorrelationID != null) && (!CorrelationID.isEmpty())) {
			event.setExtension("cs5", CorrelationID);
			event.setExtension("cs5Label", "correlationid");
		}
		// fileType is written only together with a non-empty permission DN.
		if ((PermissionDN != null) && (!PermissionDN.isEmpty())) {
			event.setExtension("fname", PermissionDN);
			if ((PermissionDNType != null) && (!PermissionDNType.isEmpty()))
				event.setExtension("fileType", PermissionDNType);
		}
		// Null until loadTimeZone has succeeded.
		event.setExtension("dtz", this.DeviceTimeZone);
		if (groupID != 0L) {
			event.setExtension("cn2", Long.toString(groupID));
			event.setExtension("cn2Label", "Event Group ID");
		}
		// Runs before addEventDefinition so that any msg written by populateAdditionalInfoFields
		// is already present and the definition message is appended to it after "; ".
		normalize(component, event, eventID, logLevel, Originator,
				OriginatorType, Target, TargetType, SubTarget, text1, text2,
				text3, value1, value2, value3, additionalEventInfo);
		// The raw Data argument becomes cs6 only when the event definition gives a data label that
		// is not the stack-trace marker.
		addEventDefinition(event, eventID, Data);
		return event.toCEFString();
	}

	/**
	 * Leaves the default name to "Identity Manager Event" when the ID has no usable definition.
	 */
	public CEFEvent addEventDefinition(CEFEvent event, long eventID, String data) {
		return addEventDefinition(event, eventID, data, null);
	}

	/**
	 * Sets the event ID again, chooses the name and appends the built message to msg. A definition
	 * with fewer than three comma-separated parts counts as missing; only the first three parts
	 * are used, so a template is cut at its first comma.
	 */
	public CEFEvent addEventDefinition(CEFEvent event, long eventID,
			String data, String defaultEventName) {
		// For example 196661 gives "30035", which is the key looked up in the definitions table.
		String eid = Long.toHexString(eventID).toUpperCase();
		event.setEventID(eid);
		String definition = this.eventDefinition.getProperty(eid);
		String[] defs = null;
		if (definition != null)
			defs = definition.split(",");
		// Without a definition, no msg and no cs6 are added; only the name is set.
		if ((defs == null) || (defs.length < 3)) {
			if (defaultEventName == null)
				event.setName("Identity Manager Event");
			else {
				event.setName(defaultEventName);
			}
		} else {
			String eventName = defs[0];
			String eventMessage = defs[2];
			// Data is written only when it is non-empty and the label part is not "stacktrace" in
			// any letter case.
			if (data != null && !data.isEmpty() && !defs[1].equalsIgnoreCase(STACK_TRACE)) {
				String dataLabel = defs[1];
				event.setExtension("cs6", data);
				// An empty label part, as in "Name,,Message", falls back to the label "Data".
				if ((dataLabel == null) || (dataLabel == "")
						|| (dataLabel.isEmpty())) {
					event.setExtension("cs6Label", "Data");
				} else {
					event.setExtension("cs6Label", dataLabel);
				}
			}
			event.setName(eventName);
			// The template from the third part goes through CEFEvent.constructMessage before it is
			// stored.
			String message = event.constructMessage(eventMessage);
			// With no earlier msg the built message stands alone; otherwise the earlier text is
			// formatted by formatCEFValue and the new message follows after "; ".
			if ((event.getExtension("msg") == null)) {
				event.setExtension("msg", message);
			} else {
				String appendMessage = event.formatCEFValue(event
						.getExtension("msg"))
						+ "; " + message;
				event.setExtension("msg", appendMessage);
			}
		}
		return event;
	}

	/**
	 * Maps the positional audit arguments to CEF extension keys according to the numeric event ID.
	 * The branches form one else-if chain over decimal ID ranges, so only the first matching range
	 * is applied; an ID outside every range adds nothing and the event is returned as it was
	 * passed in.
	 */
	public CEFEvent normalize(String component, CEFEvent event, long eventID,
			long logLevel, String Originator, long OriginatorType,
			String Target, long TargetType, String SubTarget, String text1,
			String text2, String text3, long value1, long value2, long value3, Map<String, String> addifionalEventInfo) {
		// IDs 196609 to 196662, which in hex are 30001 to 30036; the inner chain splits them into
		// groups that read the arguments differently.
		if (isBetween(eventID, 196609L, 196662L)) {
			// For 196609–196614, Target becomes fname and text1 is kept as cs2 only when
			// non-empty.
			if (isBetween(eventID, 196609L, 196614L)) {
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("fname", Target);
				if (text1 != null && !text1.isEmpty()) {
					event.setExtension("cs2", text1);
					event.setExtension("cs2Label", "Type");
				}
				event.setExtension("reason", text2);
				event.setExtension("externalId", text3);

			} else if (isBetween(eventID, 196615L, 196620L)) {
				event.setExtension("deviceProcessName", Originator);
				// TargetType 1, 2 or 3 sends Target to duser; 0, negative or 4 and above keeps it
				// as a cs2 Association, e.g. type 4 gives cs2.
				if ((Target != null) && (!Target.isEmpty()))
					if ((TargetType <= 0L) || (TargetType >= 4L)) {
						event.setExtension("cs2", Target);
						event.setExtension("cs2Label", "Association");
					} else {
						event.setExtension("duser", Target);
					}
				// 196619 puts text1 in fname and SubTarget in fileType, the reverse of most other
				// IDs in this range.
				if (eventID == 196619L)
					event.setExtension("fname", text1);
				else
					event.setExtension("fileType", text1);
				// For every ID here except 196615, text2 is then written to fname, so for 196619
				// it is set after text1.
				if (eventID != 196615L) {
					event.setExtension("fname", text2);
				}
				event.setExtension("externalId", text3);
				event.setExtension("outcome", getErrorName(value1));
				// SubTarget becomes a Scope label for 196615 and an Attribute Name for
				// 196616–196618; for 196620 it is not used.
				if ((eventID == 196615L) && (SubTarget != null)
						&& (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Scope");
				} else if (eventID == 196619L) {
					event.setExtension("fileType", SubTarget);
				} else if (isBetween(eventID, 196616L, 196618L)
						&& (SubTarget != null) && (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Attribute Name");
				}

			} else if (isBetween(eventID, 196621L, 196622L)) {
				// For 196621 and 196622, Target is always treated as a user and text1 as an
				// association.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("duser", Target);
				if ((SubTarget != null) && (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Attribute Name");
				}
				if ((text1 != null) && (!text1.isEmpty())) {
					event.setExtension("cs2", text1);
					event.setExtension("cs2Label", "Association");
				}
				event.setExtension("externalId", text3);
				event.setExtension("outcome", getErrorName(value1));

			} else if (isBetween(eventID, 196623L, 196624L)) {
				// 196623 records the result code as outcome, while 196624 records Target as dproc
				// instead.
				event.setExtension("deviceProcessName", Originator);
				if (eventID == 196623L) {
					event.setExtension("externalId", text3);
					event.setExtension("outcome", getErrorName(value1));
				} else {
					event.setExtension("dproc", Target);
				}

			} else if (isBetween(eventID, 196625L, 196627L)) {
				// For 196627, text3 is stored as a cs2 Type rather than externalId, and text2 may
				// then replace cs2 as an Association, since both use the same key.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("outcome", getErrorName(value1));
				if ((Target != null) && (!Target.isEmpty()))
					if ((TargetType <= 0L) || (TargetType >= 4L)) {
						event.setExtension("cs2", Target);
						event.setExtension("cs2Label", "Association");
					} else {
						event.setExtension("duser", Target);
					}
				if (eventID != 196627L) {
					event.setExtension("externalId", text3);
				} else if ((text3 != null) && (!text3.isEmpty())) {
					event.setExtension("cs2", text3);
					event.setExtension("cs2Label", "Type");
				}
				if (isBetween(eventID, 196626L, 196627L)) {
					if ((SubTarget != null) && (!SubTarget.isEmpty())) {
						event.setExtension("cs1", SubTarget);
						event.setExtension("cs1Label", "Attribute Name");
					}
					event.setExtension("fileType", text1);
					if (eventID == 196626L)
						event.setExtension("fname", text2);
					else if ((text2 != null) && (!text2.isEmpty())) {
						event.setExtension("cs2", text2);
						event.setExtension("cs2Label", "Association");
					}
				}

			} else if (isBetween(eventID, 196628L, 196639L)) {
				// 196628 to 196638 record text3 as the reason; only 196639 records an outcome from
				// value1.
				event.setExtension("deviceProcessName", Originator);
				if (eventID == 196639L)
					event.setExtension("outcome", getErrorName(value1));
				else {
					event.setExtension("reason", text3);
				}
			} else if (isBetween(eventID, 196640L, 196641L)) {
				// 196640 treats Target as a process name, while 196641 treats it as an association
				// with an attribute name.
				event.setExtension("deviceProcessName", Originator);
				if (eventID == 196640L) {
					event.setExtension("dproc", Target);
					event.setExtension("reason", text3);
					event.setExtension("outcome", getErrorName(value1));
				} else {
					if ((Target != null) && (!Target.isEmpty())) {
						event.setExtension("cs2", Target);
						event.setExtension("cs2Label", "Association");
					}
					if ((SubTarget != null) && (!SubTarget.isEmpty())) {
						event.setExtension("cs1", SubTarget);
						event.setExtension("cs1Label", "Attribute Name");
					}
					event.setExtension("fileType", text1);
					event.setExtension("reason", text3);
				}
			} else if (isBetween(eventID, 196642L, 196643L)) {
				// For 196642 and 196643 the originator is recorded as the user and Target as the
				// process.
				event.setExtension("duser", Originator);
				event.setExtension("dproc", Target);
				if ((SubTarget != null) && (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Attribute Name");
				}
				event.setExtension("reason", text3);

			} else if (isBetween(eventID, 196644L, 196645L)) {
				// 196644 records a user, reason and outcome; 196645 applies the TargetType rule
				// and keeps text1 as fname.
				event.setExtension("deviceProcessName", Originator);
				if ((SubTarget != null) && (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Attribute Name");
				}
				if (eventID == 196644L) {
					event.setExtension("duser", Target);
					event.setExtension("reason", text1);
					event.setExtension("outcome", getErrorName(value1));
				} else {
					if ((Target != null) && (!Target.isEmpty())) {
						if ((TargetType <= 0L) || (TargetType >= 4L)) {
							event.setExtension("cs2", Target);
							event.setExtension("cs2Label", "Association");
						} else {
							event.setExtension("duser", Target);
						}
					}
					event.setExtension("fname", text1);
				}
			} else if (isBetween(eventID, 196646L, 196647L)) {
				// For 196646 and 196647, text1 is the reason and value1 gives the outcome.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("duser", Target);
				if ((SubTarget != null) && (!SubTarget.isEmpty())) {
					event.setExtension("cs1", SubTarget);
					event.setExtension("cs1Label", "Attribute Name");
				}
				event.setExtension("reason", text1);
				event.setExtension("outcome", getErrorName(value1));

			} else if (isBetween(eventID, 196648L, 196651L)) {
				// 196651 writes no outcome, and 196648 writes only the originator and the outcome.
				event.setExtension("deviceProcessName", Originator);
				if (eventID != 196651L) {
					event.setExtension("outcome", getErrorName(value1));
				}
				if (eventID != 196648L) {
					if ((Target != null) && (!Target.isEmpty())) {
						if ((TargetType <= 0L) || (TargetType >= 4L)) {
							event.setExtension("cs2", Target);
							event.setExtension("cs2Label", "Association");
						} else {
							event.setExtension("duser", Target);
						}
					}
					if ((SubTarget != null) && (!SubTarget.isEmpty())) {
						event.setExtension("cs1", SubTarget);
						event.setExtension("cs1Label", "Attribute Name");
					}
					event.setExtension("fileType", text1);
					event.setExtension("fname", text2);
					event.setExtension("externalId", text3);
				}
			} else if (isBetween(eventID, 196652L, 196653L)) {
				// 196652 keeps text3 as an Association when non-empty; 196653 uses text3 as
				// externalId and adds an outcome.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("duser", Target);
				if (eventID == 196652L) {
					if ((SubTarget != null) && (!SubTarget.isEmpty())) {
						event.setExtension("cs1", SubTarget);
						event.setExtension("cs1Label", "Attribute Name");
					}
					event.setExtension("fileType", text1);
					if ((text3 != null) && (!text3.isEmpty())) {
						event.setExtension("cs2", text3);
						event.setExtension("cs2Label", "Association");
					}
				} else {
					event.setExtension("fname", text1);
					event.setExtension("externalId", text3);
					event.setExtension("outcome", getErrorName(value1));
				}
			} else if (isBetween(eventID, 196654L, 196655L)) {
				// 196654 uses SubTarget as the service name; 196655 follows the association
				// pattern with an outcome from value1.
				event.setExtension("deviceProcessName", Originator);
				if (eventID == 196654L) {
					event.setExtension("duser", Target);
					event.setExtension("destinationServiceName", SubTarget);
				} else {
					if ((SubTarget != null) && (!SubTarget.isEmpty())) {
						event.setExtension("cs1", SubTarget);
						event.setExtension("cs1Label", "Attribute Name");
					}
					if ((Target != null) && (!Target.isEmpty())) {
						if ((TargetType <= 0L) || (TargetType >= 4L)) {
							event.setExtension("cs2", Target);
							event.setExtension("cs2Label", "Association");
						} else {
							event.setExtension("duser", Target);
						}
					}
					event.setExtension("fileType", text1);
					event.setExtension("fname", text2);
					event.setExtension("externalId", text3);
					event.setExtension("outcome", getErrorName(value1));
				}
			} else if (isBetween(eventID, 196656L, 196658L)) {
				// For 196656 to 196658, text1 is recorded as the DNS domain and text2 as the
				// reason; 196658 omits the service name.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("duser", Target);
				event.setExtension("deviceDNSDomain", text1);
				event.setExtension("reason", text2);
				event.setExtension("outcome", getErrorName(value1));
				if (eventID != 196658L)
					event.setExtension("destinationServiceName", SubTarget);
			} else if (isBetween(eventID, 196659L, 196660L)) {
				// For 196659 and 196660 only the originator is recorded.
				event.setExtension("deviceProcessName", Originator);
			} else if (eventID == 196661L) {
				// For 196661, text2 is the source user and text1 the target user, the reverse of
				// their argument order.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("suser", text2);
				event.setExtension("duser", text1);
				event.setExtension("shost", text3);
			} else if (eventID == 196662L) {
				// The entitlement fields for 196662 come from the additional-info map; with a null
				// map all five lookups return null.
				event.setExtension("deviceProcessName", Originator);
				event.setExtension("fname", SubTarget);
				event.setExtension("dpriv", SubTarget);
				event.setExtension("duser", Target);
				if ((text1 != null) && (!text1.isEmpty())) {
					event.setExtension("cs2", text1);
					event.setExtension("cs2Label", "Entitlement parameter");
				}
				event.setExtension("fileType", "Entitlement DN");
				event.setExtension("act", getAdditionalInfo(addifionalEventInfo, "state"));
				event.setExtension("sourceServiceName", getAdditionalInfo(addifionalEventInfo, "src"));
				event.setExtension("devicePayloadId", getAdditionalInfo(addifionalEventInfo, "id"));
				event.setExtension("outcome", getAdditionalInfo(addifionalEventInfo, "status"));
				event.setExtension("reason",getAdditionalInfo(addifionalEventInfo, "msg"));
			}

		} else if (isBetween(eventID, 197604L, 197607L)) {
			// For 197604 to 197607 the originator is the user and Target the file name.
			event.setExtension("duser", Originator);
			event.setExtension("fname", Target);
			event.setExtension("reason", text1);

		} else if (eventID == 197838L) {
			// For 197838, Target is stored as the user ID and text2 as the reason.
			event.setExtension("deviceProcessName", Originator);
			event.setExtension("duid", Target);
			event.setExtension("reason", text2);

		} else if (isBetween(eventID, 198619L, 198626L)) {
			// This range takes the outcome from value3, not value1.
			event.setExtension("outcome", getErrorName(value3));
			// 198622, 198625 and 198626 take the first branch and record a service name;
			// 198619–198621, 198623 and 198624 take the else branch and record a process name.
			if ((!isBetween(eventID, 198619L, 198621L))
					&& (eventID != 198623L) && (eventID != 198624L)) {
				if ((isBetween(eventID, 198625L, 198626L))
						|| (eventID == 198622L)) {
					event.setExtension("duser", Originator);
					event.setExtension("destinationServiceName", Target);
					event.setExtension("reason", text1);
				}
			} else {
				event.setExtension("duser", Originator);
				event.setExtension("dproc", Target);
				event.setExtension("reason", text1);
				if (eventID == 198620L) {
					event.setExtension("fname", SubTarget);
				}
			}
		} else if ((eventID == 202064L) || (eventID == 202065L)) {
			// For 202064 and 202065, text2 becomes the src address field.
			event.setExtension("suser", Originator);
			event.setExtension("duser", Target);
			event.setExtension("reason", text1);
			event.setExtension("src", text2);
		} else if (isBetween(eventID, 201808L, 201823L)) {
			// For 201808 to 201823, each odd ID from 201809 to 201819 also records text3 as the
			// reason.
			event.setExtension("suser", Originator);
			event.setExtension("duser", Target);
			if ((text1 != null) && (!text1.isEmpty())) {
				event.setExtension("cs1", text1);
				event.setExtension("cs1Label", "Detail");
			}
			if ((eventID == 201809L) || (eventID == 201811L)
					|| (eventID == 201813L) || (eventID == 201815L)
					|| (eventID == 201817L) || (eventID == 201819L)) {
				event.setExtension("reason", text3);
			}
		} else if (isBetween(eventID, 202016L, 202052L)) {
			// For 202024 an originator of "unclaimed", in any letter case, is reported as
			// "System"; other IDs keep the originator as it was given.
			if (eventID != 202024L) {
				event.setExtension("suser", Originator);
			} else if (Originator.equalsIgnoreCase("unclaimed")) {
				event.setExtension("suser", "System");
			} else {
				event.setExtension("suser", Originator);
			}

			event.setExtension("duser", Target);
			event.setExtension("deviceProcessName", SubTarget);
			// For every ID here except 202044, text1 is read as "id,...:name"; see
			// getActivityNameAndId.
			if (eventID != 202044L) {
				String activityNameId[] = getActivityNameAndId(text1);
				// When the text has no comma both parts are null, so text1 itself is used for both
				// act and cs3; e.g. "Approve" gives act "Approve" and cs3 "Approve".
				String actName = (activityNameId[1] == null || activityNameId[1]
						.isEmpty()) ? text1 : activityNameId[1];
				String actId = (activityNameId[0] == null || activityNameId[0]
						.isEmpty()) ? text1 : activityNameId[0];

				event.setExtension("act", actName);
				if (actId != null && !actId.isEmpty()) {
					event.setExtension("cs3", actId);
					event.setExtension("cs3Label", "Workflow activity ID");
				}
			}
			// text2 becomes dproc for every ID in this range.
			event.setExtension("dproc", text2);
			if ((eventID == 202016L) || (eventID == 202029L)) {
				event.setExtension("reason", text3);
				if ((text3 != null) && (!text3.isEmpty())) {
					event.setExtension("cs2", text3);
					event.setExtension("cs2Label", "Error Detail");
				}
			}
			if ((eventID == 202017L) || (eventID == 202019L)
					|| (eventID == 202020L) || (eventID == 202021L)
					|| (eventID == 202023L) || (eventID == 202024L)
					|| (eventID == 202025L) || (eventID == 202035L)
					|| (eventID == 202036L) || (eventID == 202037L)
					|| (eventID == 202052L)) {
				if (text3 != null && !text3.isEmpty()) {
					event.setExtension("cs1", text3);
					event.setExtension("cs1Label", "Secondary User");
				}
			}
			if ((eventID == 202028L)) {
				if (text3 != null && !text3.isEmpty()) {
					event.setExtension("cs1", text3);
					event.setExtension("cs1Label", "Author");
				}
			}
			if ((eventID == 202040L) || (eventID == 202041L)
					|| (eventID == 202046L) || (eventID == 202047L)
					|| (eventID == 202050L) || (eventID == 202051L)) {
				// For these role and resource IDs, text3 is recorded both as the privilege and as
				// the file name; 202040 and 202041 are roles, the other four resources.
				event.setExtension("dpriv", text3);
				event.setExtension("fname", text3);
				if ((eventID == 202040L) || (eventID == 202041L))
					event.setExtension("fileType", "Role");
				else
					event.setExtension("fileType", "Resource");
			}
			// 202044 keeps the raw text1 in cs1, but gives it a label only when text3 is
			// non-empty.
			if (eventID == 202044L) {
				event.setExtension("cs1", text1);
				if (text3 != null && !text3.isEmpty()) {
					event.setExtension("cs1Label", "Target Process Name");
					event.setExtension("destinationServiceName", text3);
				}
			}
		} else if ((eventID == 201792L) || (eventID == 201728L)
				|| (eventID == 201729L)) {
			// For 201792, 201728 and 201729, SubTarget is recorded as the file type.
			event.setExtension("duser", Originator);
			event.setExtension("fname", Target);
			event.setExtension("fileType", SubTarget);
		} else if (isBetween(eventID, 202256L, 202261L)
				|| (isBetween(eventID, 202336L, 202343L))
				|| (eventID == 202240L) ||(eventID == 202241L)) {
			// Role and resource request events: SubTarget is both the source privilege and the
			// file name, and text2 is the target privilege.
			event.setExtension("suser", Originator);
			event.setExtension("duser", Target);
			event.setExtension("spriv", SubTarget);
			event.setExtension("fname", SubTarget);
			event.setExtension("dpriv", text2);
			// The listed IDs record text3 as the reason; every other ID here keeps it as a
			// Workflow Process ID when non-empty.
			if ((eventID == 202257L) || (eventID == 202261L)
					|| (eventID == 202337L) || (eventID == 202340L)
					|| (eventID == 202241L) || (eventID == 202342L)) {
				event.setExtension("reason", text3);
			} else {
				if (text3 != null && !text3.isEmpty()) {
					event.setExtension("cs2", text3);
					event.setExtension("cs2Label", "Workflow Process ID");
				}
			}
			// For 202259 an SOD entry in the additional-info map replaces the cs2 value written
			// just above.
			if (eventID == 202259L) {
				if (getAdditionalInfo(addifionalEventInfo, "SOD") != null) {
					event.setExtension("cs2", getAdditionalInfo(
							addifionalEventInfo, "SOD"));
					event.setExtension("cs2Label", "SOD DN");
				}
			}

			// value1, value2 and value3 are passed as decimal strings to the role request tables;
			// fileType is set after that call and does not depend on it.
			if (isBetween(eventID, 202256L, 202261L) || (eventID == 202240L) ||(eventID == 202241L)) {
				populateRequestStatusDefinitions(ROLE_REQUEST_CATEGORY, event, Long.toString(value1), Long
						.toString(value2), Long.toString(value3), component);
				event.setExtension("fileType", "Role");
			}
			// For resource IDs the fileType is set before the request tables are consulted, the
			// reverse of the role order.
			if (isBetween(eventID, 202336L, 202343L)) {
				event.setExtension("fileType", "Resource");
				populateRequestStatusDefinitions(RESOURCE_REQUEST_CATEGORY, event, Long.toString(value1), Long
						.toString(value2), Long.toString(value3), component);
			}
			// Runs after the request fields, so any reason set above is wrapped with the request
			// description.
			populateAdditionalInfoFields(addifionalEventInfo, event);
		} else if (isBetween(eventID, 202288L, 202293L) ||(isBetween(eventID, 202352L, 202357L))||(isBetween(eventID, 202304L, 202309L))||(eventID == 202310L) ||(eventID == 202311L) ) {
			// For 202310 and 202311 only duser, dpriv and possibly the reason are set, with no
			// fname or fileType.
			event.setExtension("duser", Originator);
			event.setExtension("dpriv", Target);
			if (isBetween(eventID, 202288L, 202293L)) {
				event.setExtension("fname", Target);
				event.setExtension("fileType", "Role");
			} else if (isBetween(eventID, 202352L, 202357L)) {
				event.setExtension("fname", Target);
				event.setExtension("fileType", "Resource");
			} else if (isBetween(eventID, 202304L, 202309L)) {
				event.setExtension("fname", Target);
				event.setExtension("fileType", "SOD");
			}

			// For these IDs text3 is kept as the reason.
			if (eventID == 202289L || eventID == 202291L || eventID == 202293L
					|| eventID == 202353L || eventID == 202355L
					|| eventID == 202357L || eventID == 202305L
					|| eventID == 202307L || eventID == 202309L || eventID==202311L) {
				event.setExtension("reason", text3);
			}
			populateAdditionalInfoFields(addifionalEventInfo, event);
		} else if (isBetween(eventID, 202376L, 202387L)) {
			// For 202376 to 202387 a Team file name is written only when Target is non-empty.
			event.setExtension("duser", Originator);
			if (Target != null && !Target.isEmpty()) {
				event.setExtension("fname", Target);
				event.setExtension("fileType", "Team");
			}
			if (eventID == 202377L || eventID == 202385L || eventID == 202387L) {
				event.setExtension("reason", text3);
			}
		} else if (isBetween(eventID, 202368L, 202375L)) {
			// For 202368 to 202375, SubTarget is stored in the numeric custom field cn1.
			event.setExtension("suser", Originator);
			event.setExtension("duser", Target);
			event.setExtension("cn1", SubTarget);
			event.setExtension("cn1Label", "Admininstrator Level");
			if (eventID == 202369L || eventID == 202371L || eventID == 202373L
					|| eventID == 202375L) {
				event.setExtension("reason", text3);
			}
		} else if (isBetween(eventID, 202358L, 202363L)) {
			// For 202358 to 202363 the target is recorded as a Resource Association when
			// non-empty.
			event.setExtension("duser", Originator);
			if (Target != null && !Target.isEmpty()) {
				event.setExtension("fname", Target);
				event.setExtension("fileType", "Resource Association");
			}
			if (eventID == 202359L || eventID == 202361L || eventID == 202363L) {
				event.setExtension("reason", text3);
			}
		} else if (isBetween(eventID, 202272L, 202276L)) {
			// Entitlement events: text1 is labelled as the granting, revoking or processing agent
			// ID depending on the ID.
			event.setExtension("deviceProcessName", Originator);
			event.setExtension("duser", Target);
			event.setExtension("dpriv", SubTarget);
			event.setExtension("fname", SubTarget);
			event.setExtension("fileType", "Entitlement DN");
			if ((eventID == 202272L) || (eventID == 202273L)) {
				if (text1 != null && !text1.isEmpty()) {
					event.setExtension("cs1", text1);
					event.setExtension("cs1Label", "Granting Agent ID");
				}
			}
			if ((eventID == 202274L) || (eventID == 202275L)) {
				if (text1 != null && !text1.isEmpty()) {
					event.setExtension("cs1", text1);
					event.setExtension("cs1Label", "Revoking Agent ID");
				}
			}

			if ((eventID == 202276L)) {
				if (text1 != null && !text1.isEmpty()) {
					event.setExtension("cs1", text1);
					event.setExtension("cs1Label", "Processing Agent ID");
				}
			}			
			// text2 is recorded as the entitlement parameter for all five IDs in this range.
			if (text2 != null && !text2.isEmpty()) {
				event.setExtension("cs2", text2);
				event.setExtension("cs2Label", "Entitlement parameter");
			}
		} else if (isBetween(eventID, 202388L, 202389L)) {
			// For 202388 and 202389, SubTarget is recorded as the authentication type and text3 as
			// the reason, each only when non-empty.
			event.setExtension("suser", Originator);
			event.setExtension("dpriv", Target);
			if (SubTarget != null && !SubTarget.isEmpty()) {
				event.setExtension("cs1", SubTarget);
				event.setExtension("cs1Label", "Auth type");
			}
			if (text3 != null && !text3.isEmpty()) {
				event.setExtension("reason", text3);
			}
		} else if (isBetween(eventID, 202529L, 202576L)) {
			// For 202529 to 202576, only 202529 and 202530 treat the originator as a process;
			// 202531 and 202532 treat Target as a process, and the other IDs keep it as a
			// Collector UUID.
			if (isBetween(eventID, 202529L, 202530L))
				event.setExtension("deviceProcessName", Originator);
			else
				event.setExtension("duser", Originator);
			if (isBetween(eventID, 202531L, 202532L))
				event.setExtension("deviceProcessName", Target);
			else {
				if (Target != null && !Target.isEmpty()) {
					event.setExtension("cs1", Target);
					event.setExtension("cs1Label", "Collector UUID");
				}
			}
			if (text1 != null && !text1.isEmpty()) {
				event.setExtension("cs2", text1);
				event.setExtension("cs2Label", "Component Version");
			}
		} else if (isBetween(eventID, 199608L, 199611L)) {
			// For 199608 to 199611 only the originator is recorded.
			event.setExtension("deviceProcessName", Originator);
		} else if (isBetween(eventID, 200608L, 200611L)) {
			// For 200610 and 200611, text3 is written both as the reason and, when non-empty, as
			// the component version.
			event.setExtension("deviceProcessName", Originator);
			if (isBetween(eventID, 200610L, 200611L)) {
				event.setExtension("destinationServiceName", Target);
				event.setExtension("reason", text3);
			}
			if (text3 != null && !text3.isEmpty()) {
				event.setExtension("cs2", text3);
				event.setExtension("cs2Label", "Component Version");
			}
		}
		// The same event object that was passed in, so callers can also ignore the return value.
		return event;
	}

	/**
	 * Splits text of the form "id,prefix:name" into [id, name]. For example "a7,Activity: Manager
	 * Approval" gives "a7" and "Manager Approval". With no comma both entries stay null; with a
	 * comma but no colon only the ID is filled.
	 */
	private String[] getActivityNameAndId(String activity) {
		String[] activityNameId = new String[2];
		if (activity.indexOf(COMMA) != -1) {
			activityNameId[0] = activity.substring(0, activity.indexOf(COMMA));
			if (activity.indexOf(COLON) != -1) {
				// Takes everything after the first colon anywhere in the text, trimmed of
				// surrounding spaces.
				activityNameId[1] = activity.substring(activity.indexOf(COLON)+1, activity.length()).trim();
			}
		}
		return activityNameId;
	}

	/**
	 * Merges the request description, requester and date from the additional-info map into reason
	 * and msg; nothing is changed when the map is null or empty.
	 */
	private void populateAdditionalInfoFields(
			Map<String, String> additionalEventInfo, CEFEvent event) {
		if (additionalEventInfo != null && !additionalEventInfo.isEmpty()) {
			String message = event.getExtension("msg");
			StringBuilder sb = null;
			if (message != null)
				sb = new StringBuilder(message);
			else
				sb = new StringBuilder();
			String description = additionalEventInfo.get("description");
			if (description != null) {
				// An existing reason is wrapped as "Request Description: <description>; <reason>;
				// ", and without one the description alone becomes the reason.
				if (event.getExtension("reason") != null) {
					String reason = "Request Description: " + description
							+ "; " + event.getExtension("reason") + "; ";
					event.setExtension("reason", reason);
				} else {
					event.setExtension("reason", description);
				}
			}
			// msg is extended only when all three entries are present; the new text is appended
			// directly after any existing msg, with no separator.
			if ((description != null)
					&& (additionalEventInfo.get("requester") != null)
					&& (additionalEventInfo.get("requestDate") != null)) {

				sb
						.append("Request Description:")
						.append(description)
						.append("; ")
						.append("Original Requester:")
						.append(additionalEventInfo.get("requester"))
						.append("; ")
						.append("Request Date:")
						.append(additionalEventInfo.get("requestDate"));

				event.setExtension("msg", sb.toString());

			}
		}

	}

	/**
	 * Returns null for a null map or a null or empty key, so callers can pass a missing map
	 * without checking it first.
	 */
	public String getAdditionalInfo(
			Map<String, String> additionalEventInfo, String key) {
		if ((additionalEventInfo != null) && (key != null)
				&& (!key.isEmpty())) {
			return additionalEventInfo.get(key);
		}
		return null;
	}

	/**
	 * Maps log levels 1–8 to CEF severities: 1 and 2 give 9, 3 gives 8, 4 gives 7, 5 gives 4, 6
	 * gives 2, 7 gives 1 and 8 gives 0. Any other level, such as 0 or 9, leaves the default 0,
	 * e.g. level 5 returns "4".
	 */
	public String getCEFSeverity(Long severity) {
		int sev = 0;
		switch (severity.intValue()) {
		case 1:
			sev = 9;
			break;
		case 2:
			sev = 9;
			break;
		case 3:
			sev = 8;
			break;
		case 4:
			sev = 7;
			break;
		case 5:
			sev = 4;
			break;
		case 6:
			sev = 2;
			break;
		case 7:
			sev = 1;
			break;
		case 8:
			sev = 0;
			break;
		}

		return Integer.toString(sev);
	}

	/**
	 * Both bounds are inclusive, so isBetween(196614, 196609, 196614) is true.
	 */
	boolean isBetween(long num, long minValue, long maxValue) {
		return (num >= minValue) && (num <= maxValue);
	}
}
