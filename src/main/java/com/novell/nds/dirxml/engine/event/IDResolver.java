package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;

/**
 * Resolves schema and entry IDs to names when no directory is at hand (offline cache reading).
 */
public interface IDResolver
{
 public String getLocalSchemaName(long schemaID) throws DSErr;

 public String getLocalSchemaName(long schemaID, boolean checkSpecials) throws DSErr;

 public String getLocalEntryName(long entryID, int flags) throws DSErr;
}
