/*
 * Converts a DN string from one named delimiter format to another, first resolving it against the
 * local directory when a qualified result is needed. getDelims maps a format name to a delimiter
 * array and a qualified flag. convert parses the DN with the source delimiters, strips the tree
 * name and renders the DN with the destination delimiters.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.DNConverter;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.util.XdsDN;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

public class DNConverterImpl
  implements DNConverter, RuleConstants
{
  /**
   * Never throws: any failure, including an unknown format name or a failed lookup, returns the
   * input dn unchanged.
   */
  public String convert(String dn, String srcFormat, String destFormat)
  {
    try
    {
      boolean[] srcQualified = new boolean[1];
      boolean[] destQualified = new boolean[1];

      char[] srcDelims = getDelims(srcFormat, srcQualified);
      char[] destDelims = getDelims(destFormat, destQualified);

      // An unqualified source DN is resolved against the local tree to obtain a qualified DN
      if (destQualified[0] && !srcQualified[0] && !DirXML.isExternal())
      {
        JCContext jcc = MiscDS.createLocalContext();
        try
        {
          XdsDN xdsDN = new XdsDN(dn, srcDelims);
          String slashDN = xdsDN.getDN(NdsConstants.SLASH_DELIMS_ARRAY);
          jcc.nameToID(1, slashDN);
          jcc.setBaseDN(null, "10.\\+=*'");
          JCEntryInfo entryInfo = JClient.getEntryInfo(jcc, 8192);
          dn = jcc.standardizeDN(entryInfo.getEntryDN().toString(), null);
          // The standardized DN now uses the qualified-slash delimiters, so the parse below must
          // use them instead of the source format's.
          srcDelims = "10.\\+=*'".toCharArray();
        }
        finally {
          // The context is released even when the lookup throws.
          jcc.free();
        }
      }

      XdsDN xdsDN = new XdsDN(dn, srcDelims);
      xdsDN.removeTreeName();

      return xdsDN.getDN(destDelims);
    } catch (Throwable x) {
    }
    return dn;
  }

  /**
   * The one-element qualified array is an out-parameter, reset to false and set true only for
   * qualified-slash, qualified-dot and ldap.
   */
  static char[] getDelims(String delimString, boolean[] qualified)
    throws IllegalArgumentException
  {
    String delims = null;
    qualified[0] = false;

    if (delimString.equals("slash")) {
      delims = "00.\\+=*'";
    }
    else if (delimString.equals("qualified-slash")) {
      delims = "10.\\+=*'";
      qualified[0] = true;
    }
    else if (delimString.equals("dot")) {
      delims = "00..+=*\\";
    }
    else if (delimString.equals("qualified-dot")) {
      delims = "10..+=*\\";
      qualified[0] = true;
    }
    else if (delimString.equals("ldap")) {
      delims = "10,,+=*\\\r<>#;\"";
      qualified[0] = true;
    }
    else {
      throw new IllegalArgumentException("Invalid DN format specifier: " + delimString);
    }

    return delims.toCharArray();
  }
}
