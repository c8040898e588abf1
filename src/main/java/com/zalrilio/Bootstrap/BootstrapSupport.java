package com.zalrilio.Bootstrap;

/**
 * A class that Bootstrap, or the launcher it boots, loads by name and starts.
 */
public interface BootstrapSupport
{
	public void boot(String[] args) throws Exception;
}
