/*
 * Finds and reaches computers on the local network over UDP. The constructor binds one socket to
 * ANDROID_DISCOVERY_UDP_PORT, and every send and receive shares it until close releases it.
 * discovery broadcasts DISCOVERY to the subnet and collects replies. detect sends DISCOVERY to
 * each known device and marks those that answer. connect sends CONNECTION to one address and waits
 * for a matching reply. Replies are text of the form "TAG:value", and the value becomes the third
 * Device constructor argument.
 */
package com.belbevik.ns_remote;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DiscoveryService {

    protected MainActivity main;
    /**
     * Shared by all sends and receives; stays null if binding fails in the constructor.
     */
    protected DatagramSocket udpSocket;

    public static final String DISCOVERY = "DISCOVERY";
    public static final String CONNECTION = "CONNECTION";
    /**
     * Local port the socket listens on; requests go to COMPUTER_DISCOVERY_UDP_PORT on the other
     * side.
     */
    public static final int ANDROID_DISCOVERY_UDP_PORT = 8000;
    public static final int COMPUTER_DISCOVERY_UDP_PORT = 8001;
    /**
     * Receive buffer size in bytes; a longer datagram is truncated to this length.
     */
    public static final int CONTROL_MSG_SIZE = 256;
    /**
     * Timeouts are in milliseconds for setSoTimeout, and each applies to a single receive call.
     */
    public static final int TIMEOUT_DISCOVERY = 5000;
    public static final int TIMEOUT_DETECT = 1000;

    public DiscoveryService(MainActivity main){
        this.main = main;
        try {
            // If this throws, udpSocket stays null and only a toast reports it.
            udpSocket = new DatagramSocket(ANDROID_DISCOVERY_UDP_PORT);
            udpSocket.setReuseAddress(true);
        } catch (SocketException e) {
            Util.showToast(this.main, "Unable to init udp socket on port : "+ DiscoveryService.ANDROID_DISCOVERY_UDP_PORT);
        }
    }

    /**
     * Returns every device that answered, possibly none. Each receive waits up to
     * TIMEOUT_DISCOVERY, so the loop ends once five seconds pass with no packet at all. Any packet
     * resets that wait.
     */
    public ArrayList<Device> discovery(){
        ArrayList<Device> discoveredDevices = new ArrayList<>();
        try {
            sendDiscoveryMessage();
            udpSocket.setSoTimeout(TIMEOUT_DISCOVERY);
            try{
                // Collect answers until the receive timeout ends the loop
                while(true){
                    byte[] buffer = new byte[CONTROL_MSG_SIZE];
                    DatagramPacket packetReceived  = new DatagramPacket(buffer, buffer.length);
                    udpSocket.receive(packetReceived);
                    // Only the received bytes are decoded, not the whole buffer.
                    String receive = new String(packetReceived.getData(), 0, packetReceived.getLength());
                    // For "DISCOVERY:abc" the tag is "DISCOVERY" and the value is "abc". A
                    // DISCOVERY reply with no colon makes index 1 throw; the outer catch then
                    // returns the devices collected so far.
                    if(receive.split(":")[0].equals(DISCOVERY)){
                        // The host name may come from a reverse lookup of the sender's address.
                        Device dev = new Device(packetReceived.getAddress().getHostName(), packetReceived.getAddress().getHostAddress(), receive.split(":")[1]);
                        dev.setAvailability(true);
                        Util.showToast(this.main, "NAME : " + packetReceived.getAddress().getHostName());
                        Util.showToast(this.main, "IP : " + packetReceived.getAddress().getHostAddress());
                        Util.showToast(this.main, "CANON : " + packetReceived.getAddress().getCanonicalHostName());
                        // Favorite status is looked up from stored data, so it survives across
                        // scans.
                        if(Util.isFavorite(this.main, dev)) {
                            dev.setFavorite(true);
                        }
                        discoveredDevices.add(dev);
                    }

                }

            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return discoveredDevices;
    }

    public void sendDiscoveryMessage(){
        try {
            InetAddress broadcastAddr = getBroadcastAddress();
            if(!broadcastAddr.equals(null)){
                byte[] byteMessage = DISCOVERY.getBytes();
                // The request carries only the tag, with no colon or value.
                DatagramPacket packetToSend = new DatagramPacket(byteMessage, byteMessage.length, broadcastAddr, COMPUTER_DISCOVERY_UDP_PORT);
                // Broadcast must be enabled on the socket before sending to a broadcast address.
                udpSocket.setBroadcast(true);
                udpSocket.send(packetToSend);
            }
        } catch (Exception e1) {
            Util.showToast(this.main, "sendDiscoveryMessage() : " +e1.toString());
        }
    }

    private InetAddress getBroadcastAddress() {
        WifiManager wifi = (WifiManager) this.main.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo stores the first octet in the lowest byte, so k = 0 extracts it first.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        InetAddress address = null;
        try {
            address = InetAddress.getByAddress(quads);
        } catch (UnknownHostException e) {

        }
        // Null only if getByAddress threw.
        return address;
    }

    /**
     * Updates the given Device objects in place instead of returning a list. Devices that do not
     * answer keep their previous availability and address.
     */
    public void detect(ArrayList<Device> devices){
        for(Device dev : devices){
            // The device name is passed as the host to resolve, so a hostname or an IP string both
            // work.
            sendDetectionMessage(dev.getName());
        }
        try {
            udpSocket.setSoTimeout(TIMEOUT_DETECT);
            try{
                // Mark the matching device for each discovery answer, until the receive timeout
                // ends the loop
                while(true){
                    DatagramPacket packetReceived;
                    String receive;
                    // Packets whose tag is not DISCOVERY are skipped without ending the loop.
                    do {
                        byte[] buffer = new byte[CONTROL_MSG_SIZE];
                        packetReceived  = new DatagramPacket(buffer, buffer.length);
                        udpSocket.receive(packetReceived);
                        receive = new String(packetReceived.getData(), 0, packetReceived.getLength());
                    } while(!receive.split(":")[0].equals(DISCOVERY));
                    String hostname = packetReceived.getAddress().getHostName();
                    String address = packetReceived.getAddress().getHostAddress();
                    for(Device dev : devices){
                        // Matching uses the sender's looked-up host name, so a device only updates
                        // if that name equals its stored name. The first match wins.
                        if(dev.getName().equals(hostname)){
                            dev.setAvailability(true);
                            dev.setIPAddress(address);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or empty host.
     */
    private void sendDetectionMessage(String ipAddress){

        if(ipAddress != null && ipAddress.length() > 0){
            final byte[] byteMessage = DISCOVERY.getBytes();
            Thread t = null;
            try {
                t = new Thread()
                {
                    public void run()
                    {
                        try {
                            // Name resolution and sending run inside the thread, and failures
                            // there only produce a toast.
                            InetAddress ip = InetAddress.getByName(ipAddress);
                            DatagramPacket packetToSend = new DatagramPacket(byteMessage, byteMessage.length, ip, COMPUTER_DISCOVERY_UDP_PORT);
                            udpSocket.send(packetToSend);
                        } catch (Exception e){
                            Util.showToast(main, "No computer found at : " + e);
                        }
                    }
                };
                t.start();
                // join blocks the caller until the send finishes or fails, so any later receive
                // starts after the request is out.
                t.join();
            }catch(Exception e){
                Util.showToast(this.main, "lol : " + e.toString());
            }
        }
    }


    /**
     * Returns null if no CONNECTION reply arrives within a TIMEOUT_DISCOVERY gap. Replies with
     * other tags are ignored but still reset the wait.
     */
    public Device connect(String ipAddress){
        Device dev = null;
       try{
           sendConnectionMessage(ipAddress);
           udpSocket.setSoTimeout(TIMEOUT_DISCOVERY);
           try{

               while(true){
                   byte[] buffer = new byte[CONTROL_MSG_SIZE];
                   DatagramPacket packetReceived  = new DatagramPacket(buffer, buffer.length);
                   udpSocket.receive(packetReceived);
                   String receive = new String(packetReceived.getData(), 0, packetReceived.getLength());
                   if(receive.split(":")[0].equals(CONNECTION)){
                       // The device takes the replying sender's name and address, which may differ
                       // from the ipAddress string passed in.
                       dev = new Device(packetReceived.getAddress().getHostName(), packetReceived.getAddress().getHostAddress(), receive.split(":")[1]);
                       if(Util.isFavorite(this.main, dev)) {
                           dev.setFavorite(true);
                       }
                       // Stops at the first CONNECTION reply, so later replies are left unread on
                       // the socket.
                       break;
                   }
               }


           } catch (IOException e) {
           }

       }catch(Exception e){
            e.printStackTrace();
       }
        return dev;
    }

    private void sendConnectionMessage(String ipAddress){

        if(ipAddress != null && ipAddress.length() > 0){
            // Same send-and-join pattern as sendDetectionMessage, but with the CONNECTION tag.
            final byte[] byteMessage = CONNECTION.getBytes();
            Thread t = null;
            try {
                t = new Thread()
                {
                    public void run()
                    {
                        try {
                            InetAddress ip = InetAddress.getByName(ipAddress);
                            DatagramPacket packetToSend = new DatagramPacket(byteMessage, byteMessage.length, ip, COMPUTER_DISCOVERY_UDP_PORT);
                            udpSocket.send(packetToSend);
                        } catch (Exception e){
                            Util.showToast(main, "No computer found at : " + e);
                        }
                    }
                };
                t.start();
                t.join();
            }catch(Exception e){
                Util.showToast(this.main, "lol : " + e.toString());
            }
        }
    }






    /**
     * Safe to call when the constructor failed to bind; after closing, other methods can no longer
     * send or receive on this instance.
     */
    public void close() {
        if(udpSocket != null) {
            udpSocket.close();
        }
    }
}
