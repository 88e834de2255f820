package callador.driver.cmddriver;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import org.junit.jupiter.api.Test;

/** The command driver refuses a command for an object it has no association for (its round trip runs in HostedDriversTest). */
class CMDDriverTest {

    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\cmd\">" + options
            + "</init-params></input></nds>");
    }

    @Test
    void modifyWithoutAssociationIsAnError() {
        Trace.registerImpl(Quiet.class, -1.0);
        CMDDriverDriverShim driver = new CMDDriverDriverShim();
        assertTrue(driver.init(init("<driver-options/>")).getDocumentString().contains("level=\"success\""));
        SubscriptionShim sub = driver.getSubscriptionShim();
        sub.init(init("<subscriber-options><sub-instance>t" + System.nanoTime() + "</sub-instance></subscriber-options>"));
        String result = sub.execute(new XmlDocument("<nds><input>"
            + "<modify class-name=\"User\" src-dn=\"\\T\\o\\u2\" event-id=\"e2\"><modify-attr attr-name=\"command\"><add-value><value>echo no</value></add-value></modify-attr></modify>"
            + "</input></nds>"), null).getDocumentString();
        driver.shutdown(null);
        assertTrue(result.contains("event-id=\"e2\" level=\"error\"") && result.contains(Errors.NO_ASSOC), result);
    }
}
