// Stand-in for the SilverStream jBroker JMS topic connection factory, as its JNDI names return it:
// an ActiveMQ factory for the embedded broker.
package com.sssw.jms.api;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JMQTopicConnectionFactory extends ActiveMQConnectionFactory
{
}
