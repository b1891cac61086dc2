/*
 * Defines a Spring Integration flow that listens for UDP datagrams on the port held in a system
 * property and hands each received message to the handleUdpSignal method of the bean named
 * discoveryService.
 */
package com.mivivik.cloud.config;

import com.mivivik.cloud.service.DiscoveryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlowBuilder;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.ip.udp.UnicastReceivingChannelAdapter;

@Configuration
public class IntegrationConfig {
	
	private static final Logger log = LoggerFactory.getLogger(IntegrationConfig.class);
	
	@Autowired
	private DiscoveryService discoveryService;
	
	@Bean
	public IntegrationFlow processUdpSignal() {
		// The property must already be set, as main does before starting Spring; if it is absent,
		// Integer.valueOf(null) throws and the context fails to start.
		int port = Integer.valueOf(System.getProperty(ProgEnv.UDP_SERVER_PORT_PROP));
		log.info("{} = {}", ProgEnv.UDP_SERVER_PORT_PROP, port);
		return IntegrationFlows
			.from(new UnicastReceivingChannelAdapter(port))
			.handle("discoveryService", "handleUdpSignal")
			.get();
	}
	
}
