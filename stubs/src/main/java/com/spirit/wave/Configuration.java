// Stand-in for the SpiritWave JMS client's provider configuration: holds the property values set.
package com.spirit.wave;

import java.util.Properties;

public class Configuration
{
	final Properties properties = new Properties();

	public void setPropertyValue(String name, String value)
	{
		properties.setProperty(name, value);
	}
}
