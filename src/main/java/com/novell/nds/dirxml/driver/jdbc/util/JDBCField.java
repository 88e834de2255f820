/*
 * Wraps one column value as text and converts it on demand into what each consumer needs:
 * where-clause text, association strings, values for the directory side through getNDSValue, and
 * typed Java values for statement binding. Most conversions branch on the wrapped column's SQL
 * type or interpreted type, so the column supplies the type rules and this class supplies the
 * text. The fromDS flag, fixed by the constructor chosen, decides how text is parsed: data-stream
 * values carry an ndsType and numeric date values, while database values carry escape-format dates
 * and may be stripped to plain integers. No method here changes a field after construction.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;
import com.novell.xml.util.Base64Codec;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *
 * <p>A <code>Field</code> holds the value of a single column, either taken
 * from the DirXML data stream or read from the database.</p>
 *
 */
public class JDBCField extends JDBCObject implements JDBCPositionedObject {
    private JDBCAbstractColumn column;
    private String value;

    private boolean fromDS; // True iff this came from the DirXML Data Stream
    /**
     * Type code supplied with data-stream values; -1 for database values, so the ndsType == 4
     * translation in the numeric getters applies only to data-stream fields.
     */
    private int ndsType;
    private String ndsTypeString;

    /**
     * Null and any text JDBCLib.IsValue rejects are false, then "0" and "false" in any case are
     * false; all other text is true, so "no" or "2" yield true.
     */
    private static boolean GetBoolean(String val) {
        if (! JDBCLib.IsValue(val)) {
            return false;
        }
        if (val.equals("0")) {
            return false;
        }
        if (val.equalsIgnoreCase("false")) {
            return false;
        }

        return true;
    }

    /**
     * Text that JDBCLib.IsValue rejects and "false" in any case become "0", anything else becomes
     * "1", e.g. "TRUE" gives "1", so the result always parses as a number.
     */
    private static String TranslateState(String val) {
        if (! JDBCLib.IsValue(val)) {
            return "0";
        }
        if ("false".equalsIgnoreCase(val)) {
            return "0";
        }
        return "1";
    }

	/**
	 * True when a millisecond count is not a whole number of seconds: 1500 leaves remainder 500
	 * and returns true, 2000 returns false; a negative count with a fraction gives a negative
	 * remainder, which is still non-zero.
	 */
	private static boolean PrecisionLoss(long ts) {
		return ((ts%1000) != 0);
	}

    /*
        Strips leading zeros, signs and whitespace from <code>val</code>
        and drops a fraction made of zeros only; returns <code>val</code>
        unchanged if the fraction is not zero.
    */
    private static String ToInteger(String val) {
        int leng;
        int I;
        int decIndex;

        // Only the part before the last dot is scanned for leading characters; without a dot the
        // whole string is.
        decIndex = val.lastIndexOf(".");

       if (decIndex == -1) {
            leng = val.length();
       } else {
            leng = decIndex;
        }

       // An empty string, or one starting with the dot such as ".5", has no integer part and is
       // returned as is.
       if (leng == 0) {
            return val;
       } else {
           String s = "" ;
           int skipNo = 0;

           // The scan stops one short of the last integer character so at least one digit
           // survives: "000" skips two zeros and returns "0", and "-007.00" records the sign,
           // skips "-00", keeps "7" and, since the fraction is all zeros, returns "-7".
           if (leng != 1) { // It is one char number just return the number
               for (I = 0; I < leng - 1; I++) {
                   char theChar = val.charAt(I);

                   if (theChar == '0') {
                       skipNo++;
                   } else if (theChar == '-') {
                       s = String.valueOf(theChar);
                       skipNo++;
                   } else if (theChar == '+') {
                       skipNo++;
                   } else if (Character.isWhitespace(theChar)) {
                       skipNo++;
                   } else {
                       break;
                   }
               }
           }

           // Without a fraction the recorded sign goes back in front of the rest, so "+0012" gives
           // "12" and "-05" gives "-5".
           if (decIndex == -1) {
               return new StringBuffer().append(s).append(val.substring(skipNo)).toString();
           }

           String temp = val.substring(skipNo, decIndex);
           boolean returnFlag = true;
           // Any non-zero digit after the dot keeps the whole original text, leading zeros
           // included, so "012.50" comes back unchanged; an empty fraction as in "5." counts as
           // all zeros and gives "5".
           for (int decCounter = decIndex + 1; decCounter < val.length(); decCounter++) {
                   if (val.charAt(decCounter) != '0') {
                            returnFlag = false;
                            break;
                   }
           }

           if (returnFlag) {
                   return new StringBuffer().append(s).append(temp).toString();
           } else {
                   return val;
           }
       }
    }

