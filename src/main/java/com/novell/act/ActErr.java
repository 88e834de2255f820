package com.novell.act;

/**
 * <P>
 * This class contains the status codes relating to an unsatisfied
 * <b>ACT_SUCCESS</b> status code.
 * 
 * 
 */
public class ActErr extends Exception {

    /** Internal attribute that indicates the error code **/
    protected int code;

    /** indicates the success code **/
    public static final int ACT_SUCCESS = 0;

    /** indicates internal error **/
    public static final int ACT_E_INTERNAL_ERROR = (ACT_SUCCESS - 2501);

    /** indicates insufficient Memory occurring in the library itself **/
    public static final int ACT_E_INSUFFICIENT_MEMORY = (ACT_SUCCESS - 2502);

    /**  operation specified is not currently supported **/
    public static final int ACT_E_NOT_SUPPORTED = (ACT_SUCCESS - 2503);

    /** Request syntax is not valid **/
    public static final int ACT_E_BAD_REQUEST_SYNTAX = (ACT_SUCCESS - 2504);

    /** Context handle is not valid **/
    public static final int ACT_E_INVALID_CONTEXT_HANDLE = (ACT_SUCCESS - 2505);

    /** Credential handle is not valid **/
    public static final int ACT_E_INVALID_CREDENTIAL_HANDLE = (ACT_SUCCESS - 2506);

    /** Initialization failure of the product context occurred **/
    public static final int ACT_E_INIT = (ACT_SUCCESS -2507);

    /** Incomplete list of data being passed. **/
    public static final int ACT_E_NO_DATA = (ACT_SUCCESS - 2508);

    /** Buffer provided is not large enough. **/
    public static final int ACT_E_BUFFER_OVERFLOW = (ACT_SUCCESS - 2509);

    /** Indicates that there is an error when decoding data. **/
    public static final int ACT_E_DECODE_ERROR = (ACT_SUCCESS - 2510);

    /** Indicates a validation error of the decoded data. **/
    public static final int ACT_E_VALIDATE_ERROR = (ACT_SUCCESS - 2511);

    /** A required data element associated with the data is not present. **/
    public static final int ACT_E_MISSING_TAG = (ACT_SUCCESS - 2512);

    /** The data element specified is not recognized by the Activator library. **/
    public static final int ACT_E_INVALID_TAG = (ACT_SUCCESS - 2513);

    /** The data specified cannot be modified. **/
    public static final int ACT_E_READ_ONLY = (ACT_SUCCESS - 2514);

    /**
     * <p>Indicates that a policy or searched item has not been found.
     */
    public static final int ACT_E_NO_MATCH_FOUND = (ACT_SUCCESS - 2515);

    /**
     * Error codes count downward from -2501, so the first code is the largest value and later ones
     * are more negative.
     */
    private static final int ACT_ERROR_START = ACT_SUCCESS - 2501;
    private static final int ACT_ERROR_END = ACT_SUCCESS - 2515;

    /**
     * Package-private constructor 
     * 
     * @param errorCode specifies the error code.
     * 
     */
    ActErr(int errorCode) {
        // Any int is accepted; codes outside the known range only affect the message text.
        this.code = errorCode;
    }

    /**
     * This method returns a String describing the message associated with this exception
     */
    public String getMessage() {
        // Because the codes are negative, the range test reads <= the first code and >= the last;
        // 0 (ACT_SUCCESS) falls outside and reads as unknown.
        if (this.code <= ACT_E_INTERNAL_ERROR
                && this.code >= ACT_E_NO_MATCH_FOUND) {
            // Negating the code and adding -2501 gives the array index: -2501 maps to 0, -2503 to
            // 2 ("ACT_E_NOT_SUPPORTED"), -2515 to 14.
            return ERROR_STRINGS[-(this.code) + ACT_ERROR_START];
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Unknown ACT code: ");
            sb.append(Integer.toString(this.code));
            return sb.toString();
        }
    }

    /**
     * This method returns the error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Entries must stay in the same order as the descending error codes; adding a code means
     * extending both this array and the range bounds.
     */
    private static final String[] ERROR_STRINGS = {"ACT_E_INTERNAL_ERROR",
            "ACT_E_INSUFFICIENT_MEMORY", "ACT_E_NOT_SUPPORTED",
            "ACT_E_BAD_REQUEST_SYNTAX", "ACT_E_INVALID_CONTEXT_HANDLE",
            "ACT_E_INVALID_CREDENTIAL_HANDLE", "ACT_E_INIT", "ACT_E_NO_DATA",
            "ACT_E_BUFFER_OVERFLOW", "ACT_E_DECODE_ERROR",
            "ACT_E_VALIDATE_ERROR", "ACT_E_MISSING_TAG", "ACT_E_INVALID_TAG",
            "ACT_E_READ_ONLY", "ACT_E_NO_MATCH_FOUND", };
}
