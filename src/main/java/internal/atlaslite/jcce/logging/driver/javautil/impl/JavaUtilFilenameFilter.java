package internal.atlaslite.jcce.logging.driver.javautil.impl;

import java.io.File;
import java.io.FilenameFilter;

/*
  This class implements the standard Java utility array filter for filenames and
  provides a little more control by allowing the inclusion or exclusion of
  strings that would otherwise be considered acceptable files.
*/
public class JavaUtilFilenameFilter implements FilenameFilter {
  /* 
     FIELDS
  */
  private File m_logFilePath;
  private String m_strFilenamePrefix;
  private String[] m_arFilenameExtensions;
  private String[] m_arFilenamesToIgnore;

  /* 
     CONSTRUCTOR
  */
  public JavaUtilFilenameFilter(File logFilePath, String logFilePrefix, String[] arFilenameExtensions,
      String[] arFilenamesToIgnore) {
    // accept compares dir with this path using File.equals. Callers must therefore list this same
    // File, or every name is rejected.
    m_logFilePath = logFilePath;
    m_strFilenamePrefix = logFilePrefix;
    m_arFilenameExtensions = arFilenameExtensions;
    m_arFilenamesToIgnore = arFilenamesToIgnore;
  }

  /* 
     METHODS
  */
  @Override
  public boolean accept(File dir, String name) {

    // GUARD AGAINST BAD INPUT
    if ((null == dir) || (null == name)) { return false; }

    // ONLY ACCEPT FILES THAT ARE CHILDREN OF THE LOG PATH GIVEN IN THE CONSTRUCTOR
    if (!dir.equals(m_logFilePath)) { return false; }

    // ONLY ALLOW FILES THAT START WITH THE CURRENT LOGGER OBJECT'S NAME
    if (!name.startsWith(m_strFilenamePrefix)) { return false; }

    // EXCLUDE ANY OF THE FILES THAT ARE EXCLUDED EXPLICITLY BY NAME IN THE PROVIDED ARRAY
    for (int i = 0; i < m_arFilenamesToIgnore.length; i++) {
      // This array is read without a null check, so callers pass an empty array when nothing is
      // excluded. Names match exactly. The prefix test above is a plain startsWith, so prefix
      // "app" also admits "app2.log".
      if (name.equals(m_arFilenamesToIgnore[i])) { return false; }
    }

    // MEANS NO EXTENSIONS HAVE BEEN SPECIFIED AND ALL FILENAMES MATCHING THE PREFIX
    // AND NOT EXCLUDED EXPLICITLY SHOULD BE CONSIDERED ACCEPTABLE
    if ((null == m_arFilenameExtensions) || (0 == m_arFilenameExtensions.length)) { return true; }

    // LOOP THROUGH THE ARRAY OF PROVIDED EXTENSIONS AND RETURN TRUE IF ANY MATCH FOUND
    for (int i = 0; i < m_arFilenameExtensions.length; i++) {
      // Extensions are matched as plain suffixes. A null or empty array accepts every name that
      // passed the earlier checks.
      if (name.endsWith(m_arFilenameExtensions[i])) { return true; }
    }

    // NO MATCH IN THE EXTENSIONS ARRAY REJECTS THIS FILE NAME
    return false;
  }
}// end JavaUtilFilenameFilter class
