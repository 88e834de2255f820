// Stand-in for the SonicMQ client's topic connection factory: connects to the embedded ActiveMQ
// broker at the broker URL given.
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TopicConnectionFactory extends ActiveMQConnectionFactory
{
	public TopicConnectionFactory(String brokerURL)
	{
		super(brokerURL);
	}
}
