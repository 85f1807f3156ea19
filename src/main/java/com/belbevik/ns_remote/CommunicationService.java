/*
 * Sends text messages as UDP datagrams to one computer address: control messages go to port 8002
 * and transfer messages to 8003. Both use a single socket bound to local port 8005. Each send does
 * its network work on a new thread, since Android rejects network calls on the main thread, but
 * then joins it, so the caller waits until the datagram is handed off. Failures are reported as
 * toasts, and close releases the shared socket.
 */
package com.belbevik.ns_remote;

import android.app.Activity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class CommunicationService {
	public static final int CONTROL_UDP_PORT 		= 8002;
	public static final int TRANSFER_UDP_PORT 		= 8003;
	public static final int TRANSFER_TCP_PORT 		= 8004;
	public static final int ANDROID_UDP_PORT 		= 8005;
	public static final int TIMEOUT 		= 5*1000;
	public static final int TRANSFER_MSG_SIZE 		= 65536;

	public static final String READY 			= "READY";
	public static final String NOREADY 			= "NOREADY";
	public static final String SENDFILE 		= "SENDFILE";
	public static final String RECEIVEFILE 		= "RECEIVEFILE";
	public static final String EXPLORE 			= "EXPLORE";
	public static final String BACK 			= "BACK";
	
	protected String ipAddress;	
	protected DatagramSocket udpSocket;
	
	protected Activity main;

	public CommunicationService(Activity activity, String ipAddress) {
		this.main 		= activity;
		this.ipAddress 	= ipAddress;
		
		try {
			// setReuseAddress only takes effect before binding, so the socket is created unbound
			// and bound to port 8005 afterwards.
			this.udpSocket = new DatagramSocket(null);
			this.udpSocket.setReuseAddress(true);
			udpSocket.bind(new InetSocketAddress(ANDROID_UDP_PORT));
		} catch (SocketException e) {
			// On failure only a toast is shown; the constructor still completes.
			Util.showToast(main, "Unable to init udp socket on port : "+ANDROID_UDP_PORT);
		}
	}

	public void sendControlMessage(String message){
		// A null or empty address drops the message with no feedback.
		if (ipAddress != null && ipAddress.length() > 0) {
			// getBytes uses the platform default charset.
			final byte[] byteMessage = message.getBytes();	
			
			try {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
						    // The name lookup also runs on the worker thread, because resolving a
						    // host may itself need the network.
						    InetAddress ip = InetAddress.getByName(ipAddress);
						    DatagramPacket packetToSend = new DatagramPacket(byteMessage, byteMessage.length, ip, CONTROL_UDP_PORT);
						    udpSocket.send(packetToSend);	    
						} catch (Exception e) {
							Util.showToast(main, "sendControlMessage() : "+e);
						} 
					}
				};
				t.start();
				// join makes the send synchronous for the caller. An interrupt while waiting is
				// swallowed by the empty catch below.
				t.join();
			} catch (Exception e) {
		    }	
		}
	}
	
	/**
	 * Works exactly like sendControlMessage, except the destination is the transfer port 8003.
	 */
	public void sendTransferMessage(String message) {
		if (ipAddress != null && ipAddress.length() > 0) {
			final byte[] byteMessage = message.getBytes();	
			
			try {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
						    InetAddress ip = InetAddress.getByName(ipAddress);
						    DatagramPacket packetToSend = new DatagramPacket(byteMessage, byteMessage.length, ip, TRANSFER_UDP_PORT);
						    udpSocket.send(packetToSend);	    
						} catch (Exception e) {
							Util.showToast(main, "sendControlMessage() : "+e);
						} 
					}
				};		
				t.start();
				t.join();
			} catch (Exception e) {
		    }	
		}
	}

	public void close() {
		// Closes the socket that both send methods share, so later sends fail inside their worker
		// thread.
		udpSocket.close();
	}
}
