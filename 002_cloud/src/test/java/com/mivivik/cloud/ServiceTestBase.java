/*
 * Starts the whole Spring Boot application for service tests and gives subclasses two helpers: a
 * JdbcTemplate for the IMS_CUSTOMER_ID tenant's database, and sending text datagrams to the
 * service's UDP listener over loopback.
 */
package com.mivivik.cloud;

import com.mivivik.cloud.config.MultiTenantJdbc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The service's own Spring context (enterprise install, simulation mode), started against the
 * database and the stand-ins that the environment script made.
 */
@SpringBootTest(classes = MainFramework.class)
abstract class ServiceTestBase {

    static final int UDP_PORT = 15028;

    static {
        // These are set in a static block so they exist before the test context starts and
        // resolves its properties. The port must match UDP_PORT, which send(String) targets.
        System.setProperty("udp.server.port", Integer.toString(UDP_PORT));
        System.setProperty("azure.cloud.simulation", "1");
    }

    @Autowired
    MultiTenantJdbc dbtemplate;

    JdbcTemplate jdbc() {
        return dbtemplate.getTemplate(MultiTenantJdbc.IMS_CUSTOMER_ID).getJdbcTemplate();
    }

    static void send(String text, int port) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            // getBytes() encodes with the platform default charset.
            byte[] data = text.getBytes();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    static void send(String text) throws Exception {
        send(text, UDP_PORT);
    }
}
