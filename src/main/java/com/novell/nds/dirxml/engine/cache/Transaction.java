package com.novell.nds.dirxml.engine.cache;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSECaseIgnoreString;
import com.novell.nds.dirxml.engine.event.DSEEventInfo;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Reads DServer cache events from a CacheInputStream until one ends a transaction, and tracks the
 * byte range they cover. commit() or abort() releases the stream; after that only the events and
 * state flags remain.
 */
public class Transaction
{
	// The following are only used for trace purposes.
	protected static LocalizedMessageSource	messageSource =
			new LocalizedMessageSource("com.novell.nds.dirxml.engine.cache.Transaction");
	/**
	 * Message keys resolved through messageSource when tracing.
	 */
	protected static final String	STARTING_CACHE_RECOVERY =
			"tt_scchr";
	protected static final String	CACHE_RECOVERY_PROCEEDING =
			"tt_cchrp";
	protected static final String	VALID_EVENT_FOUND =
			"tt_cchrv";
	protected static final String	END_OF_CACHE_DATA =
			"tt_cchrd";
	protected static final String	CACHE_RECOVERY_COMPLETED =
			"tt_cchrc";
	protected static final String	INITIATING_RESYNC =
			"tt_cchir";

	// Constants used for the optimization method
	private static final String PUBLIC_KEY_NAME = "Public Key";
	/**
	 * Prefix of the event ID for resync events queued during corruption recovery.
	 */
	private static final String RESYNC_EVENT_ID_PREAMBLE = "CacheCorruptionRecovery_";

	/**
	 * Delimiter set handed to XdsDN when parsing the old and new DNs of a type 7 transaction.
	 */
	protected static final char[]	QSLASH_DELIMS = "10.\\+=*'".toCharArray();

	private static final long	RECOVERY_MESSAGE_INTERVAL = 5000L; // 5 seconds


	private long			entryID;
	private CacheInputStream	is;
	private boolean			endTransactionReached = false;
	/**
	 * Answers isDataAvailable() once the stream has been released.
	 */
	private boolean		moreData = false;
	private boolean		committed = false;
	private CheckAbort		checkAbort;
	private EngineTrace		tracer;

	// A container for events in this transaction.
	private List	events = new LinkedList();

	// Start and end positions. -1 implies undefined.
	private long	startPos = -1;
	/**
	 * endPos moves past startPos only when an ending event is read.
	 */
	private long	endPos = -1;

	Transaction (long driverEntryID, CacheInputStream is, EngineTrace tracer)
	{
		this.entryID = driverEntryID;
		this.is = is;
		this.tracer = tracer;
		is.setTracer(tracer);

		// Both positions start where the stream is now, so an unfinished transaction covers an
		// empty range.
		startPos = endPos = is.position();
	}


	/**
	 * Create a Transaction that has already been read in.
	 *
	 * @param	driverEntryID	The driver ID.
	 * @param	eventList		A list of events in the Transaction.
	 */
	public Transaction (long driverEntryID, List eventList)
	{
		// This form has no stream: commit() and abort() do nothing and isDataAvailable() returns
		// false.
		this.entryID = driverEntryID;

		// Copy in the events.
		Iterator it = eventList.iterator();
		while (it.hasNext()) {
			// Each element must be a DSEEventInfo, or the cast throws ClassCastException.
			events.add((DSEEventInfo) it.next());
		}

		// If we have events, then we should process the last one.
		if (!events.isEmpty()) {
			// Determine if this event ends the transaction.
			endTransactionReached = isEndTransaction((DSEEventInfo)events.get(events.size() - 1));
		}
	}

	public Iterator iterator ()
	{
		return events.iterator();
	}

	/**
	 * Return the end transaction if it exists.
	 *
	 * @return		The DSEEventInfo end transaction.
	 */
	public DSEEventInfo getEndTransaction ()
	{
		// Make sure we have an end transaction
		if (!endTransactionReached) {
			return null;
		}

		// The end transaction is the last event in the container.
		return events.isEmpty()
				? null
				: (DSEEventInfo)events.get(events.size() - 1);
	}

