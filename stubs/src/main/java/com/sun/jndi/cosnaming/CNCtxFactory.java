// Stand-in for the CORBA naming context factory (gone from the JDK since Java 11), as the SilverStream
// jBroker JMS setup uses it: the ORB's iioploc://host:port names the embedded ActiveMQ broker
// (tcp://host:port), where queue/connectionFactory and topic/connectionFactory are bound.
package com.sun.jndi.cosnaming;

import com.sssw.jms.api.JMQTopicConnectionFactory;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class CNCtxFactory extends ActiveMQInitialContextFactory
{
	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		Hashtable env = new Hashtable(environment);
		String ref = (String) env.get("ORBDefaultInitRef");
		if (ref != null && ref.startsWith("iioploc://"))
		{
			env.put(Context.PROVIDER_URL, "tcp://" + ref.substring(10));
		}
		env.put("connectionFactoryNames", "queue/connectionFactory, topic/connectionFactory");
		return super.getInitialContext(env);
	}

	protected ActiveMQConnectionFactory createConnectionFactory(Hashtable environment)
	{
		JMQTopicConnectionFactory factory = new JMQTopicConnectionFactory();
		Properties properties = new Properties();
		properties.putAll(environment);
		factory.setProperties(properties);
		return factory;
	}
}
