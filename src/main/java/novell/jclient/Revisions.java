package novell.jclient;

/**
 Encapsulate the versioning information of the jclient code.
 */
class Revisions
{
   /**
    * Version parts are strings so the leading zeros in "02" and "0900" survive. Parsing them as
    * numbers would turn them into 2 and 900.
    */
   public static final String majorVersion = "4";
   public static final String minorVersion = "02";
   public static final String revisionLevel = "0900";

   /**
    Returns the major version string. The major version string contains
    the major version number (a small integer) of the class.

    @return The major version string.
    */
   public static String getMajorVersion() {
      return majorVersion;
   }

   /**
    Returns the minor version string. The minor version string contains
    the minor version number (a two digit integer) of the class.

    @return The minor version string.
    */
   public static String getMinorVersion() {
      return minorVersion;
   }

   /**
    Returns the string containing the revision level of the jclient code.
    @return The revision level string.
    */
   public static String getRevisionLevel() {
      return revisionLevel;
   }
}
