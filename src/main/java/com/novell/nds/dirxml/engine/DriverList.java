package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.Lock;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class handles the list of driver entries for this engine, and
 *     provides various accessor and modifier functions for that list.
 *  All functions are thread-safe.
 *
 */
public abstract class DriverList
{
    // Lock object used to synchronize access to the driver map
    private static Lock lock = new Lock();

    // Map of object IDs and their associated driver entries
    // map maps Long(objectID) to DriverEntry
    private static Map driverMap = new HashMap();

    // Map of object IDs and their associated zombie entries
    // map maps Long(objectID) to DriverEntry
    private static Map zombieMap = new HashMap();

    /**
     *  Gets a value indicating if the currently configured list of DirXML
     *     drivers is empty.  Note this synchronizes the return value with
     *     updates to the driver list.
     *
     * @return true if list is empty
     */
    public static boolean isEmpty()
    {
        lock.lockForRead();
        try
        {
            // Zombie entries still count, so the list is not empty until every zombie is killed.
            return driverMap.isEmpty() && zombieMap.isEmpty();
        } finally {
            lock.unlockForRead();
        }
    }

    /**
     *  Finds the driver entry for the given object ID, by looking in
     *     the map of configured drivers.
     *
     * @param objectID object ID of driver to find
     *
     * @return the driver entry for the given ID
     */
    public static DriverEntry findEntry(long objectID)
    {
        lock.lockForRead();
        try
        {
            // Subscriber and publisher IDs map to the same entry as the driver ID. Zombies are
            // never returned.
            return (DriverEntry)driverMap.get(new Long(objectID));
        } finally {
            lock.unlockForRead();
        }
    }

    /**
     *  Adds a new driver entry to the list, using the entry's driver,
     *     subscriber and publisher object IDs as keys.
     *
     * @param entry the entry to add
     */
    static void addEntry(DriverEntry entry)
    {
        lock.lockForWrite();
        try
        {
            // An ID of -1 is skipped, so a driver without a subscriber or publisher has fewer
            // keys.
            addEntryID(entry.getEntryID(), entry);
            addEntryID(entry.getSubEntryID(), entry);
            addEntryID(entry.getPubEntryID(), entry);
        } finally {
            lock.unlockForWrite();
        }
    }

    /**
     *  Removes the given driver entry from the list.
     *
     * @param entry the entry to remove
     */
    static void removeEntry(DriverEntry entry)
    {
        removeEntry(entry.getEntryID());
    }

    /**
     *  Removes the given driver entry from the list.
     *
     * @param objectID the ID of the entry to remove
     */
    static void removeEntry(long objectID)
    {
        lock.lockForWrite();
        try
        {
            // Any of the three IDs finds the entry, and then all of its keys are removed, not only
            // the given one.
            DriverEntry entry = (DriverEntry)driverMap.get(new Long(objectID));
            if (entry != null)
            {
                removeEntryID(entry.getEntryID());
                removeEntryID(entry.getSubEntryID());
                removeEntryID(entry.getPubEntryID());
            }
        } finally {
            lock.unlockForWrite();
        }
    }

    /**
     *  Moves the given entry from the drivers map to the zombies map.
     *
     * @param objectID the ID of the entry to make a zombie
     */
    static void makeEntryZombie(long objectID)
    {
        lock.lockForWrite();
        try
        {
            DriverEntry entry = (DriverEntry)driverMap.get(new Long(objectID));
            if (entry != null)
            {
                removeEntryID(entry.getEntryID());
                removeEntryID(entry.getSubEntryID());
                removeEntryID(entry.getPubEntryID());
                // A zombie is keyed only by its driver ID, so killZombie must be given that ID.
                zombieMap.put(new Long(entry.getEntryID()), entry);
            }
        } finally {
            lock.unlockForWrite();
        }
    }

    /**
     *  Removes the given entry object from the zombie map.
     *
     * @param objectID the ID of the zombie to remove from the map
     */
    static void killZombie(long objectID)
    {
        lock.lockForWrite();
        try
        {
            // Subscriber or publisher IDs find nothing here, so the call does nothing for them.
            DriverEntry entry = (DriverEntry)zombieMap.get(new Long(objectID));
            if (entry != null)
                removeZombieEntryID(objectID);
        } finally {
            lock.unlockForWrite();
        }
    }

    // Adds a new driver entry to the list
    // Note that the lock object should already be locked
    private static void addEntryID(long entryID, DriverEntry entry)
    {
        // Callers must hold the write lock; -1 marks an absent ID.
        if (entryID != -1)
            driverMap.put(new Long(entryID), entry);
    }

    // Removes the given driver entry from the list
    // Note that the lock object should already be locked
    private static void removeEntryID(long entryID)
    {
        if (entryID != -1)
            driverMap.remove(new Long(entryID));
    }

    // Removes the given entry object from the zombie list
    // Note that the lock object should already be locked
    private static void removeZombieEntryID(long entryID)
    {
        if (entryID != -1)
            zombieMap.remove(new Long(entryID));
    }
}
