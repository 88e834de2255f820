/*
 * Keeps per-channel tallies of XDS operations, with five Counter objects each for subscriber and
 * publisher, indexed by the stage constants CHANNEL_INPUT through COMMAND_RESULTS. Each Counter
 * holds 18 fixed counts laid out as in NAME_TO_INDEX, plus a map for any other element name.
 * Counters are fed by updateCounts, which counts every element child of an nds/input document, or
 * else the document element itself. Counts go out as XML through countsReport or as JSON through
 * Counter.toJson. They are persisted through save and the PersistentData constructor, which write
 * and read an op-counters section holding last-reset-time and per-stage counters elements keyed by
 * index.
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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

public class OpCounters {
    public static final int CHANNEL_INPUT = 0;
    public static final int POST_EVENT_TRANSFORM = 1;
    public static final int INSIDE_DOMAIN_TRANSLATION = 2;
    public static final int CHANNEL_OUTPUT = 3;
    public static final int COMMAND_RESULTS = 4;
    /**
     * The persisted layout is op-counters, containing subscriber and publisher, each containing
     * counters elements with an index attribute, which hold the operation count elements.
     */
    private static final ExpandedQName TAG_OP_COUNTERS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "op-counters");
    private static final ExpandedQName TAG_SUBSCRIBER = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "subscriber");
    private static final ExpandedQName TAG_PUBLISHER = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "publisher");
    private static final ExpandedQName TAG_COUNTERS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "counters");
    private static final ExpandedQName ATTR_LAST_RESET_TIME = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "last-reset-time");
    private static final ExpandedQName ATTR_INDEX = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "index");
    /**
     * Report element names, one per stage constant; the subscriber and publisher lists differ only
     * at index 2 (pre-output versus post-input transformation).
     */
    private static final ExpandedQName[] SUBSCRIBER_COUNT_TAG_NAMES = new ExpandedQName[]{new ExpandedQName(NamespaceName.NULL_NAMESPACE, "reported-events"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-event-transformation"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "pre-output-transformation"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "commands"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "command-results")};
    private static final ExpandedQName[] PUBLISHER_COUNT_TAG_NAMES = new ExpandedQName[]{new ExpandedQName(NamespaceName.NULL_NAMESPACE, "reported-events"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-event-transformation"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "post-input-transformation"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "commands"), new ExpandedQName(NamespaceName.NULL_NAMESPACE, "command-results")};
    /**
     * Slots in Counter.counts; the order must match NAME_TO_INDEX, and OPERATION_COUNT equals its
     * length, which Counter sizes as a literal 18.
     */
    private static final int INDEX_STATUS = 0;
    private static final int INDEX_MODIFY = 1;
    private static final int INDEX_QUERY = 2;
    private static final int INDEX_INSTANCE = 3;
    private static final int INDEX_MODIFY_PASSWORD = 4;
    private static final int INDEX_ADD = 5;
    private static final int INDEX_ADD_ASSOCIATION = 6;
    private static final int INDEX_SYNC = 7;
    private static final int INDEX_DELETE = 8;
    private static final int INDEX_RENAME = 9;
    private static final int INDEX_MOVE = 10;
    private static final int INDEX_QUERY_EX = 11;
    private static final int INDEX_QUERY_SCHEMA = 12;
    private static final int INDEX_MODIFY_ASSOCIATION = 13;
    private static final int INDEX_CHECK_PASSWORD = 14;
    private static final int INDEX_CHECK_OBJECT_PASSWORD = 15;
    private static final int INDEX_REMOVE_ASSOCIATION = 16;
    private static final int INDEX_GET_NAMED_PASSWORD = 17;
    private static final int OPERATION_COUNT = 18;
    /**
     * Maps a count slot to its operation element name; getIndex searches it linearly, so an
     * element equal to entry 5 (EX_ADD) is counted in slot INDEX_ADD.
     */
    private static ExpandedQName[] NAME_TO_INDEX = new ExpandedQName[]{NdsDtd.EX_STATUS, NdsDtd.EX_MODIFY, NdsDtd.EX_QUERY, NdsDtd.EX_INSTANCE, NdsDtd.EX_MODIFY_PASSWORD, NdsDtd.EX_ADD, NdsDtd.EX_ADD_ASSOCIATION, NdsDtd.EX_SYNC, NdsDtd.EX_DELETE, NdsDtd.EX_RENAME, NdsDtd.EX_MOVE, NdsDtd.EX_QUERY_EX, NdsDtd.EX_QUERY_SCHEMA, NdsDtd.EX_MODIFY_ASSOCIATION, NdsDtd.EX_CHECK_PASSWORD, NdsDtd.EX_CHECK_OBJECT_PASSWORD, NdsDtd.EX_REMOVE_ASSOCIATION, NdsDtd.EX_GET_NAMED_PASSWORD};
    /**
     * One counter per stage, indexed 0 to 4 by the stage constants; reset relies on both arrays
     * having the same length.
     */
    private Counter[] subscriberCounters = new Counter[]{new Counter(), new Counter(), new Counter(), new Counter(), new Counter()};
    private Counter[] publisherCounters = new Counter[]{new Counter(), new Counter(), new Counter(), new Counter(), new Counter()};
    private Date lastReset = null;

    public OpCounters() {
        this.lastReset = new Date();
    }

    /**
     * load runs after this(), so a stored last-reset time replaces the construction time, and
     * without one the construction time stays.
     */
    public OpCounters(PersistentData persistentData) {
        this();
        this.load(persistentData);
    }

    /**
     * which is a stage constant from 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public OpCounters.Counter getSubscriberCounter(int which) {
        return this.subscriberCounters[which];
    }

    public OpCounters.Counter getPublisherCounter(int which) {
        return this.publisherCounters[which];
    }

    public Date getResetTime() {
        return this.lastReset;
    }

    public void reset() {
        this.lastReset = new Date();

        for(int i = 0; i < this.subscriberCounters.length; ++i) {
            this.subscriberCounters[i].reset();
            this.publisherCounters[i].reset();
        }

    }

    /**
     * Each parent gets one child per stage that has any counts, named from that channel's tag
     * list; stages with no counts add nothing.
     */
    public void countsReport(ElementImpl subscriberParent, ElementImpl publisherParent) {
        this.reportCounts(subscriberParent, this.subscriberCounters, SUBSCRIBER_COUNT_TAG_NAMES);
        this.reportCounts(publisherParent, this.publisherCounters, PUBLISHER_COUNT_TAG_NAMES);
    }

    private void reportCounts(ElementImpl parent, OpCounters.Counter[] counters, ExpandedQName[] tagNames) {
        DocumentImpl doc = parent.getOwnerDocumentEx();

        for(int i = 0; i < counters.length; ++i) {
            if (counters[i].anyCounts()) {
                ElementImpl countParent = doc.createElementEx(tagNames[i]);
                parent.appendChild(countParent);
                counters[i].toXml(countParent);
            }
        }

    }

    private void load(PersistentData persistentData) {
        ElementImpl counterData = persistentData.getSection(TAG_OP_COUNTERS);
        if (counterData == null) {
            return;
        }

        // The attribute holds milliseconds since the epoch as written by save; an empty or
        // non-numeric value leaves lastReset unchanged.
        String lastResetString = counterData.getAttributeEx(ATTR_LAST_RESET_TIME);
        if (lastResetString.length() != 0) {
            try {
                this.lastReset = new Date(Long.parseLong(lastResetString));
            } catch (NumberFormatException nfe) {
            }
        }

        // Each channel element is optional; a missing one leaves that channel's counters as they
        // were.
        ElementImpl channelData = XdsUtil.getFirstChildElementByTagNameEx(counterData, TAG_SUBSCRIBER);
        if (channelData != null) {
            this.loadCounterData(this.subscriberCounters, channelData);
        }

        channelData = XdsUtil.getFirstChildElementByTagNameEx(counterData, TAG_PUBLISHER);
        if (channelData != null) {
            this.loadCounterData(this.publisherCounters, channelData);
        }

    }

    /**
     * Subscriber and publisher elements are always written, even when empty, and hold a counters
     * element only for stages with counts; the index attribute lets load put each one back in the
     * same stage.
     */
    void save(PersistentData persistentData) {
        ElementImpl counterData = persistentData.createSection(TAG_OP_COUNTERS);
        if (this.lastReset != null) {
            counterData.setAttributeEx(ATTR_LAST_RESET_TIME, Long.toString(this.lastReset.getTime()));
        }

        DocumentImpl doc = counterData.getOwnerDocumentEx();
        ElementImpl channelData = doc.createElementEx(TAG_SUBSCRIBER);
        counterData.appendChild(channelData);
        this.saveCounterData(channelData, this.subscriberCounters);
        channelData = doc.createElementEx(TAG_PUBLISHER);
        counterData.appendChild(channelData);
        this.saveCounterData(channelData, this.publisherCounters);
    }

    private void loadCounterData(OpCounters.Counter[] channelCounters, ElementImpl channelData) {
        ElementImpl[] countersElements = XdsUtil.getChildElementsByTagNameEx(channelData, TAG_COUNTERS);

        for(int i = 0; i < countersElements.length; ++i) {
            try {
                // A non-numeric index skips only that counters element; the rest still load.
                int index = Integer.parseInt(countersElements[i].getAttributeEx(ATTR_INDEX));
                // fromXml sets values into the existing counter without clearing it first, so
                // names absent from the XML keep their current counts.
                channelCounters[index].fromXml(countersElements[i]);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    private void saveCounterData(ElementImpl parentElement, OpCounters.Counter[] channelCounters) {
        DocumentImpl doc = parentElement.getOwnerDocumentEx();

        for(int i = 0; i < channelCounters.length; ++i) {
            if (channelCounters[i].anyCounts()) {
                ElementImpl countersElement = doc.createElementEx(TAG_COUNTERS);
                parentElement.appendChild(countersElement);
                countersElement.setAttributeEx(ATTR_INDEX, Integer.toString(i));
                channelCounters[i].toXml(countersElement);
            }
        }

    }

    public static class Counter {
        /**
         * counts has one slot per NAME_TO_INDEX entry. customCounts maps any other ExpandedQName
         * to a one-element int array, so increments change the array in place without another put.
         * As a TreeMap, it yields its entries in key order.
         */
        private int[] counts = new int[18];
        private Map customCounts = new TreeMap();

        Counter() {
            this.reset();
        }

        /**
         * Also true when a custom entry exists with count 0, for example one loaded from XML as 0,
         * even though toXml and toJson then write nothing for it.
         */
        synchronized boolean anyCounts() {
            for(int i = 0; i < this.counts.length; ++i) {
                if (this.counts[i] > 0) {
                    return true;
                }
            }

            return this.customCounts != null && !this.customCounts.isEmpty();
        }

        /**
         * Appends one child per nonzero fixed count, named by NAME_TO_INDEX with the decimal count
         * as text. It then appends one child per positive custom count, in map order. For example,
         * 3 adds and 1 unknown operation give two children with texts 3 and 1.
         */
        synchronized void toXml(ElementImpl parent) {
            DocumentImpl doc = parent.getOwnerDocumentEx();

            Element countElement;
            for(int i = 0; i < this.counts.length; ++i) {
                if (this.counts[i] != 0) {
                    countElement = doc.createElementEx(OpCounters.NAME_TO_INDEX[i]);
                    parent.appendChild(countElement);
                    countElement.appendChild(doc.createTextNode(Integer.toString(this.counts[i])));
                }
            }

            if (this.customCounts != null && !this.customCounts.isEmpty()) {
                Iterator it = this.customCounts.entrySet().iterator();

                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    int count = ((int[])((int[])entry.getValue()))[0];
                    if (count > 0) {
                        countElement = doc.createElementEx((ExpandedQName)entry.getKey());
                        parent.appendChild(countElement);
                        countElement.appendChild(doc.createTextNode(Integer.toString(count)));
                    }
                }
            }

        }

        /**
         * Uses the same selection as toXml but keys each value by the name's local part only, so
         * names differing only in namespace produce the same key.
         */
        public synchronized void toJson(JSONObject parent) throws VRDException {
            for(int i = 0; i < this.counts.length; ++i) {
                if (this.counts[i] != 0) {
                    MonitorUtil.convertToJson(parent, OpCounters.NAME_TO_INDEX[i].getLocalPart(), Integer.toString(this.counts[i]));
                }
            }

            if (this.customCounts != null && !this.customCounts.isEmpty()) {
                Iterator it = this.customCounts.entrySet().iterator();

                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    int count = ((int[])((int[])entry.getValue()))[0];
                    if (count > 0) {
                        MonitorUtil.convertToJson(parent, ((ExpandedQName)entry.getKey()).getLocalPart(), Integer.toString(count));
                    }
                }
            }

        }

        /**
         * Each child whose text parses as an integer replaces the matching fixed slot, or creates
         * or overwrites a custom entry; values are not added to existing counts.
         */
        synchronized void fromXml(ElementImpl head) {
            ElementImpl[] countElements = XdsUtil.getChildElementsEx(head);

            for(int i = 0; i < countElements.length; ++i) {
                int count;
                try {
                    count = Integer.parseInt(XdsUtil.getNodeText(countElements[i]));
                } catch (NumberFormatException nfe) {
                    continue;
                }

                ExpandedQName expandedName = countElements[i].getExpandedName();
                int index = this.getIndex(expandedName);
                if (index != -1) {
                    this.counts[index] = count;
                } else {
                    int[] customCount = (int[])((int[])this.customCounts.get(expandedName));
                    if (customCount == null) {
                        customCount = new int[1];
                        this.customCounts.put(expandedName, customCount);
                    }

                    customCount[0] = count;
                }
            }

        }

        /**
         * With an nds root, each element child of the first input child is counted once; node type
         * 1 is ELEMENT_NODE, so text and comments are skipped. For example, input holding an add
         * and a modify raises the ADD and MODIFY slots by 1 each. Without an input child nothing
         * is counted, and any other root is counted once itself.
         */
        synchronized void updateCounts(DocumentImpl document) {
            ElementImpl element = document.getDocumentElementEx();
            if (element.getExpandedName().equals(NdsDtd.EX_NDS)) {
                element = XdsUtil.getFirstChildElementByTagNameEx(element, NdsDtd.EX_INPUT);
                if (element != null) {
                    for(NodeImpl node = element.getFirstChildEx(); node != null; node = node.getNextSiblingEx()) {
                        if (node.getNodeType() == 1) {
                            this.incOpCount((ElementImpl)node);
                        }
                    }
                }
            } else {
                this.incOpCount(element);
            }

        }

        /**
         * index must be 0 to 17, one of the INDEX constants.
         */
        synchronized void incOpCount(int index) {
            this.counts[index]++;
        }

        /**
         * Returns -1 for names outside the 18 standard operations, which callers route to the
         * custom map.
         */
        private int getIndex(ExpandedQName name) {
            for(int i = 0; i < OpCounters.NAME_TO_INDEX.length; ++i) {
                if (name.equals(OpCounters.NAME_TO_INDEX[i])) {
                    return i;
                }
            }

            return -1;
        }

        synchronized void incOpCount(ElementImpl opElement) {
            ExpandedQName expandedName = opElement.getExpandedName();
            int index = this.getIndex(expandedName);
            if (index != -1) {
                this.incOpCount(index);
            } else {
                this.incCustomOpCount(expandedName);
            }

        }

        /**
         * The first occurrence of a name creates its slot holding 1; later ones increment that
         * array in place.
         */
        synchronized void incCustomOpCount(ExpandedQName opName) {
            int[] count = (int[])((int[])this.customCounts.get(opName));
            if (count != null) {
                count[0]++;
            } else {
                count = new int[1];
                count[0] = 1;
                this.customCounts.put(opName, count);
            }

        }

        /**
         * Clears both fixed and custom counts, so anyCounts is false afterwards.
         */
        synchronized void reset() {
            Arrays.fill(this.counts, 0);
            this.customCounts.clear();
        }
    }
}
