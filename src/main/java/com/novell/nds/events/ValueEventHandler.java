/*
 * Single callback taking a verb number, value details and a category, returning an int.
 */
package com.novell.nds.events;

import com.novell.nds.events.values.DSEValueInfo;

/**
 * Callback for value events.
 */
public interface ValueEventHandler
{

    public int handleEvent(int uVerb, DSEValueInfo valueInfo, int uCategory);

}