	public boolean isEmpty ()
	{
		return events.isEmpty();
	}

	public void setCheckAbort (CheckAbort checkAbort)
	{
		this.checkAbort = checkAbort;
		is.setCheckAbort(checkAbort);
	}

	/**
	 * Reads one event and adds it. Returns false once the transaction has ended or the data runs
	 * out mid-event. After corruption recovery it returns true even though no event was added.
	 */
	public boolean getEvent () throws IOException
	{
		try {
			if (endTransactionReached) {
				return false;
			}

			// Loop until we find an event that is not of type 0.
			DSEEventInfo event;
			try {
				for (;;) {
					// Construct using an InputStream that can be limited
					// to the bounds of the event.
					DxEventInputStream eis = new DxEventInputStream(is);

					// Factory to create objects based on data type.
					event = DSEEventInfo.construct(eis);

					// Type 0 events before the first real event move the
					// start and end positions forward.
					if (event != null
							&& event.getType() == 0
							&& events.size() == 0)
					{
						// Skipped type 0 events are never added. Moving both positions keeps them
						// out of this transaction's range; after the first kept event they only
						// advance the stream.
						startPos = endPos = is.position();
					}

					if (event == null
							|| event.getType() != 0)
					{
						break;
					}
				}
			} catch (CorruptCacheException cce) {
				// Oops, we have detected cache corruption.
				StatusLog.logError(Errors.E_CACHE_INVALID_DATA, cce);

				// We need to throw away anything we have read so far.
				events.clear();

				// Now we need to try to find something that resembles an
				// EventInfo object.
				recoverCacheCorruption(is);

				// Now we commit, which will move the read position to
				// the point where recovery stopped.
				is.commit();

				// Report that something was read, even though
				// we really have no values to return.
				endTransactionReached = true;
				// Ending the transaction here stops further reads. Callers see an empty event
				// list, and getEndTransaction() returns null.
				return true;
			}

			// Determine if this event ends the transaction.
			endTransactionReached = isEndTransaction(event);

			// If the end transaction was reached, then set the end position.
			if (endTransactionReached) {
				// We want the end of the event.
				endPos = is.position();
			}

			// The ending event stays last in the list; getEndTransaction() and optimize() depend
			// on that.
			events.add(event);
			return true;
		} catch(EOFException eofe) {
			// An incomplete event at the end of the data is not an error here. Events already read
			// stay in the list and nothing is committed.
			return false;
		}
	}


	/**
	 * Check to see if there is more data available in the cache file.
	 *
	 * @return true if there is more data available, even if no events
	 * can be found.
	 */
	public boolean isDataAvailable ()
	{
		// If there is no stream
		if (is == null) {
			return moreData;
		}

		// Check for data
		try {
			return is.isDataAvailable();
		} catch (IOException ioe) {
			// A read failure is reported as no data rather than thrown.
			return false;
		}
	}


	/**
	 * Get the starting position for this Transaction.
	 *
	 * @return		The starting position for this Transaction.
	 */
	public long getStartPosition ()
	{
		return startPos;
	}


	/**
	 * Get the end position for this Transaction.
	 *
	 * @return		The end position for this Transaction.
	 */
	public long getEndPosition ()
	{
		return endPos;
	}


	/**
	 * Commit the events in this Transaction.
	 */
	public void commit ()
		throws IOException
	{
		// Already committed or aborted, or built from a list: nothing to do.
		if (is == null) {
			return;
		}

		// moreData is sampled before the commit so isDataAvailable() can still answer once the
		// stream is dropped. The finally drops the stream even if commit throws, which leaves
		// committed false and isAborted() true.
		try {
			// Still more data?
			moreData = is.isDataAvailable();

			// Commit
			is.commit();

			// It is now committed.
			committed = true;
		} finally {
			is = null;
		}
	}


	public void abort ()
		throws IOException
	{
		if (is == null) {
			return;
		}

		// Still more data
		moreData = true;

		try {
			is.abort();
		} finally {
			is = null;
		}
	}


