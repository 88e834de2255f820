// Stand-in for the iBus//MessageServer JNDI context factory: ActiveMQ's JNDI names
// (QueueConnectionFactory, TopicConnectionFactory, ...) bound to iBus factories for the embedded broker.
package ch.softwired.jms.naming;

import ch.softwired.jms.IBusQueueConnectionFactory;

import java.util.Hashtable;
import java.util.Properties;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class IBusContextFactory extends ActiveMQInitialContextFactory
{
	protected ActiveMQConnectionFactory createConnectionFactory(Hashtable environment)
	{
		IBusQueueConnectionFactory factory = new IBusQueueConnectionFactory();
		Properties properties = new Properties();
		properties.putAll(environment);
		factory.setProperties(properties);
		return factory;
	}
}
