package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Association;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.wire.DSWire;
import com.novell.xml.dom.DOMWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import novell.jclient.JCBooleanValue;
import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;

/**
 * Shared helpers for reading, adding and removing driver associations, stored either as
 * DirXML-Associations path values or as DirXML-AssociationsLite strings.
 */
abstract public class AssociationUtil {
	protected String driverDn = null;

	protected String containerDn = null;

	protected int scope = -1;

	protected int timeoutPeriod = 1;

	protected int drvDnFlags = -1;

	protected int contDnFlag = -1;

	protected long entryID;

	protected JCContext context = null;

	/**
	 * Name of the boolean attribute written by setDriverUseNoAssocRef and
	 * clearDriverUseNoAssocRef.
	 */
	protected String useNoRefAssocAttr = "DirXML-UseNoRefAssoc";

	protected Entry[] lookupRefAssocEntry(JCContext context, String driverDN,
			long contEntryID, int scope) throws JCException,
			JCEntryInfoEmptyFieldException {

		JCContext tempContext = null; // To avoid blowing auth of caller.
		JCEntryIterator entryIter = null;
		long numEntriesFound = 0;
		Entry[] results = null;

		try {

			JCReadFilter readFilter = new JCReadFilter(false,
					new JCTimestamp(), new String[] { "DirXML-Associations" });
			JCSearchExp searchExpression = new JCSearchExp(new JCPathValue(
					"DirXML-Associations", 7, 0,
					new JCTimestamp(), driverDN, "*", -16777210));
			JCSearchFilter searchFilter = new JCSearchFilter(scope, scope, 2,
					-1, 8194, 1, readFilter, searchExpression);

			// Flags and the container entry ID are set on this duplicate, so the caller's context
			// keeps its own state. The duplicate and the iterator are released in the finally
			// block even when the search throws.
			tempContext = context.duplicate();
			tempContext.authenticate();
			tempContext.setFlags(8388610, 0);
			tempContext.setEntryID(contEntryID);

			entryIter = tempContext.createIterator(searchFilter);

			/*
			 * Compute the maximum size of the array for the result set.
			 */
			numEntriesFound = entryIter.count(0);
			int numResults = 0;
			// The first pass only sizes the result array: it sums the value counts of all entries,
			// an upper bound on matches. Entries with 2, 1 and 4 values give an array of 7.
			for (int i = 0; i < numEntriesFound; i++) {
				JCEntryData dsObject;
				if (i == 0) {
					dsObject = entryIter.current();
				} else {
					dsObject = entryIter.next(0);
				}

				numResults += dsObject.attributeValues.length;
			}

			if (numEntriesFound > 0) {

				results = new Entry[numResults];
				int matchingCount = 0;

				for (int i = 0; i < numEntriesFound; i++) {
					JCEntryData dsObject;

					if (i == 0) {
						dsObject = entryIter.first(0);
					} else {
						dsObject = entryIter.next(0);
					}

					if (dsObject == null) {
						break;
					}

					JCEntryInfo entryInfo = dsObject.entryInfo;
					long entryID = entryInfo.getEntryID();
					int j;
					// An entry ID already present in results is skipped, so an entry the iterator
					// returns again adds no further matches.
					for (j = 0; j < matchingCount; ++j) {
						if (entryID == results[j].getEntryID()) {
							break;
						}
					}

					if (j != matchingCount)
						continue;

					if (dsObject.attributeValues != null) {
						for (int j1 = 0; j1 < dsObject.attributeValues.length; j1++) {

							Entry entry = new Entry(entryInfo.getEntryDN()
									.toString(), entryID);
							JCPathValue pathValue = (JCPathValue) dsObject.attributeValues[j1];

							// The stored volume DN is standardized before the case-insensitive
							// compare, so driverDN must already be in standardized form to match.
							if (context.standardizeDN(pathValue.getVolumeDN(),
									null).equalsIgnoreCase(driverDN)) {
								entry.setAssociationState(pathValue
										.getNameSpace());
								entry.setAssociationValue(pathValue
										.getVolumePath());
								results[matchingCount++] = entry;
							}
						}
					}
				}

				// The method returns null, never an empty array, when nothing was found or nothing
				// matched. Otherwise the array is trimmed to the match count, so 3 matches out of
				// 7 slots gives length 3.
				if (matchingCount == 0) {
					results = null;
				} else if (matchingCount < numResults) {
					Entry[] tempResults = results;
					results = new Entry[matchingCount];
					System.arraycopy(tempResults, 0, results, 0, matchingCount);
				}
			}

			return results;
		} // try
		finally {
			if (entryIter != null)
				entryIter.close();
			if (tempContext != null)
				tempContext.free();
		}
	}

