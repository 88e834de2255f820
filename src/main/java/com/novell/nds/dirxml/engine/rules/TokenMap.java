/*
 * Maps values through a mapping table whose DN, source column and destination column may each
 * contain variables, with the keys supplied by the argument. When the table name is fixed, the
 * constructor loads the table up front, so a bad definition or undefined fixed columns fail when
 * the policy loads. expand resolves the table against the token's base URL and gets the column
 * map. It keeps only the values that every key maps to. A nodeset context gets all surviving
 * values as text nodes; otherwise the first value is returned, or "" if none remain.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

class TokenMap extends Token
{
   public TokenMap(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      baseURL = RuleUtil.getNodeURL(tokenElement);
      table = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "table", null));
      keyCol = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "src", null));
      valueCol = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "dest", null));
      arg = new Arg(policy, tokenElement);

      // The early check needs a fixed table name, and expand(null) works here because no dynamic
      // context exists yet.
      if (table.isStringOnly()) {
         try {
            lastTable = MappingTable.getMappingTable(
               RuleUtil.resolveRelativeDNToURL(baseURL, table.expand(null)));
            // Columns are checked here only when both are fixed; otherwise the check happens on
            // each expansion.
            if (keyCol.isStringOnly() &&
                valueCol.isStringOnly() &&
                lastTable.getMap(
                   keyCol.expand(null), valueCol.expand(null)) == null)
               throw new VRDException(
                  Errors.E_ERROR_MAP_COLS_UNDEFINED, location,
                  keyCol.expand(null), valueCol.expand(null));
         } catch (IOException e) {
            throw new VRDException(
               Errors.E_ERROR_MAP_DEFINITION, location,
               table.expand(null), e.toString());
         }
      }
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      String tableString = table.expand(dynamicContext);
      try {
         List values = null;
         URL tableURL = RuleUtil.resolveRelativeDNToURL(baseURL, tableString);
         String keyColName = keyCol.expand(dynamicContext);
         String valueColName = valueCol.expand(dynamicContext);
         // lastTable is shared instance state and is replaced on every expansion by the table for
         // the current call.
         lastTable = MappingTable.getMappingTable(tableURL);
         Map map = lastTable.getMap(keyColName, valueColName);
         if (map == null)
            throw new VRDException(
               Errors.E_ERROR_MAP_COLS_UNDEFINED, location,
               keyCol.expand(dynamicContext),
               valueCol.expand(dynamicContext));
         // The argument is a list of keys: text is a key of the src column, and a source-column
         // token's [column, value] pair is a key of the column it names. Only the values that
         // every key maps to are kept.
         List keys = (List)arg.evaluate(operation, dynamicContext);
         // The loop stops once a key after the first leaves values null, because an empty
         // intersection cannot grow again. With no keys, values stays null. For example, keys A
         // and B that map to [x,y] and [y,z] leave [y].
         for (int k = 0; k < keys.size() && (k == 0 || values != null); k++) {
            Object key = keys.get(k);
            Map keyMap = map;
            if (key instanceof List) {
               // A list key is a [column, value] pair. Its first element picks the key column,
               // which maps to the same destination column, and its second element is the lookup
               // key.
               keyMap = lastTable.getMap(((List)key).get(0).toString(), valueColName);
               if (keyMap == null)
                  throw new VRDException(
                     Errors.E_ERROR_MAP_COLS_UNDEFINED, location,
                     ((List)key).get(0).toString(), valueColName);
               key = ((List)key).get(1);
            }
            List keyValues = (List)keyMap.get(key);
            // The first key's values seed the result, and a later key that has no mapping clears
            // it.
            if (k == 0 || keyValues == null)
               values = keyValues;
            else {
               // The list is copied before retainAll; otherwise the first key's list, which is
               // held by the table's map, would be changed in place.
               values = new ArrayList(values);
               values.retainAll(keyValues);
               // An empty intersection becomes null, which ends the loop and counts as no match.
               if (values.isEmpty())
                  values = null;
            }
         }
         if (nodesetContext) {
            NodeSet retVal = new InsertionOrderNodeSet();
            if (values != null) {
               for (Iterator i = values.iterator(); i.hasNext();)
                  retVal.add(
                     RuleUtil.createSandboxTextNode(
                        i.next().toString(), dynamicContext));
            }
            return retVal;
         } else {
            String retVal;
            if (values == null)
               retVal = "";
            else
               retVal = values.get(0).toString();
            return retVal;
         }
      } catch (IOException e) {
         throw new VRDException(
            Errors.E_ERROR_MAP_DEFINITION, location,
            tableString, e.toString());
      }
   }


   private VarString table;
   private VarString keyCol;
   private VarString valueCol;
   private URL baseURL;
   private Arg arg;
   private MappingTable lastTable;
}
