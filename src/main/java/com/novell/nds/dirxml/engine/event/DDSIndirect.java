/*
 * Sends schema-name and entry-name lookups to DDSServ when no resolver is installed, or to the
 * installed IDResolver otherwise. A setResolver call changes every later lookup, and isOffline
 * reports whether one is set.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;

public class DDSIndirect
{
 static IDResolver resolver = null;

 public static boolean isOffline()
 {
  return resolver != null;
 }

 public static void setResolver(IDResolver _resolver)
 {
  resolver = _resolver;
 }

 public static String getLocalSchemaName(long schemaID)
  throws DSErr
 {
  return resolver == null ?
         DDSServ.getLocalSchemaName(schemaID) :
         resolver.getLocalSchemaName(schemaID);
 }

 public static String getLocalSchemaName(long schemaID, boolean checkSpecials)
  throws DSErr
 {
  return resolver == null ?
         DDSServ.getLocalSchemaName(schemaID, checkSpecials) :
         resolver.getLocalSchemaName(schemaID, checkSpecials);
 }

 public static String getLocalEntryName(long entryID, int flags)
  throws DSErr
 {
  return resolver == null ?
         DDSServ.getLocalEntryName(entryID, flags) :
         resolver.getLocalEntryName(entryID, flags);
 }
}