	protected Entry[] lookupNoRefAssocEntry(JCContext context,
			String driverDN, long contEntryID, int scope) throws JCException,
			JCEntryInfoEmptyFieldException {

		JCContext tempContext = null; // To avoid blowing auth of caller.
		JCEntryIterator entryIter = null;
		long numEntriesFound = 0;
		Entry[] results = null;

		try {

			JCReadFilter readFilter = new JCReadFilter(false,
					new JCTimestamp(), new String[] { "DirXML-AssociationsLite" });
			JCSearchExp searchExpression = new JCSearchExp(new JCCIstringValue(
					"DirXML-AssociationsLite", 15, 0,
					new JCTimestamp(), Association.getNRefAssocEscapedValue(driverDN) + "#*"));
			JCSearchFilter searchFilter = new JCSearchFilter(scope, scope, 2,
					-1, 8194, 1, readFilter, searchExpression);

			tempContext = context.duplicate();
			tempContext.authenticate();
			tempContext.setFlags(8388610, 0);
			tempContext.setEntryID(contEntryID);

			entryIter = tempContext.createIterator(searchFilter);

			/*
			 * Compute the maximum size of the array for the result set.
			 */
			numEntriesFound = entryIter.count(0);
			int numResults = 0;
			for (int i = 0; i < numEntriesFound; i++) {
				JCEntryData dsObject;
				if (i == 0) {
					dsObject = entryIter.current();
				} else {
					dsObject = entryIter.next(0);
				}

				numResults += dsObject.attributeValues.length;
			}

			if (numEntriesFound > 0) {

				results = new Entry[numResults];
				int matchingCount = 0;

				for (int i = 0; i < numEntriesFound; i++) {
					JCEntryData dsObject;

					if (i == 0) {
						dsObject = entryIter.first(0);
					} else {
						dsObject = entryIter.next(0);
					}

					if (dsObject == null) {
						break;
					}

					JCEntryInfo entryInfo = dsObject.entryInfo;
					long entryID = entryInfo.getEntryID();
					int j;
					for (j = 0; j < matchingCount; ++j) {
						if (entryID == results[j].getEntryID()) {
							break;
						}
					}

					if (j != matchingCount)
						continue;

					if (dsObject.attributeValues != null) {
						for (int j1 = 0; j1 < dsObject.attributeValues.length; j1++) {

							Entry entry = new Entry(entryInfo.getEntryDN()
									.toString(), entryID);
							JCCIstringValue stringValue = (JCCIstringValue) dsObject.attributeValues[j1];
							// The split ignores a '#' preceded by a backslash, so "A#B#1" gives
							// ["A", "B", "1"] while "A\#x#B#1" gives ["A\#x", "B", "1"]. Component
							// 0 is the driver part, 1 the value and 2 the state, matching the
							// layout written by addEntryNoRefAssociation.
							String[] comp = stringValue.getString().split("(?<!\\\\)#");

							// Only values whose driver part equals the escaped driverDN, ignoring
							// case, are kept; the search result is not taken as proof of a match.
							if (comp[0].equalsIgnoreCase(Association.getNRefAssocEscapedValue(driverDN))) {
								int state = Integer.parseInt(comp[2]);
								entry.setAssociationState(state);
								entry.setAssociationValue(comp[1]);
								results[matchingCount++] = entry;
							}
						}
					}
				}

				if (matchingCount == 0) {
					results = null;
				} else if (matchingCount < numResults) {
					Entry[] tempResults = results;
					results = new Entry[matchingCount];
					System.arraycopy(tempResults, 0, results, 0, matchingCount);
				}
			}

			return results;
		} // try
		finally {
			if (entryIter != null)
				entryIter.close();
			if (tempContext != null)
				tempContext.free();
		}
	}
	
