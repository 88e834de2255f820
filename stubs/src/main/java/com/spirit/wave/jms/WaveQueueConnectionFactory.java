// Stand-in for the SpiritWave JMS client's queue connection factory: the profile names no host, so it
// connects to the embedded ActiveMQ broker at ActiveMQ's default (loopback) URL.
package com.spirit.wave.jms;

import com.spirit.wave.WaveProfile;

import org.apache.activemq.ActiveMQConnectionFactory;

public class WaveQueueConnectionFactory extends ActiveMQConnectionFactory
{
	public WaveQueueConnectionFactory(WaveProfile profile)
	{
	}
}
