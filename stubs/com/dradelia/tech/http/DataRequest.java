package com.dradelia.tech.http;

/** Stand-in for the host app's server address: the system property dc.server, else this machine. */
public class DataRequest {
    public static String srvHostWithScheme = System.getProperty("dc.server", "http://localhost");
}