	protected void removeEntryRefAssociation(JCContext tempContext, String driverDN,
			Entry entry, String value, boolean forceMatch) throws JCException {

		JCReadFilter readFilter = new JCReadFilter(false, new JCTimestamp(),
				new String[] {"DirXML-Associations"});
		entry.goTo(tempContext);

		JCValue[] values = new JCValue[0];

		try {
			values = JClient.readEntry(tempContext, 1, readFilter);
		} catch (JCException jce) {
			switch (jce.getErrorCode()) {
				case DSErr.ERR_NO_SUCH_VALUE :
				case DSErr.ERR_NO_SUCH_ATTRIBUTE :
					if (forceMatch) {
						/*
						 * Caller is asking for a removal of a specific association
						 * value. This removal target does not exist, so we can
						 * just return.
						 */
						return;
					}
					break;
				default :
					throw jce;
			}
		}

		int matchingCount = 0;
      	// Matched values are compacted to the front of values, overwriting slots already scanned,
      	// so the first matchingCount slots hold exactly the marked values.
      	for (int j = 0; j < values.length; j++) {
			JCPathValue pathValue = (JCPathValue) values[j];
			String volumeDN = tempContext.standardizeDN(pathValue.getVolumeDN(),
					null);
			String volumePath = pathValue.getVolumePath();

			if (volumeDN.equalsIgnoreCase(driverDN)) {
				/*
				 * Any modification of the container entry involves an
				 * attribute removal, the forceMatch field tells us we need to
				 * distinguish between this operation if we either want to
				 * force the removal of all associations, or just the
				 * association to a specific unmapped entry.
				 */
				if (volumePath.equals(value) || (!forceMatch && volumePath.length() == 0)) {
					pathValue.operation = 3;
					values[matchingCount++] = pathValue;
				}
			}
		}

		/*
		 * There were a set of attribute values returned from the read, but all
		 * of these values belong to other drivers, or there is no match of the
		 * passed in value to any association.
		 */
		if (forceMatch && (matchingCount == 0)) {
			/*
			 * We were talking about forcing a removal of a particular
			 * association, but there are no matching associations that we
			 * created for this driver 'driverDN'
			 */
			return;
		}

		// With no matches, including the empty array left after error -602 or -603 without
		// forceMatch, no modify call is made.
		if (matchingCount > 0) {
			if (matchingCount != values.length) {
				JCValue [] matchingValues = new JCValue[matchingCount];
				System.arraycopy(values, 0, matchingValues, 0, matchingCount);
				values = matchingValues;
			}

			JClient.modifyEntry(tempContext, values);
		}
	}

	protected void removeEntryNoRefAssociation(JCContext tempContext, String driverDN,
			Entry entry, String value, boolean forceMatch) throws JCException {

		JCReadFilter readFilter = new JCReadFilter(false, new JCTimestamp(),
				new String[] {"DirXML-AssociationsLite"});

		entry.goTo(tempContext);

		JCValue[] values = new JCValue[0];

		try {
			values = JClient.readEntry(tempContext, 1, readFilter);
		} catch (JCException jce) {
			switch (jce.getErrorCode()) {
				case DSErr.ERR_NO_SUCH_VALUE :
				case DSErr.ERR_NO_SUCH_ATTRIBUTE :
					if (forceMatch) {
						/*
						 * Caller is asking for a removal of a specific association
						 * value. This removal target does not exist, so we can
						 * just return.
						 */
						return;
					}
					break;
				default :
					throw jce;
			}
		}

		int matchingCount = 0;
		for (int i = 0; i < values.length; i++)
		{
			JCCIstringValue assocStr = (JCCIstringValue) values[i];
			String [] comp = assocStr.getString().split("(?<!\\\\)#");

			if (comp[0].equalsIgnoreCase(Association.getNRefAssocEscapedValue(driverDN)))
			{
				// Stored values are escaped, so the caller's raw value is escaped before
				// comparison. Without forceMatch an empty value part also matches.
				if (comp[1].equals(Association.getNRefAssocEscapedValue(value)) ||
						(!forceMatch && comp[1].length() == 0))
				{
					 assocStr.operation = 3;
					 values[matchingCount++] = assocStr;
				}
			}
		}

		/*
		 * There were a set of attribute values returned from the read, but all
		 * of these values belong to other drivers, or all of these associations
		 * are associated with unmapped entries on the driver side, or all of
		 * them are non-zero string and none matches the passed in value.
		 */
		if (forceMatch && (matchingCount == 0)) {
			/*
			 * We were talking about forcing a removal of a particular
			 * association, but there are no matching associations that we
			 * created for this driver 'driverDN'
			 */
			return;
		}

		if (matchingCount > 0) {
			if (matchingCount != values.length) {
				JCValue [] matchingValues = new JCValue[matchingCount];
				System.arraycopy(values, 0, matchingValues, 0, matchingCount);
				values = matchingValues;
			}

			JClient.modifyEntry(tempContext, values);
		}
	}

	protected void addEntryNoRefAssociation(JCContext tempContext, String driverDN,
			Entry entry, String value, int nameSpace) throws JCException {
		addEntryNoRefAssociation(tempContext, driverDN, entry, value, null, null, nameSpace);
	}

