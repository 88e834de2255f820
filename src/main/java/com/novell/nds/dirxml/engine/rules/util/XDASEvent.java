/*
 * Holds one XDAS audit event as plain public text fields, and builds a shared map from each action
 * event name to its taxonomy id. The static block walks FAMILIES once when the class loads, so
 * name2id is filled before any code can read it. Instances carry no logic of their own; their
 * fields are set one by one.
 */
package com.novell.nds.dirxml.engine.rules.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A user event in the XDAS audit model, as a policy's do-generate-xdas-event
 * fills it in: observer, initiator, target and action fields, all as text.
 */
public class XDASEvent
{
	/** The XDAS event names and their taxonomy ids. */
	public static final Map name2id = new HashMap();

	/**
	 * A flat table in which each family starts with its id prefix, lists its event names in id
	 * order, and ends with null. A name's position inside its family sets the last part of its id,
	 * so inserting a name renumbers every name after it.
	 */
	private static final String[] FAMILIES = {
		// account management
		"0.0.0", "CREATE_ACCOUNT", "DELETE_ACCOUNT", "DISABLE_ACCOUNT", "ENABLE_ACCOUNT",
			"QUERY_ACCOUNT", "MODIFY_ACCOUNT", null,
		// user sessions
		"0.0.1", "CREATE_SESSION", "TERMINATE_SESSION", "QUERY_SESSION", "MODIFY_SESSION", null,
		// data items and resource elements
		"0.0.2", "CREATE_DATA_ITEM", "DELETE_DATA_ITEM", "QUERY_DATA_ITEM_ATT", "MODIFY_DATA_ITEM_ATT", null,
		// services and applications
		"0.0.3", "INSTALL_SERVICE", "REMOVE_SERVICE", "QUERY_SERVICE_CONFIG", "MODIFY_SERVICE_CONFIG",
			"DISABLE_SERVICE", "ENABLE_SERVICE", "INVOKE_SERVICE", "TERMINATE_SERVICE",
			"QUERY_SERVICE", "MODIFY_SERVICE", null,
		// peer associations
		"0.0.4", "CREATE_PEER_ASSOC", "TERMINATE_PEER_ASSOC", "QUERY_ASSOC_CONTEXT",
			"MODIFY_ASSOC_CONTEXT", "RECEIVE_DATA_VIA_ASSOC", "SEND_DATA_VIA_ASSOC", null,
		// data item and resource element content
		"0.0.5", "CREATE_DATA_ITEM_ASSOC", "TERMINATE_DATA_ITEM_ASSOC", "QUERY_DATA_ITEM_CONTENTS",
			"MODIFY_DATA_ITEM_CONTENTS", null,
	};

	static {
		// A null prefix means the next non-null entry is read as a family prefix, not an event
		// name.
		String prefix = null;
		int n = 0;
		for (int i = 0; i < FAMILIES.length; i++) {
			if (FAMILIES[i] == null) {
				// The null terminator closes the family, so the next entry starts a new one.
				prefix = null;
			}
			else if (prefix == null) {
				prefix = FAMILIES[i];
				// Numbering restarts at zero in each family.
				n = 0;
			}
			else {
				name2id.put("XDAS_AE_" + FAMILIES[i], prefix + "." + n++);
			}
		}
	}

	public String Id;
	public String Source;
	public String ObserverAccountDomain;
	public String ObserverAccountName;
	public String ObserverAccountId;
	public String ObserverEntitySystemAddress;
	public String ObserverEntitySystemName;
	public String ObserverEntityServiceName;
	public String ObserverEntityServiceComponent;
	public String InitiatorAccountDomain;
	public String InitiatorAccountName;
	public String InitiatorAccountId;
	public String InitiatorEntitySystemAddress;
	public String InitiatorEntitySystemName;
	public String InitiatorEntityServiceName;
	public String InitiatorEntityServiceComponent;
	public String InitiatorAssertions;
	public String TargetAccountDomain;
	public String TargetAccountName;
	public String TargetAccountId;
	public String TargetEntitySystemAddress;
	public String TargetEntitySystemName;
	public String TargetEntityServiceName;
	public String TargetEntityServiceComponent;
	public String TargetData;
	public String ActionEventCorrelationId;
	public String ActionEventSubevent;
	public String ActionTimeOffset;
	public String ActionEventId;
	public String ActionEventName;
	public String ActionOutcome;
}
