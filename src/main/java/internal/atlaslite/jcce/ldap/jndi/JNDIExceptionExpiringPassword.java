/*
 * JNDIException subtype that, besides the pass-through constructors, carries two grace login
 * counts and a boolean flag, all set after construction. Until their setters are called the counts
 * read zero and the flag reads false.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionExpiringPassword extends JNDIException {

    public static final long serialVersionUID = 11122008001L;
    private int m_iGraceLoginCount;
    private int m_iGraceLoginRemainaingCount;
    /**
     * A plain stored flag; nothing in this class reads it apart from its getter.
     */
    private boolean m_SecretException;

    public JNDIExceptionExpiringPassword(Throwable cause, String string) {
        super(cause, string);
    }

    public JNDIExceptionExpiringPassword(Exception e) {
        super(e);
    }

    public JNDIExceptionExpiringPassword(String string) {
        super(string);
    }

    public void setSecretException(boolean see) {
        m_SecretException = see;
    }

    public boolean isSecretException() {
        return m_SecretException;
    }

    public void setGraceLoginCount(int graceLoginCount) {
        this.m_iGraceLoginCount = graceLoginCount;
    }

    public int getGraceLoginCount() {
        return m_iGraceLoginCount;
    }

    public void setGraceLoginRemainingCount(int graceLoginRemainingCount) {
        this.m_iGraceLoginRemainaingCount = graceLoginRemainingCount;
    }

    public int getGraceLoginRemainingCount() {
        return m_iGraceLoginRemainaingCount;
    }
}
