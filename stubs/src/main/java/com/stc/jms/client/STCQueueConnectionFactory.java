// Stand-in for the SeeBeyond JMS client's queue connection factory: host and port name the
// embedded ActiveMQ broker (tcp://host:port).
package com.stc.jms.client;

import org.apache.activemq.ActiveMQConnectionFactory;

public class STCQueueConnectionFactory extends ActiveMQConnectionFactory
{
	private String host = "127.0.0.1";
	private int port = 7555;

	public void setHost(String host)
	{
		this.host = host;
		setBrokerURL("tcp://" + host + ":" + port);
	}

	public void setPort(int port)
	{
		this.port = port;
		setBrokerURL("tcp://" + host + ":" + port);
	}
}
