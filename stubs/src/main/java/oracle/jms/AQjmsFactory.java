// Stand-in for Oracle AQ's JMS factory: the database host and port name the embedded ActiveMQ broker
// (tcp://host:port); its connections make AQjmsSession sessions.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class AQjmsFactory extends ActiveMQConnectionFactory
{
	private AQjmsFactory(String host, int port)
	{
		super("tcp://" + host + ":" + port);
	}

	public static QueueConnectionFactory getQueueConnectionFactory(String host, String sid, int port, String driver)
	{
		return new AQjmsFactory(host, port);
	}

	public static TopicConnectionFactory getTopicConnectionFactory(String host, String sid, int port, String driver)
	{
		return new AQjmsFactory(host, port);
	}

	protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception
	{
		return new ActiveMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats)
		{
			public Session createSession(boolean transacted, int ackMode) throws JMSException
			{
				checkClosedOrFailed();
				ensureConnectionInfoSent();
				return new AQjmsSession(this, getNextSessionId(), transacted ? Session.SESSION_TRANSACTED : ackMode,
					isDispatchAsync(), isAlwaysSessionAsync());
			}

			public QueueSession createQueueSession(boolean transacted, int ackMode) throws JMSException
			{
				return (QueueSession) createSession(transacted, ackMode);
			}

			public TopicSession createTopicSession(boolean transacted, int ackMode) throws JMSException
			{
				return (TopicSession) createSession(transacted, ackMode);
			}
		};
	}
}
