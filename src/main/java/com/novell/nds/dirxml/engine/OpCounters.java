/*
 * Tallies the XML operations passing through the subscriber and publisher channels, with one
 * Counter for each of five stages per channel. A Counter counts operations whose element name is
 * in NAME_TO_INDEX in a fixed array, and counts any other element name in a map keyed by its
 * qualified name. Counts grow through updateCounts or incOpCount. They can be written as report
 * XML or JSON, or saved to and loaded from an "op-counters" section of PersistentData. Saved
 * counters carry their array index, so load puts each one back into the same stage slot. Each
 * Counter synchronizes its own methods; OpCounters itself takes no lock.
 */
package com.novell.nds.dirxml.engine;

import com.norberen.idm.monitor.MonitorUtil;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

public class OpCounters
{
	// Counting of the number of different types of operations flowing through the subscriber and publisher channels.

    public static final int CHANNEL_INPUT = 0;
    /**
     * These stage values index both counter arrays and both report tag-name arrays, so they must
     * stay below five.
     */
    public static final int POST_EVENT_TRANSFORM = 1;
    public static final int INSIDE_DOMAIN_TRANSLATION = 2;
    public static final int CHANNEL_OUTPUT = 3;
    public static final int COMMAND_RESULTS = 4;

	/**
	 * These tags form only the persisted layout: op-counters, then subscriber or publisher, then
	 * counters elements with an index attribute. Reports use the per-channel tag-name arrays
	 * instead.
	 */
	private static final ExpandedQName TAG_OP_COUNTERS			= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "op-counters");
	private static final ExpandedQName TAG_SUBSCRIBER			= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "subscriber");
	private static final ExpandedQName TAG_PUBLISHER			= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "publisher");
	private static final ExpandedQName TAG_COUNTERS 			= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "counters");
	private static final ExpandedQName ATTR_LAST_RESET_TIME		= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "last-reset-time");
	private static final ExpandedQName ATTR_INDEX				= new ExpandedQName(NamespaceName.NULL_NAMESPACE, "index");

	/**
	 * Position i names the report element for subscriberCounters[i]. reportCounts indexes this
	 * array with the counter array's indexes, so both need the same length, five.
	 */
	private static final ExpandedQName [] SUBSCRIBER_COUNT_TAG_NAMES = {
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "reported-events"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-event-transformation"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "pre-output-transformation"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "commands"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "command-results")
	};

	/**
	 * This array matches the subscriber one except at stage 2, which uses a publisher-specific
	 * name.
	 */
	private static final ExpandedQName [] PUBLISHER_COUNT_TAG_NAMES = {
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "reported-events"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-event-transformation"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-input-transformation"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "commands"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "command-results")
	};

    /**
     * These are slots in Counter.counts; OPERATION_COUNT must equal how many there are, 18, and
     * the length of NAME_TO_INDEX.
     */
    private static final int INDEX_STATUS                 = 0;
    private static final int INDEX_MODIFY                 = 1;
    private static final int INDEX_QUERY                  = 2;
    private static final int INDEX_INSTANCE               = 3;
    private static final int INDEX_MODIFY_PASSWORD        = 4;
    private static final int INDEX_ADD                    = 5;
    private static final int INDEX_ADD_ASSOCIATION        = 6;
    private static final int INDEX_SYNC                   = 7;
    private static final int INDEX_DELETE                 = 8;
    private static final int INDEX_RENAME                 = 9;
    private static final int INDEX_MOVE                   = 10;
    private static final int INDEX_QUERY_EX               = 11;
    private static final int INDEX_QUERY_SCHEMA           = 12;
    private static final int INDEX_MODIFY_ASSOCIATION     = 13;
    private static final int INDEX_CHECK_PASSWORD         = 14;
    private static final int INDEX_CHECK_OBJECT_PASSWORD  = 15;
    private static final int INDEX_REMOVE_ASSOCIATION     = 16;
    private static final int INDEX_GET_NAMED_PASSWORD     = 17;

    private static final int OPERATION_COUNT = 18;

    /**
     * getIndex searches this array from the start, so a name found at position i is counted in
     * counts[i].
     */
    private static ExpandedQName [] NAME_TO_INDEX = {
        // These names must be in the same order as the INDEX_* values above.
        NdsDtd.EX_STATUS,
        NdsDtd.EX_MODIFY,
        NdsDtd.EX_QUERY,
        NdsDtd.EX_INSTANCE,
        NdsDtd.EX_MODIFY_PASSWORD,
        NdsDtd.EX_ADD,
        NdsDtd.EX_ADD_ASSOCIATION,
        NdsDtd.EX_SYNC,
        NdsDtd.EX_DELETE,
        NdsDtd.EX_RENAME,
        NdsDtd.EX_MOVE,
        NdsDtd.EX_QUERY_EX,
        NdsDtd.EX_QUERY_SCHEMA,
        NdsDtd.EX_MODIFY_ASSOCIATION,
        NdsDtd.EX_CHECK_PASSWORD,
        NdsDtd.EX_CHECK_OBJECT_PASSWORD,
        NdsDtd.EX_REMOVE_ASSOCIATION,
        NdsDtd.EX_GET_NAMED_PASSWORD
    };

	/**
	 * reset walks both arrays with subscriberCounters.length, so the publisher array must be at
	 * least as long.
	 */
	private	Counter [] subscriberCounters = {
		new Counter(), new Counter(), new Counter(), new Counter(), new Counter()
	};
	private	Counter [] publisherCounters = {
		new Counter(), new Counter(), new Counter(), new Counter(), new Counter()
	};

	/**
	 * Set to the current time when constructed and on each reset; load may replace it with a saved
	 * millisecond value.
	 */
	private Date lastReset = null;

	public OpCounters() {
		lastReset = new Date();
	}

	/**
	 * this() runs first, so if the saved data has no section or no usable timestamp, the reset
	 * time stays at construction time.
	 */
	public OpCounters(PersistentData persistentData) {
		this();

		load(persistentData);
	}

	/**
	 * which should be a stage constant from 0 to 4; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Counter getSubscriberCounter(int which) {
		return subscriberCounters[which];
	}

	public Counter getPublisherCounter(int which) {
		return publisherCounters[which];
	}

	public Date getResetTime() {
		return lastReset;
	}

	/**
	 * Clears the fixed and custom counts of all ten counters and restarts the reset clock.
	 */
	public void reset() {
		lastReset = new Date();

		for (int i = 0; i < subscriberCounters.length; i++) {
			subscriberCounters[i].reset();
			publisherCounters[i].reset();
		}
	}

	public void countsReport(ElementImpl subscriberParent, ElementImpl publisherParent) {
		reportCounts(subscriberParent, subscriberCounters, SUBSCRIBER_COUNT_TAG_NAMES);
		reportCounts(publisherParent, publisherCounters, PUBLISHER_COUNT_TAG_NAMES);
	}

	/**
	 * Elements are made by the parent's own owner document so they can be appended to it. A
	 * counter with nothing to report adds no element.
	 */
	private void reportCounts(ElementImpl parent, Counter [] counters, ExpandedQName [] tagNames) {
		DocumentImpl doc = parent.getOwnerDocumentEx();
		ElementImpl countParent;

		for (int i = 0; i < counters.length; i++) {
			if (counters[i].anyCounts()) {
				countParent = doc.createElementEx(tagNames[i]);
				parent.appendChild(countParent);
				counters[i].toXml(countParent);
			}
		}

	}

	/**
	 * If the section is missing, the method returns and all defaults stay. A timestamp that does
	 * not parse as a long is ignored, keeping the constructor's time.
	 */
	private void load(PersistentData persistentData) {
		ElementImpl counterData = persistentData.getSection(TAG_OP_COUNTERS);

		if (counterData == null) {
			return;
		}

		String lastResetString = counterData.getAttributeEx(ATTR_LAST_RESET_TIME);

		// An empty attribute is skipped here rather than sent to parseLong.
		if (lastResetString.length() != 0) {
			try {
				lastReset = new Date(Long.parseLong(lastResetString));
			}
			catch (NumberFormatException ignore) {
			}
		}

		// Each channel loads only when its element exists, so a file holding only publisher data
		// leaves the subscriber counters at zero.
		ElementImpl channelData = XdsUtil.getFirstChildElementByTagNameEx(counterData, TAG_SUBSCRIBER);

		if (channelData != null) {
			loadCounterData(subscriberCounters, channelData);
		}

		channelData = XdsUtil.getFirstChildElementByTagNameEx(counterData, TAG_PUBLISHER);

		if (channelData != null) {
			loadCounterData(publisherCounters, channelData);
		}

	}

	/**
	 * Both channel elements are always written, even when empty. Inside them, only counters with
	 * counts get a counters child. For example, if only publisher stage 4 has counts, the output
	 * holds an empty subscriber element and a publisher element with one counters element whose
	 * index is "4".
	 */
	void save(PersistentData persistentData) {
		ElementImpl counterData = persistentData.createSection(TAG_OP_COUNTERS);

		if (lastReset != null) {
			counterData.setAttributeEx(ATTR_LAST_RESET_TIME, Long.toString(lastReset.getTime()));
		}

		DocumentImpl doc = counterData.getOwnerDocumentEx();

		ElementImpl channelData = doc.createElementEx(TAG_SUBSCRIBER);

		counterData.appendChild(channelData);

		saveCounterData(channelData, subscriberCounters);

		channelData = doc.createElementEx(TAG_PUBLISHER);

		counterData.appendChild(channelData);

		saveCounterData(channelData, publisherCounters);

	}

	/**
	 * The index attribute picks the slot that fromXml fills. A non-numeric index skips that
	 * element, and only NumberFormatException is caught here.
	 */
	private void loadCounterData(Counter [] channelCounters, ElementImpl channelData) {
		ElementImpl [] countersElements = XdsUtil.getChildElementsByTagNameEx(channelData, TAG_COUNTERS);

		int index;

		for (int i = 0; i < countersElements.length; i++) {
			try {
				index = Integer.parseInt(countersElements[i].getAttributeEx(ATTR_INDEX));
				channelCounters[index].fromXml(countersElements[i]);
			}
			catch (NumberFormatException ignore) {
			}
		}

	}

	/**
	 * The index attribute records position i, so that loadCounterData can put the counts back in
	 * the same stage.
	 */
	private void saveCounterData(ElementImpl parentElement, Counter [] channelCounters) {
		DocumentImpl doc = parentElement.getOwnerDocumentEx();
		ElementImpl countersElement;

		for (int i = 0; i < channelCounters.length; i++) {
			if (channelCounters[i].anyCounts()) {
				countersElement = doc.createElementEx(TAG_COUNTERS);
				parentElement.appendChild(countersElement);
				countersElement.setAttributeEx(ATTR_INDEX, Integer.toString(i));
				channelCounters[i].toXml(countersElement);
			}
		}

	}



	/**
	 * Holds one stage's counts. Known operations live in counts, and unknown ones in customCounts.
	 */
	public static class Counter
	{
		private int [] counts = new int[OPERATION_COUNT];
        /**
         * The TreeMap keeps custom names in sorted key order when they are written out. Each value
         * is a one-element int array, so a count can be raised in place without putting it again.
         */
        private Map customCounts = new TreeMap();
        /**
         * Maps a namespace prefix to its namespace URI string. Output uses it to declare the
         * prefixes of custom counter names, and reset does not clear it.
         */
        private Map customNamespaceMap = new HashMap();

		Counter() {
			reset();
		}

		/**
		 * A custom entry counts here even when its value is zero, for example one loaded as "0".
		 * In that case this method returns true, yet toXml writes no element for that entry.
		 */
		synchronized boolean anyCounts() {
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) {
					return true;
				}
			}
            if(customCounts != null && !customCounts.isEmpty())
                return true;

            return false;
		}

		/**
		 * Writes fixed counts under their NAME_TO_INDEX names, then each custom count above zero.
		 * Namespace declarations go on the document element, not on parent, so a prefixed custom
		 * name resolves wherever it sits in the document.
		 */
		synchronized void toXml(ElementImpl parent) {
			DocumentImpl doc = parent.getOwnerDocumentEx();
			Element countElement;

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					countElement = doc.createElementEx(NAME_TO_INDEX[i]);
					parent.appendChild(countElement);
					countElement.appendChild(doc.createTextNode(Integer.toString(counts[i])));
				}
			}

            if(customCounts != null && !customCounts.isEmpty()) {
                int val = 0;
                // Output the counter name with number of times that operation occured.
                for (Iterator it = customCounts.entrySet().iterator(); it.hasNext();){
                    Map.Entry entry = (Map.Entry) it.next();
                    val = ((int[])entry.getValue())[0];
                    if ( val > 0 ) {
                        // The element is made from the qualified-name string without a namespace
                        // URI; its prefix is bound by the xmlns attributes added below.
                        countElement = doc.createElement((String)entry.getKey());
                        parent.appendChild(countElement);
                        countElement.appendChild(doc.createTextNode(Integer.toString(val)));
                    }
                }

                // Declare the namespace prefixes used by the custom counter names on the document element.
                if(!customNamespaceMap.isEmpty())
                    for (Iterator it = customNamespaceMap.entrySet().iterator(); it.hasNext();) {
                        Map.Entry entry = (Map.Entry) it.next();
                        doc.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/", ("xmlns:"+entry.getKey()), (String)entry.getValue());
                    }
            }


		}


		/**
		 * Fixed counts are keyed by the local part only, while custom counts use their full map
		 * key. Every value is passed to MonitorUtil as a decimal string.
		 */
		public synchronized void toJson(JSONObject parent) throws VRDException {
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] != 0) {
                    MonitorUtil.convertToJson(parent, NAME_TO_INDEX[i].getLocalPart(), Integer.toString(counts[i]));
                }
            }

			if (customCounts != null && !customCounts.isEmpty()) {
				int val = 0;
				// Output the counter name with number of times that operation occurred.
				for (Iterator it = customCounts.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					val = ((int[]) entry.getValue())[0];
					if (val > 0) {
						String json = Integer.toString(val);
						MonitorUtil.convertToJson(parent, (String) entry.getKey(), json);
					}
				}
			}
		}

		/**
		 * Each child element holds one count as text, and text that does not parse is skipped.
		 * Known names overwrite their slot instead of adding to it, and other names go into
		 * customCounts.
		 */
		synchronized void fromXml(ElementImpl head) {
            ElementImpl [] countElements = XdsUtil.getChildElementsEx(head);
			ExpandedQName expandedName;
			int index;
            int count;

			for (int i = 0; i < countElements.length; i++) {
                try {
                    count = Integer.parseInt(XdsUtil.getNodeText(countElements[i]));
                }
                catch (NumberFormatException nfe) {
                    continue;
                }

                expandedName = countElements[i].getExpandedName();

                index = getIndex(expandedName);

                if (index != -1) {
                    counts[index] = count;
                } else {
                    int customCount[] = ((int [])customCounts.get(expandedName.getQName()));
                    // A prefix is recorded only if it is non-empty and no stored prefix matches it
                    // case-insensitively. For example, if "Ns" is already stored, "ns" is not
                    // added.
                    if(expandedName.getPrefix() != null && !expandedName.getPrefix().isEmpty() && !customNamespaceMap.containsKey(expandedName.getPrefix()) && !caseInesnsitiveCheck(expandedName.getPrefix()))
                        customNamespaceMap.put(expandedName.getPrefix(), expandedName.getNamespaceName().getString());
                    if(customCount == null){
                        customCount = new int[1];
                        customCounts.put(expandedName.getQName(), customCount);
                    }
                    customCount[0] = count;
                }
			}

		}

        /**
         * Scans every stored prefix, so the cost grows with the number of distinct prefixes.
         */
        private boolean caseInesnsitiveCheck(String prefix){
            for (Iterator itr = customNamespaceMap.keySet().iterator(); itr.hasNext();) {
                String key = (String)itr.next();
                if(key.equalsIgnoreCase(prefix))
                    return true;
            }
            return false;
        }

		/**
		 * For an nds document, each element child of its first input element is counted, and text
		 * or other non-element nodes are skipped. If the nds document has no input element,
		 * nothing is counted. For any other root, the root itself counts as one operation.
		 */
		synchronized void updateCounts(DocumentImpl document) {
            NodeImpl node;

            ElementImpl element = document.getDocumentElementEx();

            if (element.getExpandedName().equals(NdsDtd.EX_NDS)) {
                element = XdsUtil.getFirstChildElementByTagNameEx(element, NdsDtd.EX_INPUT);

                if (element != null) {
                    for (node = element.getFirstChildEx(); node != null; node = node.getNextSiblingEx()) {
                        if (node.getNodeType() == NodeImpl.ELEMENT_NODE) {
                            incOpCount((ElementImpl)node);
                        }
                    }
                }
            } else {
                incOpCount(element);
            }
		}

		/**
		 * index must be from 0 to OPERATION_COUNT - 1.
		 */
		synchronized void incOpCount(int index) {
			counts[index]++;
		}

        /**
         * Compares with ExpandedQName.equals and returns -1 for any name not in NAME_TO_INDEX.
         */
        private int getIndex(ExpandedQName name) {
            for (int i = 0; i < NAME_TO_INDEX.length; i++) {
                if (name.equals(NAME_TO_INDEX[i])) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Names not in NAME_TO_INDEX fall through to the custom count.
         */
        synchronized void incOpCount(ElementImpl opElement) {
            ExpandedQName expandedName = opElement.getExpandedName();

            int index = getIndex(expandedName);

            if (index != -1) {
                incOpCount(index);
            } else {
                incCustomOpCount(expandedName);
            }
        }

        /**
         * The first time a name is seen, it gets a new count of 1; after that, the stored count
         * goes up by one. The prefix rule matches the one in fromXml.
         */
        synchronized void incCustomOpCount(ExpandedQName opName) {
            int count[] = ((int [])customCounts.get(opName.getQName()));
            if(count != null) {
                count[0]++;
            }else {
                count = new int[1];
                count[0] = 1;
                customCounts.put(opName.getQName(), count);
            }
            if(opName.getPrefix() != null && !opName.getPrefix().isEmpty() && !customNamespaceMap.containsKey(opName.getPrefix()) && !caseInesnsitiveCheck(opName.getPrefix()))
                customNamespaceMap.put(opName.getPrefix(), opName.getNamespaceName().getString());
        }

		/**
		 * The fixed counts go back to zero and the custom entries are removed. customNamespaceMap
		 * is left as is.
		 */
		synchronized void reset() {
			Arrays.fill(counts, 0);
            customCounts.clear();
		}
	}

}
