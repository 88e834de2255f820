/*
 * Base checked exception for the JNDI layer with an optional cause; toString appends " Root Cause:
 * " and the cause's own text, and hasRoot and getRoot just report getCause.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIException extends Exception {

    public JNDIException(String message) {
        super(message);
    }

    public JNDIException(Throwable cause) {
        // cause must be non-null, since its localized message is read to become this exception's
        // message.
        this(cause, cause.getLocalizedMessage());
    }

    public JNDIException(Throwable cause, String string) {
        super(string, cause);
    }

    public boolean hasRoot() {
        return getCause() != null;
    }

    public Throwable getRoot() {
        return getCause();
    }

    @Override
    public String toString() {
        if (getCause() == null) {
            return super.toString();
        }

        return super.toString() + " Root Cause: " + getCause().toString();
    }
}
