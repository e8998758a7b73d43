/*
 * Holds a host name and a port, each fixed once by the constructor.
 */
package com.prilevel.androidtools.network;

public class HostAddress {
    public final String HOST;
    public final int PORT;

    public HostAddress(String host, int port) {
        this.HOST = host;
        this.PORT = port;
    }
}
