// Stand-in for the TIBCO EMS client's queue connection factory: connects to the embedded
// ActiveMQ broker at the same tcp:// or ssl:// URL, with an optional failover URL.
package com.tibco.tibjms;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class TibjmsQueueConnectionFactory extends ActiveMQConnectionFactory
{
	private final String url;

	public TibjmsQueueConnectionFactory(String serverUrl)
	{
		url = serverUrl;
	}

	public TibjmsQueueConnectionFactory(String serverUrl, String failoverUrl)
	{
		url = "failover:(" + serverUrl + "," + failoverUrl + ")";
	}

	protected ActiveMQConnection createActiveMQConnection(String user, String password) throws JMSException
	{
		setBrokerURL(url.startsWith("failover:") ? url : TibjmsSSL.url(url));
		return super.createActiveMQConnection(user, password);
	}
}
