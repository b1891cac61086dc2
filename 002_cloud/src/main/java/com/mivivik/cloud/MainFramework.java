/*
 * Boots the Spring application after turning two required command-line options, the UDP port and a
 * simulation flag, into system properties. Those properties must be set before
 * SpringApplication.run, because the UDP integration flow reads the port while the context is
 * being built. Once the context is up, Spring calls run, which makes four JobScheduler calls in a
 * fixed order.
 */
package com.mivivik.cloud;

import com.mivivik.cloud.config.ProgEnv;
import com.mivivik.cloud.service.DiscoveryService;
import com.mivivik.cloud.task.JobScheduler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class })
@ComponentScan(basePackages = {"com.mivivik.cloud"})
@EnableAsync
public class MainFramework implements ApplicationRunner {
	
	@Autowired
	private JobScheduler jobs;
	
	@Autowired
	private DiscoveryService discoveryService;

    public static void main(String[] args) {
    	final String udpPortProp = "udp_port";
    	final String simulationProp = "simulation";
    	
    	Options options = new Options();
    	options.addOption( Option.builder("p").longOpt(udpPortProp).hasArg().required().argName("UDP Signal Port").desc("UDP port for handling signals").build() );
    	options.addOption( Option.builder("s").longOpt(simulationProp).hasArg().required().argName("Simulation Mode (1|0)").desc("Whether the program should run in simulation (1) mode or production mode (0)").build() );
    	
    	CommandLineParser parser = new DefaultParser();
    	CommandLine cmd;
    	// A parse failure, such as a missing required option, is swallowed here: cmd stays null
    	// and both values fall back to the defaults below.
    	try {
    		cmd = parser.parse(options, args);
    	}
    	catch (ParseException ex) {
    		cmd = null;
    	}
    	// This is the fallback port when parsing fails or the -p value is not an integer; for
    	// example, -p abc leaves 5028.
    	int port = 5028;
    	if (cmd != null) {
    		try {
    			port = Integer.valueOf( cmd.getOptionValue(udpPortProp) );
    		}
    		catch (NumberFormatException e) {}
    	}
        // Math.abs turns a negative value into its positive form, so -p -7000 is stored as "7000".
        System.setProperty(ProgEnv.UDP_SERVER_PORT_PROP, Integer.toString( Math.abs(port)));
        String sim = "0";
        // Only the exact string "1" enables simulation; "true", "01" or a null cmd all store "0".
        if (cmd != null && cmd.getOptionValue(simulationProp, "0").compareTo("1") == 0) {
        	sim = "1";
        }
        System.setProperty(ProgEnv.AZURE_SIMULATION_PROP, sim);
    	
        SpringApplication.run(MainFramework.class, args);
    }

	// Spring Boot calls this once the context has started, and the four job calls are made in this
	// order.
	@Override
	public void run(ApplicationArguments args) throws Exception {
		jobs.discoveryJobs();
		jobs.dispatcher();
		jobs.databaseJobs();
		jobs.changelogJobs();
	}

}
