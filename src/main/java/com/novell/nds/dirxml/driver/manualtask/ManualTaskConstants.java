package com.novell.nds.dirxml.driver.manualtask;

/**
 * Constants used in the Manual Task driver.
 * 
 */
public abstract class ManualTaskConstants
{
    /**
     * Name of the product.
     */
    public static final String  PRODUCT_NAME    = "DirXML Manual Task Driver";

    /**
     * Name of subscriber parameter for build string.
     */
    public static final String  BUILD_STRING_NAME = "buildString";

    /**
     * Name of subscriber parameter for marketing string.
     */
    public static final String  MARKETING_STRING_NAME = "marketingString";

    /**
     * Name of subscriber parameter for driver name.
     */
    public static final String  DRIVER_NAME = "driverName";

    /**
     * Name of subscriber parameter for driver parameters.
     */
    public static final String  DRIVER_PARMS = "driverParameters";

    /**
     * Name of subscriber parameter for the initialization document.
     */
    public static final String  DRIVER_INIT_DOC = "driverInitDocument";

    /**
     * Name of subscriber parameter for driver authentication parameters.
     */
    public static final String  DRIVER_AUTH_PARMS = "driverAuthParameters";

    /**
     * Name of subscriber parameter for subscriber initialization document.
     */
    public static final String  SUBSCRIBER_INIT_DOC = "subscriberInitDocument";

    /**
     * Name of subscriber parameter for publisher initialization document.
     */
    public static final String  PUBLISHER_INIT_DOC = "publisherInitDocument";

    /**
     * Name of subscriber parameter for the association table name.
     */
    public static final String  ASSOC_TABLE_NAME = "associationTable";

    /**
     * Name of the parameter which identifies the query processor.
     */
    public static final String  PARM_QUERYPROCESSOR = "queryProcessor";

    /**
     * Tag for replacement-data element.
     */
    public static final String  TAG_REPLACEMENT_DATA = "replacement-data";

    /**
     * Name of the parameter which identifies replacement data.
     */
    public static final String  PARM_REPLACEMENT_DATA = "replacement-data";

    /**
     * Item element.
     */
    public static final String  TAG_ITEM = "item";

    /**
     * Name attribute.
     */
    public static final String  ATTR_NAME = "name";

    /**
     * Protect attribute.
     */
    public static final String  ATTR_PROTECT = "protect";

    /**
     * Is-sensitive attribute.
     */
    public static final String  ATTR_IS_SENSITIVE = "is-sensitive";

    /**
     * Value used for yes.
     */
    public static final String  VALUE_YES = "yes";

    /**
     * Value for true.
     */
    public static final String  VALUE_TRUE = "true";

    /**
     * Tag for url-data element.
     */
    public static final String  TAG_URL_DATA = "url-data";

    /**
     * Tag for url-query element.
     */
    public static final String  TAG_URL_QUERY = "url-query";

    /**
     * Tag for file element.
     */
    public static final String  FILE = "file";

    /**
     * Tag for scheme element.
     */
    public static final String  SCHEME = "scheme";

    /**
     * Tag for host element.
     */
    public static final String  HOST = "host";

    /**
     * Tag for port element.
     */
    public static final String  PORT = "port";

    /**
     * Tag for url element.
     */
    public static final String  URL = "url";

    /**
     * Tag for url-base element.
     */
    public static final String  URL_BASE = "url-base";

    /**
     * Tag for url-file element.
     */
    public static final String  URL_FILE = "url-file";

    /**
     * Tag for url-query element.
     */
    public static final String  URL_QUERY = "url-query";

    /**
     * Tag for template element.
     */
    public static final String  TEMPLATE = "template";

    /**
     * Tag for responder-dn element.
     */
    public static final String  RESPONDER_DN = "responder-dn";

    /**
     * Tag for password element.
     */
    public static final String  PASSWORD = "password";

    /**
     * Tag for response-template element.
     */
    public static final String  RESPONSE_TEMPLATE = "response-template";

    /**
     * Tag for response-stylesheet element.
     */
    public static final String  RESPONSE_STYLESHEET = "response-stylesheet";

    /**
     * Tag for auth-template element.
     */
    public static final String  AUTH_TEMPLATE = "auth-template";

    /**
     * Tag for auth-stylesheet element.
     */
    public static final String  AUTH_STYLESHEET = "auth-stylesheet";

    /**
     * Tag for post-status element.
     */
    public static final String  POST_STATUS = "post-status";

    /**
     * Tag for post-status-message element.
     */
    public static final String  POST_STATUS_MESSAGE = "post-status-message";

    /**
     * Tag for association attribute.
     */
    public static final String  ASSOCIATION = "association";

    /**
     * Name of the default style sheet for processing response templates.
     */
    public static final String  DEFAULT_STYLESHEET = "process_template.xsl";

    /**
     * Name of the default style sheet for processing non-XML text templates.
     */
    public static final String  DEFAULT_TEXT_STYLESHEET = "process_text_template.xsl";

    /**
     * Name of default authentication response template.
     */
    public static final String  DEFAULT_AUTH_TEMPLATE = "auth_response.xml";

    /**
     * Name of the default post status response document.
     */
    public static final String  DEFAULT_POST_RESPONSE = "post_response.xml";

    /**
     * NDS Version identifier String.
     */
    public static final String NDS_VERSION              = "8.6";

    /**
     * DTD Version identifier String.
     */
    public static final String DTD_VERSION              = "1.0";

    /**
     * Tracing document construction
     */
    public static final int TRACE_DOCUMENT_CONSTRUCTION = 4;

    /**
     * Tracing replacement data
     */
    public static final int TRACE_REPLACEMENT_DATA = 5;
}
