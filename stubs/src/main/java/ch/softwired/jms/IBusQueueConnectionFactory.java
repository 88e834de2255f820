// Stand-in for the iBus//MessageServer client's connection factory, as its JNDI names return it:
// an ActiveMQ factory for the embedded broker.
package ch.softwired.jms;

import org.apache.activemq.ActiveMQConnectionFactory;

public class IBusQueueConnectionFactory extends ActiveMQConnectionFactory
{
}
