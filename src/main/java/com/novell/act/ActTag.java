package com.novell.act;

/**
 * <P>
 * Data is represented in the ActContext object as a set of &quot;tags&quot;
 * that are associated with each <b>ActCredentialHandle</b> object.
 * </P>
 * 
 * <P>
 * Tags are of a given type as defined by ACT_VALUE_TYPE_*. A tag also consists
 * of a &quot;tag name&quot; that can be used to reference the tag.
 * <P>
 * <P>
 * ActTag defines many predefined tag names for which there is defined meaning.
 * </p>
 * 
 * @see ActContext#getCredentialTagValue(ActCredentialHandle)
 * 
 */
public class ActTag {

    /** Internal reference to name of the tag **/
    private String name;

    /** Internal reference to type of value held by the tag **/
    private int type;

    /**
     * Set only by the binary and typed constructors; null for tags built from a String.
     */
    private byte[] binaryValue;

    /**
     * Set only by the String constructor; null otherwise.
     */
    private String stringValue;

    /**
     * UNKNOWN tags keep their data as bytes, so getBinaryValue serves both UNKNOWN and BINARY.
     */
    public static final int ACT_VALUE_TYPE_UNKNOWN = 0;
    public static final int ACT_VALUE_TYPE_STRING = 1;
    public static final int ACT_VALUE_TYPE_BINARY = 2;

    /** The ASCII encoding of the customer&apos;s activation data identity. **/
    public static final String ACT_UTAG_CUSTOMER_ID = "CustomerID";

    /** The customer data identity information. **/
    public static final String ACT_UTAG_CUSTOMER_DOMAIN_DESCRIPTION = "CustomerDomainDescription";

    /** The type of request that is returned. **/
    public static final String ACT_UTAG_REQUEST_TYPE = "RequestType";

    /** The date the request was generated. **/
    public static final String ACT_UTAG_REQUEST_DATE = "RequestDate";

    /** The certificate chain used to sign the activation data. **/
    public static final String ACT_UTAG_CERTIFICATE_CHAIN = "CertificateChain";

    /** The type of activation. **/
    public static final String ACT_UTAG_ACTIVATION_TYPE = "ActivationType";

    /** The name of the company for which individual credentials were previously requested/created. **/
    public static final String ACT_UTAG_COMPANY_NAME = "CompanyName";
    
    /** The serial number of the purchased product. **/
    public static final String ACT_UTAG_SERIAL_NUMBER = "SerialNumber";
    
    /** The sales order number of the purchased product. **/
    public static final String ACT_UTAG_SALES_ORDER_NUMBER = "SalesOrderNumber"; 

    /** The Product description associated with the credential. **/
    public static final String ACT_UTAG_PRODUCT_DESCRIPTION = "ProductDescription";

    /** The first date for which the credential is valid. **/
    public static final String ACT_UTAG_VALIDITY_BEGIN = "ValidityBegin";

    /** The last date for which the credential is valid. **/
    public static final String ACT_UTAG_VALIDITY_END = "ValidityEnd";

    /** An alternate way to specify the time period during which the credential is valid. **/
    public static final String ACT_UTAG_VALIDITY_PERIOD = "ValidityPeriod";

    /** The number of units described by the credential. **/
    public static final String ACT_UTAG_UNITS = "Units";

    /** The customer type specified when the credential was generated. **/
    public static final String ACT_UTAG_CUSTOMER_TYPE = "CustomerType";

    /** The name of the component described by the credential. **/
    public static final String ACT_UTAG_PRODUCT_COMPONENT = "ProductComponent";

    /** The date the certificate file was created. **/
    public static final String ACT_UTAG_MINT_DATE = "MintDate";

    /** The Product Id specified when the credential was generated. **/
    public static final String ACT_UTAG_PRODUCT_ID = "ProductID";

    /** The version number specified when the credential was generated. **/
    public static final String ACT_UTAG_PRODUCT_VERSION = "ProductVersion";