	/**
	* Optimize this transaction in memory by removing attribute value
	* operations that cancel each other out.
	*/
	public void optimize ()
	{
		// This is only valid if we have an end transaction.
		if (!isEndTransaction()) {
			// Without an ending event the set of operations is not final, so nothing is changed.
			return;
		}

		// Only certain transaction types can be optimized.
		DSEEventInfo	endTransaction = getEndTransaction();

		int	transactionType = endTransaction != null
							? endTransaction.getType()
							: -1;

		// Any other ending type, or no ending event (-1), leaves the list untouched.
		if (transactionType != 3
				&& transactionType != 4
				&& transactionType != 7)
		{
			return;
		}

		// Build up lists of the events that pertain to each attribute,
		// then form an event list by replaying them in order.
		// Valueless events are dropped.

		// The maximum timestamp
		long	maxTimeStamp = 0L;

		// A hash whose keys are the attribute names and whose values are lists of events pertaining to those attributes.
		Map attributes = new HashMap();

		DSEEventInfo event = null;

		// Loop through the event list
		Iterator it = events.iterator();
		while (it.hasNext()) {
			// Get the next one.
			event = (DSEEventInfo) it.next();

			// Need the timestamp
			long	timestamp = event.getTimestamp();

			// Find the maximum for type 1 events.
			if (event.getType() == 1
					&& maxTimeStamp < timestamp)
			{
				// Only type 1 events feed the maximum; it is applied to the ending event at the
				// end.
				maxTimeStamp = timestamp;
			}

			// Get the attribute value.
			DSEAttributeValue value = event.getAttrValue();

			// If no attribute value, then skip it.
			if (value == null) {
				// Events without an attribute value are not collected; the ending event is
				// appended separately at the end.
				continue;
			}

			// Find the attribute name in our attributes hash map
			if (attributes.containsKey(value.getAttrName())) {
				// The attribute is already in the hash. Find the event (if it exists) in the
				// list that has the same attribute value. If the types are the same, the old
				// event is replaced by the new one. If the types differ, both are dropped.
				// If one is not found, then add the event to the list.

				// Values of syntaxes 21, 22 and 26 and of Public Key are not compared.

				// Initially assume we will not find it.
				boolean	found = false;

				// Get the DSEEventInfo from our attributes hash
				List	opList = (List) attributes.get(value.getAttrName());

				// Check to see if syntax precludes comparison.
				if (value.getSyntax() != 21
							&& value.getSyntax() != 22
							&& value.getSyntax() != 26
							&& !value.getAttrName().equals(PUBLIC_KEY_NAME)) {

					// Loop through each operation on the attribute. We will find
					// one or none that equal the current one.
					ListIterator	li = opList.listIterator();

					// At most one earlier operation matches, because a matching value is removed
					// or replaced as soon as it is found.
					while (!found && li.hasNext()) {

						DSEEventInfo ei = (DSEEventInfo) li.next();

						// If the attribute values equal, then we found it.
						if (ei.getAttrValue().equals(event.getAttrValue())) {

							// Now we need to check the type.
							if (ei.getType() == event.getType()) {
								// Remove current and add new
								li.remove();
								// The newer event moves to the end of the list. The loop has to
								// end before li.next() runs again, or the iterator throws
								// ConcurrentModificationException after this add.
								opList.add(event);

							} else {
								// One adds an attribute value. The other deletes it. So
								// we can forget both of them.
								li.remove();
							}

							// No longer looking.
							found = true;

							// If the list is now empty, remove it.
							if (opList.isEmpty()) {
								// An empty list means every operation on the attribute cancelled
								// out, so the attribute is not replayed.
								attributes.remove(value.getAttrName());
							}
						}
					}
				}

				// If we did not find it, then add it.
				// But don't include type 2 events in a type 3 transaction.
				if (!found && !(transactionType == 3
						&& event.getType() == 2)) {
					// Matching runs first, so a type 2 event in a type 3 transaction can still
					// cancel an earlier event of another type that has the same value.
					opList.add(event);
				}

			} else {
				// Type 2 events in a type 3 transaction are dropped.
				if (
					!(transactionType == 3
						&& event.getType() == 2))
				{
					// The attribute name was not in the hash. Just add it.
					List	opList = new LinkedList();
					opList.add(event);
					attributes.put(value.getAttrName(), opList);
				}
			}
		}

		// Replay each operation list in order and build the new event list.
		it = attributes.values().iterator();
		// Replay order between attributes follows HashMap iteration, not the original event order.
		// Within one attribute the order is kept.
		if (it.hasNext()) {
			// Empty the list and add the events in order
			events.clear();

			XdsDN	oldDN = null;
			XdsDN	newDN = null;

			if (transactionType == 7) {
				// Incoming New DN
				String newDNString = endTransaction.getObjectID().getDN();

				if (newDNString != null) {
					// A null new DN leaves newDN null, and checkRenameAttr() then matches nothing
					// for it.
					newDN = new XdsDN(newDNString, QSLASH_DELIMS);
				}

				// Incoming old DN
				oldDN = new XdsDN(endTransaction.getOldDN(), QSLASH_DELIMS);
			}

			// Loop through each attribute's list of operations
			while (it.hasNext()) {

				List	opList = (List) it.next();

				// Loop through this list of operations.
				ListIterator li = opList.listIterator();

				while (li.hasNext()) {
					event = (DSEEventInfo) li.next();

					if (transactionType == 7) {
						// Drop values that appear in the RDN of the old or new DN.
						if (checkRenameAttr(event.getAttrValue(), oldDN)
								|| checkRenameAttr(event.getAttrValue(), newDN)) {
							continue;
						}
					}

					events.add(event);
				}
			}

			// The ending event always goes last.
			events.add(endTransaction);

			// The end transaction must not be older than the latest type 1 event.
			long	et = endTransaction.getTimestamp();

			// For example, type 1 events stamped 100 and 250 with an ending event at 200 raise it
			// to 250; a later ending event is left as it is.
			if (et < maxTimeStamp) {
				endTransaction.setTimestamp(maxTimeStamp);
			}
		} else {
			// No attribute operations are left. A type 4 transaction is
			// dropped completely; otherwise only the end transaction is kept.
			events.clear();

			// For type 4 the list ends up empty while isEndTransaction() stays true, so
			// getEndTransaction() then returns null.
			if (transactionType != 4) {
				events.add(endTransaction);

				// But we must modify the timestamp
				long	et = endTransaction.getTimestamp();

				if (et < maxTimeStamp) {
					endTransaction.setTimestamp(maxTimeStamp);
				}
			}
		}
	}

