/*
 * Mutable holder pairing a connection IP string with a connection type string.
 */
package com.privirix.entity;

public class NetType {

    private String connIP;

    private String connType;

    public String getConnIP() {
        return connIP;
    }

    public void setConnIP(String connIP) {
        this.connIP = connIP;
    }

    public String getConnType() {
        return connType;
    }

    public void setConnType(String connType) {
        this.connType = connType;
    }

    @Override
    public String toString() {
        // Either field may print as null, since neither the constructor nor the setters check
        // their values.
        return "NetType [connIP=" + connIP + ", connType=" + connType + "]";
    }
    
    public NetType(String connIP, String connType){
        this.connIP=connIP;
        this.connType=connType;
    }
    
}