    /**
     * Constructor for JDBCField.
     */
    public JDBCField(JDBCColumn column, String value, int ndsType,
                    String ndsTypeString) {
        // Used for values from the data stream: fromDS is set and the caller's ndsType is kept for
        // the numeric getters.
        super(column.getName());
        this.value = value;
        this.ndsType = ndsType;
        this.ndsTypeString = ndsTypeString;
        this.column = column;
        this.fromDS = true;
    }

    /**
     * Constructor for JDBCField.
     */
    public JDBCField(JDBCAbstractColumn column, String value) {
        // Used for values read from the database, and by JDBCForeignKey.getFields: fromDS is
        // cleared, so dates are parsed from escape-format text.
        super(column.getName());
        this.value = value;
        this.column = column;
        this.ndsType = -1;
        this.ndsTypeString = null;
        this.fromDS = false;
    }

    /**
     * Null needs "IS NULL" because "= NULL" never matches in SQL; any other value, the empty
     * string included, gets a placeholder the caller must bind.
     */
    String getWhereClauseSuffix() {
        if (value == null) {
            return "IS NULL";
        }

        return "= ?";
    }

    public int getPosition() {
        return column.getPosition();
    }

    JDBCIdentifier getColumnName() {
        return column.getName();
    }

    public JDBCAbstractColumn getColumn() {
        return column;
    }

    int getSQLType() {
        return column.getSQLType();
    }

    String getSQLTypeAsString() {
        return column.getSQLTypeString();
    }

    public String getNDSTypeAsString() {
        return column.getNDSTypeString();
    }

    /**
     * Only fields of key columns carry an association reference; all others give null.
     */
    public String getAssociationRef() {
        if (column instanceof JDBCKey) {
            return value;
        }
        return null;
    }

    String getAssociationValue() {
        String retVal;
        // Normalises by interpreted type, then LDAP-escapes; value must be non-null, and any
        // interpreted type outside 0, 2, 3, 4, 5 and 7 throws. Type 0 trims only on the right,
        // keeping leading blanks, while types 2 and 3 also drop leading zeros and zero-only
        // fractions through ToInteger.
        int interpretedSQLType = column.getInterpretedSQLType();

        switch (interpretedSQLType) {
        case 0:
            retVal = JDBCLib.LDAPEscape(JDBCLib.RTRIM(value));
            break;
        case 2:
            retVal = JDBCLib.LDAPEscape(ToInteger(value.trim()));
            break;
        case 3:
            String value2 = value.trim();
            String value3 = ToInteger(value2);
            if (value3 == null) {
                retVal = JDBCLib.LDAPEscape(value2);
            } else {
                retVal = JDBCLib.LDAPEscape(value3);
            }
            break;
        case 4:
        case 5:
        case 7:
            retVal = JDBCLib.LDAPEscape(value.trim());
            break;
        default:
            throw new RuntimeException("Broken SWITCH statement");
        }
        return retVal;
    }

    String getLiteralValue() {
        return value;
    }

    public String getString() {
        String retVal;
        int sqlType = column.getSQLType();

        // VARCHAR text is right-trimmed, CHAR text padded to the column precision and large string
        // types pass through; a string type matching none of these throws, and non-string types
        // return the raw text.
        if (SQLTypes.IsJavaString(sqlType)) {
            if (sqlType == java.sql.Types.VARCHAR) {
                retVal = JDBCLib.RTRIM(value);
            } else if (sqlType == java.sql.Types.CHAR) {
                retVal = JDBCLib.RPAD(value, column.getPrecision());
            } else if (SQLTypes.IsLargeString(sqlType)) {
                retVal = value;
            } else {
                throw new RuntimeException(
                    "Broken IF-ELSE-IF-ELSE statement.");
            }
        } else {
            retVal = value;
        }
        return retVal;
    }

