/*
 * Counts per String key in a HashMap that stores only positive counts: a count that would drop to
 * zero or below removes the key, and get() reports a missing key as 0. format() passes a snapshot
 * of the pairs to a formatter in a fixed call order.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.convenience.BindStringTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class CounterMap extends HashMap<String, Long> {

	// Constants.
	private static final long serialVersionUID = 20151125L;

	@Override
	public synchronized Object clone() {
		// Returns a read-only view over a shallow copy, so the clone doesn't follow later changes
		// to this map and can't be written to.
		CounterMap myMap = (CounterMap) super.clone();
		return Collections.unmodifiableMap(myMap);
	}

	public synchronized void inc(String strKey) {
		inc(strKey, 1L);
	}

	public synchronized void inc(String strKey, long lVal) {
		// Taking the entry out first lets a non-positive result simply stay removed. Example:
		// count 3 with lVal -5 gives -2, so the key disappears; a missing key with lVal 0 or less
		// is never added.
		Long cVal = remove(strKey);
		if (null == cVal) {
			if (lVal > 0) {
				put(strKey, new Long(lVal));
			}
		} else {
			long lNew = cVal + lVal;
			if (lNew > 0) {
				put(strKey, new Long(lNew));
			}
		}
	}

	public synchronized void dec(String strKey) {
		dec(strKey, 1L);
	}

	public synchronized void dec(String strKey, long lVal) {
		Long cVal = remove(strKey);
		if (null != cVal) {
			// Decrementing a missing key does nothing.
			long lNew = cVal - lVal;
			if (lNew > 0) {
				put(strKey, new Long(lNew));
			}
		}
	}

	@Override
	public synchronized Long get(Object key) {
		Long cVal = super.get(key);
		if (null == cVal) {
			cVal = new Long(0L);
		}
		return cVal;
	}

	public synchronized Collection<BindStringTo<Long>> snap() {
		return Collections.unmodifiableCollection(snapshot());
	}

	private synchronized Collection<BindStringTo<Long>> snapshot() {
		Collection<BindStringTo<Long>> oReturn = new ArrayList<BindStringTo<Long>>();
		Iterator<String> iKeys = keySet().iterator();
		while (iKeys.hasNext()) {
			String strKey = iKeys.next();
			// Every iterated key is present, so this returns the stored count, never the 0
			// default.
			Long cVal = get(strKey);
			BindStringTo<Long> oEntry = new BindStringTo<Long>(strKey, cVal);
			oReturn.add(oEntry);
		}
		return oReturn;
	}

	public String format(CounterMapFormatter aCounterMapFormatter) {
		Collection<BindStringTo<Long>> collect = snapshot();
		// Sorts a copy by the natural order of BindStringTo; otherwise HashMap order is kept.
		if (aCounterMapFormatter.shouldSort()) {
			ArrayList<BindStringTo<Long>> list = new ArrayList<BindStringTo<Long>>(collect);
			Collections.sort(list);
			collect = list;
		}
		aCounterMapFormatter.startCounterMap();
		aCounterMapFormatter.startEntries(collect.size());
		for (BindStringTo<Long> bind : collect) {
			aCounterMapFormatter.entry(bind.getString(), bind.getValue());
		}
		aCounterMapFormatter.endEntries();
		aCounterMapFormatter.endCounterMap();
		return aCounterMapFormatter.getResult();
	}

}
