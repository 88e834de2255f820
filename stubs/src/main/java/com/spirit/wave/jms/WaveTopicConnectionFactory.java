// Stand-in for the SpiritWave JMS client's topic connection factory: the profile names no host, so it
// connects to the embedded ActiveMQ broker at ActiveMQ's default (loopback) URL.
package com.spirit.wave.jms;

import com.spirit.wave.WaveProfile;

import org.apache.activemq.ActiveMQConnectionFactory;

public class WaveTopicConnectionFactory extends ActiveMQConnectionFactory
{
	public WaveTopicConnectionFactory(WaveProfile profile)
	{
	}
}
