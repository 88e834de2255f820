package com.raltarex.idm.logging.cache;

/**
 * Each constant holds the property name that FileCacheManager looks up in its Properties.
 */
public enum CacheProperties {

	/**
	 * the maximum size of file created for caching. Value should be set in MB.
	 * Ex 10
	 */
	MAX_FILE_SIZE("max.rollover.log.file.size"),

	/**
	 * To store the path of folder used for caching. Ex /home/etc
	 */
	LOG_DIR("log.dir");

	private String key;

	private CacheProperties(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