    //OK, return the value as a String
    public String getStringValue() {
        String retVal;

        // Same normalisation as getAssociationValue without escaping, but null stays null and
        // unknown interpreted types return the raw text instead of throwing.
        if (value == null) {
            retVal = null;
        } else {
            int interpretedType = column.getInterpretedSQLType();

            switch (interpretedType) {
            case 4:
            case 5:
            case 7:
                retVal = value.trim();
                break;
            case 2:
                retVal = ToInteger(value.trim());
                break;
            case 1:
            case 3:
                //-- Could use some more checks here if this is
                //-- a decimal value.
                String value2 = value.trim();
                String value3 = ToInteger(value2);
                if (value3 == null) {
                    retVal = value2;
                } else {
                    retVal = value3;
                }
                break;
            case 0:
                retVal = JDBCLib.RTRIM(value);
                break;
            case 6:
                retVal = JDBCLib.TrimAsNeeded(value);
                break;
            default:
                retVal = value;
                break;
            }
        }
        return retVal;
    }

    //OK, return the value interpreted as an NDS value

    public String getNDSValue(CommonDocument doc) {
        String retVal;

        if (value == null) {
            retVal = null;
        } else {
            int interpretedType = column.getInterpretedSQLType();

            // Differs from getStringValue in that type 4 is converted by getNDSTimeValue, type 7
            // becomes "true" or "false" through GetBoolean, type 1 keeps the untrimmed text and
            // type 3 records a warning on doc when ToInteger yields null.
            switch (interpretedType) {
            case 1:
                retVal = value;
                break;
            case 4:
                retVal = getNDSTimeValue(value.trim(), doc);
                break;
            case 5:
                retVal = value.trim();
                break;
            case 7:
                retVal = String.valueOf(GetBoolean(value.trim()));
                break;
            case 2:
                retVal = ToInteger(value.trim());
                break;
            case 3:
                //-- Could use some more checks here if this is
                //-- a decimal value.
                String value2 = value.trim();
                String value3 = ToInteger(value2);
                if (value3 == null) {
                    doc.addStatusErrorInfo(
                        "Unable to convert decimal value '"
                            + value2 + "' into an integer.",
                            CommonDocument.SL_WARNING);
                    retVal = value2;
                } else {
                    retVal = value3;
                }
                break;
            case 0:
                retVal = JDBCLib.RTRIM(value);
                break;
            case 6:
                retVal = JDBCLib.TrimAsNeeded(value);
                break;
            default:
                retVal = value;
                break;
            }
        }
        return retVal;
    }

    private String getNDSTimeValue(String value, CommonDocument doc) {
        String retVal;

        long longVal;
        // Branches on the column's SQL type, not its interpreted type, and parses the JDBC escape
        // formats yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd hh:mm:ss.f; text that fails to parse is
        // returned unchanged without a warning. Any other SQL type throws, so only date, time and
        // timestamp columns may reach this.
        switch (column.getSQLType()) {
            case java.sql.Types.DATE:
                try {
                    Date dateVal = Date.valueOf(value);
                    longVal = dateVal.getTime();
                    retVal = String.valueOf(JDBCLib.ToSeconds(longVal));
                } catch (IllegalArgumentException e) {
                    retVal = value;
                }
                break;
            case java.sql.Types.TIME:
                try {
                    Time timeVal = Time.valueOf(value);
                    longVal = timeVal.getTime();
                    retVal = String.valueOf(JDBCLib.ToSeconds(longVal));
                } catch (IllegalArgumentException e) {
                    retVal = value;
                }
                break;
            case java.sql.Types.TIMESTAMP:
                try {
                    Timestamp timestamp = Timestamp.valueOf(value);
                    longVal = timestamp.getTime();
                    
                    // Check for precision loss
                    if ( timestamp.getNanos() != 0 ||
                    	 PrecisionLoss(longVal) ) {
                    	doc.addStatusErrorInfo(
                    	  "Precision loss occurred converting SQLType '" +
                    	  column.getSQLTypeAsString() + "' to NDS type '" +
                   	      column.getNDSTypeString() + "'.", CommonDocument.SL_WARNING);
                    }
                    retVal = String.valueOf(JDBCLib.ToSeconds(longVal));
                } catch (IllegalArgumentException e) {
                    retVal = value;
                }
                break;
            default:
                throw new RuntimeException("Broken SWITCH statement.");
        }

        return retVal;
    }

    /**
     * True only for exactly "", so null and blank text such as " " give false.
     */
    boolean isEmptyString() {
        if (value == null) {
            return false;
        }

        return "".compareTo(value) == 0;
    }

    /**
     * False for null and for "", true for anything else, whitespace-only text included.
     */
    boolean isValue() {
        return (value != null) && ! "".equalsIgnoreCase(value);
    }