	protected void addEntryNoRefAssociation(JCContext tempContext, String driverDN,
			Entry entry, String value, String oldConnDN, String newConnDN, int nameSpace) throws JCException {
		entry.goTo(tempContext);

		JCValue[] values = new JCValue[1];
		JCCIstringValue association;

		// If there is a non-empty current fanout connection DN and the old fanout
		// connection DN is also non-empty, rename the connection portion of the
		// association value.
		if (newConnDN != null && newConnDN.length() > 0 &&
				oldConnDN != null && oldConnDN.length() > 0)
		{
			// The rename runs on the raw value before escaping, so oldConnDN is compared against
			// the unescaped connection part.
			value = renameFanoutConnectionDN(value, oldConnDN, newConnDN);
		}

		// The stored string is escaped driver DN, '#', escaped value, '#', nameSpace; escaped
		// parts E1 and E2 with nameSpace 1 give "E1#E2#1".
		String assocStr = Association.getNRefAssocEscapedValue(driverDN)
				+ "#" + Association.getNRefAssocEscapedValue(value)
				+ "#" + nameSpace;

		association = new JCCIstringValue(
				"DirXML-AssociationsLite", 2, 0,
				new JCTimestamp(), assocStr);
		values[0] = association;

		JClient.modifyEntry(tempContext, values);
	}

    protected String renameFanoutConnectionDN(String oldAssocValue, String oldConnDN, String newConnDN)
    {
        // StringTokenizer skips empty tokens, so "x$$y" counts as two tokens and is rebuilt with a
        // single '$'. A value with any other token count is returned unchanged.
        StringTokenizer st = new StringTokenizer(oldAssocValue,"$");
        // There are exactly two components for fanout scheme,
        // First is connection DN and second is driver publisher assigned
        // Association String
        if(st.countTokens() == 2) 
        {
			String oldConnDnInAssoc = st.nextToken();
			// Make sure the first component of fanout association is
			// source driver connection DN before renaming it
			if(oldConnDnInAssoc.equalsIgnoreCase(oldConnDN))
			{
				String associationComponent = st.nextToken();
				return newConnDN + "$" + associationComponent; // return the renamed fanout association
			}
        }
        
		return oldAssocValue;
    }

	protected void addEntryRefAssociation(JCContext tempContext, String driverDN,
			Entry entry, String value, int nameSpace) throws JCException {
		entry.goTo(tempContext);

		JCValue[] values = new JCValue[1];

		JCPathValue association = new JCPathValue(
				"DirXML-Associations", 2, 0,
				new JCTimestamp(), driverDN, value, nameSpace);
		values[0] = association;

		JClient.modifyEntry(tempContext, values);
	}
	
	protected void setDriverUseNoAssocRef(JCContext tempContext, Entry driverEntry) throws JCException
	{
		driverEntry.goTo(tempContext);

		JCValue[] values = new JCValue[1];
		
		JCBooleanValue booleanValue;
		booleanValue = new JCBooleanValue(useNoRefAssocAttr,
				5, 0, new JCTimestamp(), true);

		values[0] = booleanValue;

		JClient.modifyEntry(tempContext, values);
	}

	protected void clearDriverUseNoAssocRef(JCContext tempContext, Entry driverEntry) throws JCException
	{
		driverEntry.goTo(tempContext);

		JCValue[] values = new JCValue[1];
		
		JCBooleanValue booleanValue;
		// Sends the same true value as setDriverUseNoAssocRef; only the operation code differs.
		booleanValue = new JCBooleanValue(useNoRefAssocAttr,
				3, 0, new JCTimestamp(), true);

		values[0] = booleanValue;

		JClient.modifyEntry(tempContext, values);
	}
	
	/**
	 * Registers the result document for the given timeoutPeriod and the
	 * identifier of the DirXML verb instance performing the processing, and
	 * returns the result handle and length for the driver.
	 */
	protected byte[] saveResult(Document resultDoc, int timeoutPeriod, long entryID)
			throws DSErr {

		int resultHandle = 0;
		int resultLength = 0;

		try {
			if (resultDoc != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
				domWriter.setWriteDeclaration(true);
				domWriter.setIndent(true);
				domWriter.write();
				domWriter.flush();
				baos.close();

				byte[] documentBytes = baos.toByteArray();
				resultHandle = DirXMLVerbs.registerResult(documentBytes,
						timeoutPeriod, entryID, 2L);
				resultLength = documentBytes.length;
			}

			// Create the result message for the driver.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			// The reply is always 8 bytes: result handle, then result length. A null document
			// yields handle 0 and length 0.
			DSWire.WPutInt32(baos, resultHandle);
			DSWire.WPutInt32(baos, resultLength);

			baos.close();
			return baos.toByteArray();
		} catch (IOException ioe) {
			// Both serialization and registration failures surface to the caller only as DSErr
			// -255.
			throw new DSErr(-255);
		} catch (IllegalStateException e) {
			throw new DSErr(-255);
		}
	}

}