    /** The key number associated with the credential. **/
    public static final String ACT_UTAG_KEY_NUMBER = "KeyNumber";

    /** The activation level specified when the credential was generated. **/
    public static final String ACT_UTAG_PRODUCT_ACTIVATION_LEVEL = "ProductActivationLevel";

    /** The product-specific information included with the credential. **/
    public static final String ACT_UTAG_PRODUCT_DOMAIN_DESCRIPTION = "ProductDomainDescription";

    /** The domain associated with the product. **/
    public static final String ACT_UTAG_PRODUCT_DOMAIN = "ProductDomain";

    /** Product data that was included when the credential was generated. **/
    public static final String ACT_UTAG_PRODUCT_DATA = "ProductData";

    /** The version of the activator APIs used when the credential was generated. **/
    public static final String ACT_UTAG_ACTIVATOR_VERSION = "ActivatorVersion";

    /** The encoded encrypted data associated with an&nbsp; <b>ActCredentialHandle</b> object. **/
    public static final String ACT_UTAG_ENCRYPTED_DATA = "EncryptedData";

    /** The encoded digital signature associated with an&nbsp; <b>ActCredentialHandle</b> object. **/
    public static final String ACT_UTAG_SIGNATURE = "Signature";

    /** The encoded key identifier associated with a digital signature associated with the encrypted data. **/
    public static final String ACT_UTAG_SIG_KEY_ID = "SigKeyID";

    /** The encoded key identifier associated with a encryption for the encrypted data. **/
    public static final String ACT_UTAG_ENC_KEY_ID = "EncKeyID";

    /** The encoded encryption parameters relating to the encryption of the encrypted data. **/
    public static final String ACT_UTAG_ENC_PARAMS = "EncParams";

    /**
     * This constructor Creates a new ActTag with the given name and byte[] data
     */
    ActTag(String name, byte[] bytes) {
        this.name = name;
        this.type = ACT_VALUE_TYPE_BINARY;
        // The array is stored as given, so later changes to it show through getBinaryValue.
        this.binaryValue = bytes;
    }

    /**
     * This constructor Creates a new ActTag with the given name and String data
     */
    ActTag(String name, String str) {
        this.name = name;
        this.type = ACT_VALUE_TYPE_STRING;
        this.stringValue = str;
    }

    /**
     * Creates a new ActTag with the given name, value type and byte[] data.
     */
    ActTag(String name, int type, byte[] data) {
        // The caller chooses the type; the bytes are returned by getBinaryValue only if that type
        // is ACT_VALUE_TYPE_BINARY or ACT_VALUE_TYPE_UNKNOWN, and getStringValue never sees them.
        this.name = name;
        this.type = type;
        this.binaryValue = data;
    }

    /**
     * This method returns the name String of this tag
     */
    public String getName() {
        return this.name;
    }

    /**
     * This method returns the ACT_VALUE_TYPE_* value type of this value for this tag
     */
    public int getType() {
        return this.type;
    }

    /**
     * This method gets the tag string value if and only if the data contained
     * within this tag is of ACT_VALUE_TYPE_STRING type. returns null if the
     * tag is not of ACT_VALUE_TYPE_STRING type
     */
    public String getStringValue() {
        // A STRING tag yields its text, which may itself be null if constructed with null; every
        // other type yields null.
        if (type == ACT_VALUE_TYPE_STRING) {
            return this.stringValue;
        } else {
            return null;
        }
    }

    /**
     * This method gets the tag byte[] value if and only if the data contained
     * within this tag is of ACT_VALUE_TYPE_BINARY or ACT_VALUE_TYPE_UNKNOWN
     * type. returns null if this is not true.
     */
    public byte[] getBinaryValue() {
        // Returns the stored array itself, not a copy, so callers that modify it change this tag.
        if (type == ACT_VALUE_TYPE_BINARY || type == ACT_VALUE_TYPE_UNKNOWN) {
            return this.binaryValue;
        } else {
            return null;
        }
    }
}
