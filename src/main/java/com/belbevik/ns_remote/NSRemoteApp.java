/*
 * Holds the device the app is connected to, shared by all screens; null means there is no
 * connection.
 */
package com.belbevik.ns_remote;

import android.app.Application;

public class NSRemoteApp extends Application {

    private Device connectedDevice;

    public Device getConnectedDevice() {
        return connectedDevice;
    }

    public void connect(Device device) {
        connectedDevice = device;
    }

    public void disconnect() {
        connectedDevice = null;
    }
}