	// Checks whether the case-ignore-string attribute value matches a component
	// of the last RDN of the given DN.
	private static boolean checkRenameAttr (DSEAttributeValue attr, XdsDN dn)
	{
		// Only case-ignore string values can match an RDN.
		if (dn == null || attr == null || !(attr instanceof DSECaseIgnoreString)) {
			return false;
		}

		// Only the component at the last index, and those reached from it through getNext(), are
		// compared. Both type and value are compared ignoring case.
		int iter = dn.getComponentCount() - 1;
		// A DN with no components matches nothing.
		if (iter < 0) {
			return false;
		}

		// Iterate the DN and see if we have a component that matches this attr
		XdsDN.DNComponent	comp = dn.getComponent(iter);
		while (comp != null) {
			if (comp.getType().equalsIgnoreCase(attr.getAttrName())
					&& comp.getValue().equalsIgnoreCase(((DSECaseIgnoreString) attr).getString()))
			{
				return true;
			}

			comp = comp.getNext();
		}

		return false;
	}


	// state methods

	public boolean isCommitted ()
	{
		return committed;
	}

	public boolean isAborted ()
	{
		// True after abort(), after a commit that threw, and for a transaction built from a list,
		// since each of these leaves is null.
		return !committed && is == null;
	}

	public boolean isEndTransaction ()
	{
		return endTransactionReached;
	}

	private boolean isEndTransaction (DSEEventInfo event)
	{
		// Only types 1 and 2 do not end a transaction.
		switch (event.getType()) {
			// Type 0 and any unknown type also end a transaction.
			case 1:
			case 2:
				return false;
			default:
				break;
		}

		return true;
	}


