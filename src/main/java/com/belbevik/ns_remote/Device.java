/*
 * Holds one computer's name, IP address, OS code and two flags, favorite and available, both false
 * until set. The OS-string constructor maps substrings to WIN, MAC or LIN, tested in that order.
 * Anything unmatched, including a "sunos" string, leaves the code at 0. Two devices are equal when
 * their name, OS code and address all match.
 */
package com.belbevik.ns_remote;

public class Device {
	public static final int WIN = 1;
	public static final int MAC = 2;
	public static final int LIN = 3;

	
	private String name;
	private String ip;
	/**
	 * 0 when no mapping matched or the name-only constructor was used.
	 */
	private int os;
	private boolean availability;
	private boolean isFavorite;
		
	public Device(String name) {
		this.name = name;
	}

	public Device(String name, String ip, String os) {
		this.name = name;
		
		// indexOf is case-sensitive, so only a lowercase string matches: "windows 10" gives WIN
		// and "mac os x" gives MAC. The first passing test decides.
		if(isWindows(os)) {
			this.os = WIN;
		} else if(isMac(os)) {
			this.os = MAC;
		} else if(isUnix(os)) {
			this.os = LIN;
		} else if(isSolaris(os)) { 

		}
		this.ip = ip;
	}
	
	public Device(String name, String ip, int os) {
		this.name = name;
		this.ip = ip;
		this.os = os;
	}
	
	public String getName() { return this.name; }
	public int getOs() { return this.os;	}
	public String getIPAddress() { return this.ip; }	
	public void setIPAddress(String ipAddress) { this.ip = ipAddress; }

	public static boolean isWindows(String OS){
		return (OS.indexOf("win") >= 0); 
	}
	 
	public static boolean isMac(String OS){
		return (OS.indexOf("mac") >= 0); 
	}
	
	public static boolean isUnix(String OS){
		// "linux" matches through "nux"; "aix" is found only past the first character, because
		// this test uses > 0.
		return (OS.indexOf("nix") >=0 || OS.indexOf("nux") >=0 || OS.indexOf("aix") > 0 ); 
	}
	 
	public static boolean isSolaris(String OS){
		return (OS.indexOf("sunos") >= 0); 
	}
	
	public boolean isFavorite() { return this.isFavorite; }	
	public void setFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }
	
	public boolean isAvailable() { return this.availability; }	
	public void setAvailability(boolean availability) { this.availability = availability; }
	
	@Override
	public boolean equals(Object o) {
		// Anything but a device differs, and a device built from a name alone has no address.
		if(!(o instanceof Device)) return false;
		Device dev = (Device)o; 
		
		// The addresses are compared with a null check on both sides, so two name-only devices
		// with the same name count as equal.
		return dev.getName().equals(this.name) && dev.getOs()==this.os && (dev.getIPAddress() == null ? this.ip == null : dev.getIPAddress().equals(this.ip));
	}
}
