/*
 * String constants for building CEF audit records: short CEF extension keys such as "suser" or
 * "cs1", which CEFEvent.setExtension stores and toCEFString writes as key=value pairs, and
 * descriptive label texts meant as values of the csNLabel and cnNLabel keys, plus a few other key
 * strings. The class has no state and no methods. Each String field set from a literal is a
 * compile-time constant that javac copies into the classes using it, so a changed value reaches
 * them only when they are recompiled.
 */
package com.raltarex.idm.auditing;

//@formatter:off
public class CEFConst {
	/**
	 * Keys from here down to TIME_ZONE are standard CEF extension names; they are emitted exactly
	 * as written, so changing a value changes the key that any receiving parser sees.
	 */
	public static final String DEVICE_EVENT_CATEGORY = "cat";
	public static final String DEVICE_PROCESS_NAME = "deviceProcessName";
	public static final String SOURCE_USER_ID = "suid";
	public static final String DESTINATION_USER_ID = "duid";
	public static final String DESTINATION_USER = "duser";
	public static final String SOURCE_USER = "suser";
	public static final String MESSAGE = "msg";
	public static final String SOURCE = "src";
	public static final String FILE_TYPE = "fileType";
	public static final String DEVICE_PROCESS_ID = "dvcpid";
	public static final String REASON = "reason";
	public static final String OUTCOME = "outcome";
	public static final String DEVICE_EXTERNAL_ID = "deviceExternalId";
	public static final String EXTERNAL_ID = "externalId";
	public static final String SOURCE_SERVICE_NAME = "sourceServiceName";
	public static final String DESTINATION_SERVICE_NAME = "destinationServiceName";
	public static final String DEVICE_PAYLOAD_ID = "devicePayloadId";
	public static final String DEVICE_DNS_DOMAIN = "deviceDNSDomain";
	public static final String DEVICE_RECEIPT_TIME = "rt";
	public static final String DEVICE_HOST_NAME = "dvchost";
	public static final String DEVICE_ADDRESS = "dvc";
	/**
	 * An extension key, separate from the header severity that CEFEvent.setSeverity sets; setting
	 * both puts a severity in two places of the record.
	 */
	public static final String SEVERITY = "severity";
	public static final String DEVICE_ACTION = "act";
	public static final String DESTINATION_USER_PRIVILEDGES = "dpriv";
	public static final String FILE_NAME = "fname";
	public static final String DESTINATION_PROCESS_ID = "dpid";
	public static final String FILE_ID = "fileId";
	public static final String SOURCE_USER_PREVILEDGES = "spriv";
	public static final String DESTINATION_PROCESS_NAME = "dproc";
	public static final String SOURCE_HOST = "shost";
	public static final String TIME_ZONE = "dtz";
	/**
	 * Custom slots come in pairs: csN carries the value and csNLabel the text saying what it
	 * means, so a value under cs3 is only readable alongside a cs3Label; six string slots and two
	 * number slots are defined.
	 */
	public static final String DEVICE_CUSTOM_STRING_1 = "cs1";
	public static final String DEVICE_CUSTOM_STRING_1_LABEL = "cs1Label";
	public static final String DEVICE_CUSTOM_STRING_2 = "cs2";
	public static final String DEVICE_CUSTOM_STRING_2_LABEL = "cs2Label";
	public static final String DEVICE_CUSTOM_STRING_3 = "cs3";
	public static final String DEVICE_CUSTOM_STRING_3_LABEL = "cs3Label";
	public static final String DEVICE_CUSTOM_STRING_4 = "cs4";
	public static final String DEVICE_CUSTOM_STRING_4_LABEL = "cs4Label";
	public static final String DEVICE_CUSTOM_STRING_5 = "cs5";
	public static final String DEVICE_CUSTOM_STRING_5_LABEL = "cs5Label";
	/**
	 * CEFEvent.toCEFString writes the pair stored under this exact lowercase key after every other
	 * extension.
	 */
	public static final String DEVICE_CUSTOM_STRING_6 = "cs6";
	public static final String DEVICE_CUSTOM_STRING_6_LABEL = "cs6Label";
	public static final String DEVICE_CUSTOM_NUMBER_1 = "cn1";
	public static final String DEVICE_CUSTOM_NUMBER_1_LABEL = "cn1Label";
	public static final String DEVICE_CUSTOM_NUMBER_2 = "cn2";
	public static final String DEVICE_CUSTOM_NUMBER_2_LABEL = "cn2Label";
	/**
	 * From here on the values are mostly label text rather than keys; they may contain spaces,
	 * which formatCEFValue leaves unescaped.
	 */
	public static final String LABEL_ATTRIBUTE_NAME="Attribute Name";
	public static final String LABEL_CODE="Code";
	public static final String LABEL_SCOPE="Scope";
	public static final String LABEL_TYPE="Type";
	public static final String LABEL_ASSCOCIATION="Association";
	public static final String LABEL_COLLECTOR_UUID="Collector UUID";
	public static final String LABEL_COMPONENT_VERSION="Component Version";
	/**
	 * Lowercase and unspaced, unlike its neighbours, so anything matching labels by exact text
	 * must use this form.
	 */
	public static final String LABEL_CORRELATION_ID="correlationid";
	public static final String LABEL_EVENT_GROUP_ID="Event Group ID";
	public static final String EMPTY_STRING="";
	public static final String LABEL_ROLE="Role";
	public static final String LABEL_RESOURCE="Resource";
	public static final String LABEL_SOD="SOD";
	public static final String LABEL_TEAM="Team";
	public static final String LABEL_RESOURCE_ASSN="Resource Association";
	public static final String LABEL_ENTITLEMENT_PARAM="Entitlement parameter";
	public static final String LABEL_PROCESSING_AGENT_ID ="Processing Agent ID";
	public static final String LABEL_REVOKING_AGENT_ID ="Revoking Agent ID";
	/**
	 * Label text as well, despite lacking the LABEL_ prefix.
	 */
	public static final String AUTH_TYPE ="Auth type";
	public static final String AUTH_MESSAGE ="Authorization Message";
	public static final String LABEL_GRANTING_AGENT_ID="Granting Agent ID";
	public static final String LABEL_ENTITLEMENT_DN="Entitlement DN";
	public static final String LABEL_RESOURCE_ASSN_DN="Resource Association DN";
	public static final String LABEL_ADMIN_LEVEL="Admininstrator Level";
	public static final String LABEL_TEAM_DN="Team DN";
	public static final String LABEL_DETAIL="Detail";
	public static final String LABEL_ERROR_DETAIL="Error Detail";
	public static final String LABEL_SECONDARY_USER="Secondary User";
	public static final String LABEL_AUTHOR="Author";
	public static final String LABEL_TARGET_PROCESS_NAME="Target Process Name";
	/**
	 * Typed Object, so unlike the fields around it this is not a compile-time constant and cannot
	 * be passed as a String without a cast.
	 */
	public static final Object EVENT_NAME="event_name";
	public static final String DESCRIPTION_KEY = "description";
	public static final String REQUESTER_KEY = "requester";
	public static final String REQUESTDATE_KEY = "requestDate";
	public static final String LABEL_ACTIVITY_ID = "Workflow activity ID";
}
//@formatter:on
