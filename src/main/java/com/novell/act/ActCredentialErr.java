package com.novell.act;

/**
 * <P>
 * This class represents errors that are specific to ActCredentials.
 * <P>
 * An <b>ActCredentialErr</b> can be thrown by the
 * <b>ActContext.injectActivationCredential</b> method.
 * 
 * @see ActContext#injectActivationCredential(byte [])
 */
public class ActCredentialErr extends ActErr {

    /**
     * Holds one of the ACT_R_* codes; values outside 1..14 are kept as given and reported as
     * unknown by getReasonMessage.
     */
    protected int reasonCode;
    protected ActCredentialHandle handle;
    
    /** 
     * <P> Reason codes describing the <b>ActCredentialErr</b> instance.
     */
    public static final int ACT_R_NOT_DECODED = 1;
    public static final int ACT_R_NOT_VALIDATED = 2;
    public static final int ACT_R_NO_CREDENTIAL_FOUND = 3;
    public static final int ACT_R_INVALID_B64 = 4;
    public static final int ACT_R_BAD_CREDENTIAL_VERSION = 5;
    public static final int ACT_R_INVALID_SIGNATURE = 6;
    public static final int ACT_R_NOT_YET_VALID = 7;
    public static final int ACT_R_EXPIRED = 8;
    public static final int ACT_R_MISSING_TAG = 9;
    public static final int ACT_R_INVALID_TAG = 10;
    public static final int ACT_R_BAD_TAG_VALUE = 11;
    public static final int ACT_R_INVALID_VALUE_TYPE = 12;
    public static final int ACT_R_PRODUCT_MISMATCH = 13;
    public static final int ACT_R_INVALID_KEY_ID = 14;

    /**
     * These bounds must match the first and last ACT_R_* codes and the length of REASON_STRINGS; a
     * new reason code needs all three updated.
     */
    private static final int ACT_R_START = 1;
    private static final int ACT_R_END = 14;

    /**
     * Package-private constructor 
     * 
     * @param errorCode specifies the error code.
     * 
     * @param reasonCode specifies the reason for error.
     * 
     * @param handle specifies a reference to <b>ActCredentialHandle</b>, or 0 for none.
     * 
     */
    ActCredentialErr(int errorCode, int reasonCode, long handle) {
        super(errorCode);
        this.reasonCode = reasonCode;
        // A handle of 0 means none, so getCredentialHandle then returns null rather than a handle
        // wrapping 0.
        if(handle == 0) {
            this.handle = null;
        } else {
            this.handle = new ActCredentialHandle(handle);
        }
    }

    public ActCredentialHandle getCredentialHandle() {
        return this.handle;
    }
    
    /**
     * This method returns a <b>String</b> object describing both the error
     * and the reason associated with this exception. 
     **/
    public String getMessage() {
        StringBuffer sb = new StringBuffer(256);
        
        // Example: error code -2510 with reason 6 gives "Error: ACT_E_DECODE_ERROR; Reason: The
        // signature included in the data was invalid."
        sb.append("Error: ");
        sb.append(super.getMessage());
        sb.append("; Reason: ");
        sb.append(getReasonMessage());
   
        return sb.toString();
    }
    
    /**
     * This method returns a <b>String</b> object describing 
     * the error code associated with this exception. 
     * @see ActErr#getMessage()
     */
    public String getErrorMessage() {
        // Calls the superclass directly because getMessage is overridden here and would also
        // append the reason.
        return super.getMessage();
    }
    
    /**
     * This method returns a <B>String</B> object containing the reason message 
     * corresponding to the reason code referenced by this error.
     */
    public String getReasonMessage() {
        if(getReasonCode() >= ACT_R_START && getReasonCode() <= ACT_R_END) {
            // Codes start at 1 while the array starts at 0: reason 1 maps to index 0, reason 14 to
            // index 13.
            return REASON_STRINGS[getReasonCode() - ACT_R_START];
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Unknown reason code: ");
            sb.append(Integer.toString(getReasonCode()));
            return sb.toString();
        }
    }

    /**
     * This method returns the reason code.
     */
    public int getReasonCode() {
        return this.reasonCode;
    }
    
    /**
     * Order must follow the ACT_R_* values exactly, since entries are looked up by position.
     */
    private static final String [] REASON_STRINGS = {
        "An error occurred during the decoding of the data.", // 1
        "An error occurred during the validation of the decoded data.", // 2
        "The decoded credential was not found.", // 3
        "The data appeared to be base64 encoded, however it could not be base64 decoded.", // 4
        "The version number in the credential is one that the API is not able to parse.", // 5
        "The signature included in the data was invalid.", // 6
        "The current time pre-dates the valid period specified in the data.", // 7
        "The current time post-dates the valid period specified in the data.", // 8
        "A required tag was not present in the data.", // 9
        "An unexpected tag was found in the data.", // 10
        "The value associated with a particular tag was not what was expected.", // 11
        "The value associated with a particular tag was not in the format expected.", // 12
        "The data specified a product ID other than the one specified by the product during the creation of the context.", // 13
        "The key ID specified in the data is not one that the product has configured the Activator API to know about." // 14
    };
}