	private boolean checkAbort ()
	{
		// With no CheckAbort set, recovery never aborts.
		return checkAbort == null ? false : checkAbort.abort();
	}


	private String buildMsg (String msg)
	{
		// Get the driver name
		String	driverRDN = MiscDS.getEntryRDN(entryID);

		// We will build the string in a buffer.
		StringBuffer	sb = new StringBuffer(msg.length() + driverRDN.length() + 16);

		// Prefix the message with the driver name.
		sb.append('<');
		// The result has the form "<driverRDN> msg".
		sb.append(driverRDN);
		sb.append('>');
		sb.append(' ');
		sb.append(msg);

		return sb.toString();
	}


	/**
	 * An attempt is made to recover the cache by finding a new apparent transaction.
	 * This is done by searching for a unique marker indicating the beginning of
	 * an event.
	 *
	 * @param is	An InputStream to the file.
	 */
	private void recoverCacheCorruption (InputStream is)
		throws IOException
	{
		// Get the current time, so we can determine how long recovery has taken.
		long	startTime = (new Date()).getTime();

		// Work out when we last sent an update message.
		long	lastMsg = startTime;

		// Try to find a marker in this.
		byte[]	magicBuffer = new byte[DSEEventInfo.MAGIC_MARKER.length];

		// Trace the cache recovery
		if (tracer != null && tracer.getLevel() > 0) {
			tracer.pushColor(14);
			tracer.trace(STARTING_CACHE_RECOVERY, messageSource);
			tracer.pushIndent(1);
		}

		// Each pass treats the marked position as the start of a candidate event: 4 size bytes
		// followed by MAGIC_MARKER. On a mismatch the scan rewinds to the mark and moves on by one
		// byte. Integer.MAX_VALUE keeps the mark valid however far the scan reads.
		try {
			// Mark it, but do not limit the size.
			is.mark(Integer.MAX_VALUE);

			// Skip past the event's size field.
			is.skip(4);

			// Loop until we find the end.
			while(true) {
				// When did we start at this pass through the loop?
				long	now = (new Date()).getTime();

				// See if we have been asked to abort.
				if (checkAbort()) {
					// The abort check runs once per candidate, so a long scan can still be
					// stopped.
					throw new AbortedIOException(buildMsg("aborted cache recovery. Elapsed time "
							+ getElapsedTime(now, startTime)
							+ " seconds."));
				}

				// Periodically report progress.
				if (now - lastMsg >= RECOVERY_MESSAGE_INTERVAL) {
					// lastMsg advances only when the interval has passed, so progress is traced at
					// most once every 5 seconds.
					if (tracer != null && tracer.getLevel() > 0) {
						tracer.trace(CACHE_RECOVERY_PROCEEDING, messageSource,
								new Integer(getElapsedTime(now, startTime)));
					}

					lastMsg = now;
				}

				// Read as many bytes as the marker has.
				int	readSize = magicBuffer.length;
				int	offset = 0;
				int	amountRead;

				do {
					amountRead = is.read(magicBuffer, offset, readSize);
					offset += amountRead;
					readSize -= amountRead;
				} while (readSize > 0 && amountRead > 0);

				// Fewer bytes than the marker length means the data ran out; the EOFException ends
				// recovery at the current position.
				if (readSize > 0) {
					throw new EOFException();
				}

				// Check to see if we have read the event marker.
				if (Arrays.equals(DSEEventInfo.MAGIC_MARKER, magicBuffer)) {
					// Make sure we have the whole event. Reset this to its
					// original position (not just where the search started).
					is.reset();
					try {
						DxEventInputStream	dxis = new DxEventInputStream(is);
						// The constructor re-reads the size field from the candidate start, so
						// validation begins at the size field.
						DSEEventInfo.validate(dxis);

						// Valid event found. Report if tracing is on.
						if (tracer != null && tracer.getLevel() > 0) {
							tracer.trace(VALID_EVENT_FOUND, messageSource);
						}

						// The scan ends only on a valid event, an EOFException or an abort.
						break;
					} catch (CorruptCacheException cce) {
						// The event is invalid. If it is one of certain object
						// event types, queue a resync of the object.
						resyncEntry(is);
					}
				} else {
					is.reset();
				}

				// Move on by one byte and mark.
				is.skip(1);
				// A new mark at each candidate start, so the next reset() returns here.
				is.mark(Integer.MAX_VALUE);
				is.skip(4);
			}
		} catch (EOFException eofe) {
			// Report it if tracing is on.
			if (tracer != null && tracer.getLevel() > 0) {
				tracer.trace(END_OF_CACHE_DATA, messageSource);
			}

			// Leave the stream at the current position.
			is.mark(Integer.MAX_VALUE);
			// Marking right before reset() leaves the position unchanged and drops the earlier
			// candidate mark.
			is.reset();
		} finally {
			// Note when we ended.
			if (tracer != null && tracer.getLevel() > 0) {
				long	now = (new Date()).getTime();
				// Runs on every exit, aborts included, so the indent and color pushed at the start
				// are popped.
				tracer.trace(CACHE_RECOVERY_COMPLETED,
						messageSource, new Integer(getElapsedTime(now, startTime)));
				tracer.popIndent();
				tracer.popColor();
			}
		}
	}


