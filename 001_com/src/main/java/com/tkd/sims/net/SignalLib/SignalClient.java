package com.tkd.sims.net.SignalLib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends a signal to a service of this machine as one UDP datagram: the text itself, or a number
 * as its decimal text.
 */
public class SignalClient {

	public void SendSignal(int port, int value) throws IOException {
		SendSignal(port, Integer.toString(value));
	}

	public void SendSignal(int port, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
		}
	}
}
