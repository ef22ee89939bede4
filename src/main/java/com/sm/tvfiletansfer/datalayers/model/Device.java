/*
 * Holds the name, network address and port of a peer device; the constructor sets all three and
 * afterwards they are only read.
 */
package com.sm.tvfiletansfer.datalayers.model;

import java.io.Serializable;
import java.net.InetAddress;

public class Device implements Serializable {
    private String mName;
    private InetAddress mHost;
    private int mPort;

    public Device(String name, String version, InetAddress host, int port) {
        this.mName = name;
        this.mHost = host;
        this.mPort = port;
    }

    public InetAddress getHost() {
        return mHost;
    }

    public String getName() {
        return mName;
    }

    public int getPort() {
        return mPort;
    }
}