	/**
	 * Calculate the elapsed time in seconds, given the current time and the
	 * starting time.
	 *
	 * @param now		The current time in milliseconds.
	 * @param then		The start time in milliseconds.
	 */
	private int getElapsedTime (long now, long then)
	{
		// Truncates to whole seconds: 5999 ms gives 5.
		return (int)( (now - then) / 1000 );
	}


	/**
	 * Requeue the entry
	 *
	 * @param eis		The InputStream
	 */
	private void resyncEntry (InputStream eis)
	{
		// Expected layout: 4 size bytes, MAGIC_MARKER, one type byte, 7 bytes not used here, then
		// the 4-byte object ID. The mark lets every path put the stream back where it was.
		try {
			// Mark and skip 4 + magic.length
			eis.mark(Integer.MAX_VALUE);
			eis.skip(4 + DSEEventInfo.MAGIC_MARKER.length);

			// Read the op type
			int	type = eis.read();

			// -1 means the data ended. Any failure from here on lands in the catch below, which
			// only resets the stream.
			if (type < 0 || type > 10) {
				throw new Exception();
			}

			// Do we want this one?
			switch (type) {
				// Only these object event types lead to a resync.
				case 3:
				case 4:
				case 6:
				case 7:
					break;

				default:
					throw new Exception();
			}

			// Skip seven bytes, then read the 4-byte big-endian object ID.
			eis.skip(7);

			long	objID = 0L;

			for (int i = 0; i < 4; i++) {
				int b = is.read();

				if (b == -1) {
					throw new EOFException();
				}

				objID |= (long) (b << (8 * (3 - i)));
			}

			// IDs 0 and -1 are not resynced.
			if (objID != 0L && objID != -1L) {
				// Get the name
				String	dn = DDSServ.getLocalEntryName(objID, 0);

				// Trace it
				if (tracer != null && tracer.getLevel() > 0) {
					tracer.trace(INITIATING_RESYNC,
							messageSource, dn);
				}

				// Make up an event ID, using the current time.
				Date	now = new Date();
				// For example, 1234567 ms since the epoch gives CacheCorruptionRecovery_1234#567.
				String	eventID = RESYNC_EVENT_ID_PREAMBLE
						+ (now.getTime() / 1000)
						+ '#'
						+ (now.getTime() % 1000);

				// Now generate an event and queue it for the engine to handle.
				DSEEventInfo	event
						= DSEEventInfo.constructResyncEntry(objID, eventID);

				// Queue the event for the engine.
				DriverEntry	driverEntry = DriverList.findEntry(entryID);

				// With no matching driver the event is discarded.
				if (driverEntry != null) {
					driverEntry.queueEvent(event);
				}
			}

			// Reset the stream.
			eis.reset();

		} catch (Throwable t) {
			// Every failure is swallowed so a bad candidate never stops the recovery scan; a
			// failing reset is ignored as well.
			try {
				eis.reset();
			} catch (IOException ioe) {
			}
		}
	}

}
