// Stand-in for the SonicMQ client's queue connection factory: connects to the embedded ActiveMQ
// broker at the broker URL given.
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

public class QueueConnectionFactory extends ActiveMQConnectionFactory
{
	public QueueConnectionFactory(String brokerURL)
	{
		super(brokerURL);
	}
}
