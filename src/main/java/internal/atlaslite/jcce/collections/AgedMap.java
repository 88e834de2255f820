/*
 * Keeps String-keyed AgedObject values in a HashMap and removes entries whose age passes a limit.
 * Removal runs in kill(), which put(key, value) calls once the next-kill time has passed, so a map
 * that gets no puts is swept only when kill() is called directly. Registered listeners see each
 * sweep and can keep candidate entries. Most methods synchronize on the instance; the query
 * methods count or collect entries by age, and format() hands the entries to a formatter in sorted
 * key order.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgedMap<T extends AgedObject> implements Map<String, T>, HasLoggableName, Cloneable {

	/**
	 * Floor, in milliseconds, for both the kill period and the kill age; smaller constructor
	 * values are raised to it.
	 */
	public static final long KILL_MINIMUM = 1000;
	/**
	 * Stays null until the first addListener; kill() skips the listener pass while it is null.
	 */
	private List<AgedMapListener<T>> m_listeners;
	private HashMap<String, T> m_map;
	private String m_strLoggableName;
	/**
	 * Wall-clock time after which the next put triggers a sweep; every kill() resets it.
	 */
	private long m_lNextKillMillis;
	private long m_lKillPeriodMillis;
	private long m_lKillAgeMillis;
	/**
	 * Running total of entries removed by sweeps; clear() and remove() leave it unchanged.
	 */
	private long m_lKills;

	/**
	 * Example: a period of 200 and an age of 5000 become a period of 1000 and an age of 5000, so
	 * the first sweep is due one second after construction.
	 */
	public AgedMap(String strLoggableName, long lKillPeriodMillis, long lKillAgeMillis) {
		if (lKillPeriodMillis < KILL_MINIMUM) {
			lKillPeriodMillis = KILL_MINIMUM;
		}
		if (lKillAgeMillis < KILL_MINIMUM) {
			lKillAgeMillis = KILL_MINIMUM;
		}
		m_strLoggableName = strLoggableName;
		m_lNextKillMillis = System.currentTimeMillis() + lKillPeriodMillis;
		m_lKillPeriodMillis = lKillPeriodMillis;
		m_lKillAgeMillis = lKillAgeMillis;
		m_lKills = 0;
		m_map = new HashMap<String, T>();
	}

	@Override
	public String getLoggableName() {
		return m_strLoggableName;
	}

	public synchronized void addListener(AgedMapListener<T> aAgedMapListener) {
		if (null == m_listeners) {
			m_listeners = new ArrayList<AgedMapListener<T>>();
		}
		m_listeners.add(aAgedMapListener);
	}

	public synchronized boolean removeListener(AgedMapListener<T> aAgedMapListener) {
		if (null != m_listeners) {
			return m_listeners.remove(aAgedMapListener);
		}
		return false;
	}

	public synchronized void clearListeners() {
		m_listeners = null;
	}

	@Override
	public synchronized void clear() {
		m_map.clear();
	}

	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		// The clone gets its own HashMap and listener list, so adding or removing entries or
		// listeners on one doesn't affect the other; the stored values and listener objects are
		// shared.
		AgedMap<T> aAgedMap = (AgedMap<T>) super.clone();
		aAgedMap.m_map = new HashMap<String, T>(m_map);
		if (null != m_listeners) {
			aAgedMap.m_listeners = new ArrayList<AgedMapListener<T>>(m_listeners);
		}
		return aAgedMap;
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return (m_map.containsKey(key));
	}

	@Override
	public synchronized boolean containsValue(Object value) {
		return m_map.containsValue(value);
	}

	@Override
	public synchronized Set<Map.Entry<String, T>> entrySet() {
		return m_map.entrySet();
	}

	@Override
	public synchronized T get(Object key) {
		return m_map.get(key);
	}

	@Override
	public boolean isEmpty() {
		return (m_map.isEmpty());
	}

	@Override
	public synchronized Set<String> keySet() {
		return m_map.keySet();
	}

	@Override
	public synchronized T put(String key, T value) {
		T oReturn = m_map.put(key, value);
		// The new entry is stored before the check, so it is itself a candidate if its age already
		// exceeds the kill age.
		if (m_lNextKillMillis < System.currentTimeMillis()) {
			kill();
		}
		return oReturn;
	}

	/**
	 * Keys the value by its own getId().
	 */
	public synchronized T put(T value) {
		return put(value.getId(), value);
	}

	@Override
	public synchronized void putAll(Map<? extends String, ? extends T> t) {
		// Unlike put, this never checks the kill time.
		m_map.putAll(t);
	}

	@Override
	public synchronized T remove(Object key) {
		return m_map.remove(key);
	}

	@Override
	public synchronized int size() {
		return m_map.size();
	}

	@Override
	public synchronized Collection<T> values() {
		return m_map.values();
	}

	public long getKills() {
		return m_lKills;
	}

	/**
	 * Returns the value with the largest getAge(); on a tie the first one met in HashMap order
	 * wins, and an empty map gives null.
	 */
	public synchronized T getOldest() {
		AgedObject oOldest = null;
		for (AgedObject aAgedObject : m_map.values()) {
			if (null == oOldest) {
				oOldest = aAgedObject;
			} else {
				if (aAgedObject.getAge() > oOldest.getAge()) {
					oOldest = aAgedObject;
				}
			}
		}
		return (T) oOldest;
	}

	public synchronized long howManyOlderThan(long lAge) {
		long lReturn = 0;
		for (Map.Entry<String, T> aEntry : m_map.entrySet()) {
			// Strictly greater, so an entry whose age equals lAge is not counted.
			if (aEntry.getValue().getAge() > lAge) {
				lReturn++;
			}
		}
		return lReturn;
	}

	public static final String ALLOLDERTHAN_OLDEST = "oldest";
	public static final String ALLOLDERTHAN_YOUNGEST = "youngest";
	public static final String ALLOLDERTHAN_COUNT = "count";

	/**
	 * Example: ages 5, 12 and 30 with lAge 10 give count 2, oldest 30 and youngest 12, and the two
	 * matching values are added to oCollect when it isn't null.
	 */
	public synchronized Map<String, Long> getAllOlderThan(long lAge, Collection<T> oCollect) {
		// Starting at lAge is enough because every match is above it; with no match, both bounds
		// are reported as 0.
		long lOldest = lAge;
		long lYoungest = Long.MAX_VALUE;
		long lCount = 0;
		for (Map.Entry<String, T> aEntry : m_map.entrySet()) {
			T aT = aEntry.getValue();
			long lTAge = aT.getAge();
			if (lTAge > lAge) {
				lCount++;
				if (lTAge > lOldest) {
					lOldest = lTAge;
				}
				if (lTAge < lYoungest) {
					lYoungest = lTAge;
				}
				if (null != oCollect) {
					oCollect.add(aT);
				}
			}
		}
		if (0 == lCount) {
			lOldest = 0;
			lYoungest = 0;
		}
		HashMap<String, Long> oReturnMap = new HashMap<String, Long>();
		oReturnMap.put(ALLOLDERTHAN_OLDEST, new Long(lOldest));
		oReturnMap.put(ALLOLDERTHAN_YOUNGEST, new Long(lYoungest));
		oReturnMap.put(ALLOLDERTHAN_COUNT, new Long(lCount));
		return oReturnMap;
	}

	public synchronized void kill() {
		if (0 != m_map.size()) {
			List<String> oKillList = new ArrayList<String>();
			// Keys are gathered first and removed afterwards, so the HashMap isn't changed while
			// its entry set is being iterated.
			for (Map.Entry<String, T> aEntry : m_map.entrySet()) {
				if (aEntry.getValue().getAge() > m_lKillAgeMillis) {
					oKillList.add(aEntry.getKey());
				}
			}
			// Every listener sees the whole candidate list under one shared pass id, and a
			// candidate is kept if any listener returns false from toBeRemoved.
			if (null != m_listeners) {
				String passId = UUIDFactory.newRandomUUID();
				List<String> oSaved = new ArrayList<String>();
				for (AgedMapListener<T> aAgedMapListener : m_listeners) {
					aAgedMapListener.startRemovalPass(passId, m_map.size(), oKillList.size());
					for (int i = 0; i < oKillList.size(); i++) {
						T aT = m_map.get(oKillList.get(i));
						if (!aAgedMapListener.toBeRemoved(passId, aT)) {
							oSaved.add(oKillList.get(i));
						}
					}
					aAgedMapListener.endRemovalPass(passId);
				}
				for (String strSaved : oSaved) {
					// A key saved by several listeners appears here several times; the first
					// removal takes it off the kill list and the later ones find nothing.
					oKillList.remove(strSaved);
				}
			}
			for (int i = 0; i < oKillList.size(); i++) {
				m_map.remove(oKillList.get(i));
			}
			// Only entries actually removed are counted.
			m_lKills += oKillList.size();
		}
		// Runs even on an empty map, pushing the next sweep a full period away.
		m_lNextKillMillis = System.currentTimeMillis() + m_lKillPeriodMillis;
	}

	public synchronized String format(AgedMapFormatter aAgedMapFormatter) {
		if (null != aAgedMapFormatter) {
			// The second argument is milliseconds until the next sweep, and it is negative when a
			// sweep is overdue but no put has triggered it.
			aAgedMapFormatter.startAgedMap(getLoggableName(),
					m_lNextKillMillis - System.currentTimeMillis(),
					m_lKillPeriodMillis,
					m_lKills);
			List<String> oKeys = new ArrayList<String>(m_map.keySet());
			Collections.sort(oKeys);
			aAgedMapFormatter.startEntries(oKeys.size());
			for (String strKey : oKeys) {
				aAgedMapFormatter.entry(strKey, m_map.get(strKey));
			}
			aAgedMapFormatter.endAgedMap();
			return aAgedMapFormatter.getResult();
		}
		return null;
	}

}
