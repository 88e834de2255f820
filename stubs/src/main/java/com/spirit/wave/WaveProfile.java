// Stand-in for the SpiritWave JMS client's profile: the providers added, each with its configuration.
// Its factories connect to the embedded ActiveMQ broker.
package com.spirit.wave;

import java.util.HashMap;
import java.util.Map;

public class WaveProfile
{
	private final Map providers = new HashMap();

	public void addProvider(String name)
	{
		providers.put(name, new Configuration());
	}

	public Configuration getConfiguration(String name)
	{
		return (Configuration) providers.get(name);
	}
}
