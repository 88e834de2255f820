// Stand-in for Oracle AQ's JMS session: an ActiveMQ session on the embedded broker, where a queue
// or topic of an owner is the broker destination of that name.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.SessionId;

public class AQjmsSession extends ActiveMQSession
{
	AQjmsSession(ActiveMQConnection connection, SessionId id, int ackMode, boolean async, boolean sessionAsync)
		throws JMSException
	{
		super(connection, id, ackMode, async, sessionAsync);
	}

	/** The broker keeps no queue tables: checks only that the session is open. */
	public void getQueueTable(String owner, String tableName) throws JMSException
	{
		checkClosed();
	}

	public Queue getQueue(String owner, String name) throws JMSException
	{
		return createQueue(name);
	}

	public Topic getTopic(String owner, String name) throws JMSException
	{
		return createTopic(name);
	}
}