    public boolean isNULL() {
        return (value == null);
    }

    boolean getBoolean() {
        // Requires a non-null value; the text is trimmed before the GetBoolean rules apply.
        return GetBoolean(value.trim());
    }

    int getInteger() throws JDBCException {
        try {
            // Like every numeric getter below, this needs a non-null value, trims it, maps
            // data-stream text with ndsType 4 through TranslateState (e.g. "false" becomes 0) and
            // then parses; NumberFormatException is an IllegalArgumentException, so parse failures
            // become a JDBCException quoting the original text.
            String v = value.trim();

            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            return Integer.parseInt(v);
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Integer'.");
        }
    }

    BigDecimal getBigDecimal() throws JDBCException {
        try {
            String v = value.trim();

            // Database text goes through ToInteger, so "0042.000" becomes "42" while "42.50" is
            // kept as is; data-stream text is not stripped.
            if (fromDS) {
                if (ndsType == 4) {
                    v = TranslateState(v);
                }
            } else {
                // Strip leading zeros and a zero-only fraction
                String value2 = ToInteger(v);
                if (value2 != null) {
                    v = value2;
                }
            }
            return new BigDecimal(v);
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.math.BigDecimal'.");
        }
    }

    long getLong() throws JDBCException {
        try {
            String v = value.trim();
            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            return Long.parseLong(v);
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Long'.");
        }
    }

    double getDouble() throws JDBCException {
        try {
            String v = value.trim();
            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            // Double parsing also accepts forms such as "1e3", which the integer getters reject.
            return new Double(v).doubleValue();
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Double'.");
        }
    }

    float getFloat() throws JDBCException {
        try {
            String v = value.trim();
            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            return new Float(v).floatValue();
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Float'.");
        }
    }

    short getShort() throws JDBCException {
        try {
            String v = value.trim();
            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            return Short.parseShort(v);
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Short'.");
        }
    }

    byte getByte() throws JDBCException {
        try {
            String v = value.trim();
            if (fromDS && (ndsType == 4)) {
                v = TranslateState(v);
            }
            return Byte.parseByte(v);
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.lang.Byte'.");
        }
    }

    byte[] getBytes() throws JDBCException {
        try {
            String v;

            // Data-stream text longer than 2731 characters is handed to JDBCLib.TrimAsNeeded,
            // shorter text to trim(); database text uses TrimAsNeeded only for interpreted type 6.
            // The result is Base64-decoded, and a decode IOException becomes a JDBCException.
            if (fromDS) {
                if (value.length() > 2731) {
                    v = JDBCLib.TrimAsNeeded(value);
                } else {
                    v = value.trim();
                }
            } else {
                if (column.getInterpretedSQLType() == 6) {
                    v = JDBCLib.TrimAsNeeded(value);
                } else {
                    v = value.trim();
                }
            }
            return Base64Codec.decode(v.toCharArray());
        } catch (IOException e) {
            throw new JDBCException(
    "Unable to decode binary value '" + value + "'.");
        }
    }

    Timestamp getTimestamp() throws JDBCException {
        try {
            // Data-stream values are a whole-number count that JDBCLib.ToMillis turns into
            // milliseconds; database values must be in yyyy-mm-dd hh:mm:ss[.f] form. Both kinds of
            // parse failure are IllegalArgumentException and become JDBCException.
            if (fromDS) {
                String longString = value.trim();
                long longVal = Long.parseLong(longString);
                return new Timestamp(JDBCLib.ToMillis(longVal));
            }
            return Timestamp.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.sql.Timestamp'.");
        }
    }

    Date getDate() throws JDBCException {
        try {
            // Same split as getTimestamp, with database text in yyyy-mm-dd form.
            if (fromDS) {
                String longString = value.trim();
                long longVal = Long.parseLong(longString);
                return new Date(JDBCLib.ToMillis(longVal));
            }
            return Date.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.sql.Date'.");
        }
    }

    Time getTime() throws JDBCException {
        try {
            // Same split as getTimestamp, with database text in hh:mm:ss form.
            if (fromDS) {
                String longString = value.trim();
                long longVal = Long.parseLong(longString);
                return new Time(JDBCLib.ToMillis(longVal));
            }
            return Time.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new JDBCException("Unable to convert value '"
                            + value + "' to type 'java.sql.Time'.");
        }
    }

    JDBCIdentifier getTableName() {
        return column.getTableName();
    }
}
