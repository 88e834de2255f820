/*
 * Fixed message texts for driver error conditions, from invalid documents to missing
 * authentication or associations.
 */
package callador.driver.cmddriver;

class Errors {
    static final String
        INVALID_DOC = "Document is invalid.",
        NO_PUB = "Publisher not implemented.",
        COMM = "Communications error.",
        NO_AUTH = "Missing authentication information.",
        NO_SCHEMA = "Get schema not implemented.",
        NO_ASSOC = "Missing required association.";
}
