package com.mivivik.cloud.config;

/**
 * Names of system properties that MainFramework.main sets before Spring starts.
 */
public class ProgEnv {
	
	// System properties used by the program
	public static final String UDP_SERVER_PORT_PROP = "udp.server.port";
	public static final String AZURE_SIMULATION_PROP = "azure.cloud.simulation";
	
}
