/*
 * Carries the fields of one call response: relay address and port, the accounts and session ids of
 * both sides, the peer's public and local address and port, NAT type, a message type and some
 * flags. It is a plain serializable holder. ResponserKeeper writes most of its fields to shared
 * preferences and rebuilds it from them. toString renders the call-related fields for logging.
 */
package com.privirix.master;

import java.io.Serializable;

/**
 * 应答消息
 */

public class ResponseBean implements Serializable {

    /**
     * A fixed id keeps the serialized form readable across builds; changing it makes instances
     * serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 932630929530816091L;
    /**
     * isIOS, isPush and bakport are set only through their setters. Neither constructor assigns
     * them, and ResponserKeeper neither stores nor restores them, so a bean read back from
     * preferences has false, false and 0 here.
     */
    private boolean isIOS;
    private boolean isPush;
    /** 中继地址  **/
    private String relayip;
    /** 呼叫方账号**/
    private String srcaccount;
    /** 响应消息类型 **/
    private int type;
    private int bakport;
    /** 中继端口号 **/
    private int relayport;
    /** 主叫终端的sessionid**/
    private int destssid;
    /** 主叫外网端口号 **/
    private int peerInterPort;
    /** 主叫内网端口 **/
    private int peerLocalPort;
    /** 主叫内网地址 **/
    private String peerLocalIP;
    /**
     * Backs two accessor pairs, isUseVideo/setUseVideo and getCanVideo/setCanVideo, plus the
     * constructor's canVideo argument, so a write through either pair is seen by both getters.
     * ResponserKeeper does not store it, so a bean from read has false here.
     */
    private boolean useVideo;
    /** 被呼叫方终端的sessionid**/
    private int srcssid;
    /** NAT类型 **/
    private int peerNATType;
    /** 被呼账号 **/
    private String destaccount;
    /** 外网地址 **/
    private String peerInterIP;


    public boolean isUseVideo() {
		return useVideo;
	}

	public void setUseVideo(boolean useVideo) {
		this.useVideo = useVideo;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public boolean isIOS() {
		return isIOS;
	}

	public void setIOS(boolean isIOS) {
		this.isIOS = isIOS;
	}

	public int getBakport() {
		return bakport;
	}

	public void setBakport(int bakport) {
		this.bakport = bakport;
	}

	public String getRelayip() {
        return relayip;
    }

    public void setRelayip(String relayip) {
        this.relayip = relayip;
    }

    public String getSrcaccount() {
        return srcaccount;
    }

    public void setSrcaccount(String srcaccount) {
        this.srcaccount = srcaccount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRelayport() {
        return relayport;
    }

    public void setRelayport(int relayport) {
        this.relayport = relayport;
    }

    public int getDestssid() {
        return destssid;
    }

    public void setDestssid(int destssid) {
        this.destssid = destssid;
    }

    public int getPeerInterPort() {
        return peerInterPort;
    }

    public void setPeerInterPort(int peerInterPort) {
        this.peerInterPort = peerInterPort;
    }

    public int getPeerLocalPort() {
        return peerLocalPort;
    }

    public void setPeerLocalPort(int peerLocalPort) {
        this.peerLocalPort = peerLocalPort;
    }

    public String getPeerLocalIP() {
        return peerLocalIP;
    }

    public void setPeerLocalIP(String peerLocalIP) {
        this.peerLocalIP = peerLocalIP;
    }


    public int getSrcssid() {
        return srcssid;
    }

    public void setSrcssid(int srcssid) {
        this.srcssid = srcssid;
    }

    public int getPeerNATType() {
        return peerNATType;
    }

    public void setPeerNATType(int peerNATType) {
        this.peerNATType = peerNATType;
    }

    public String getDestaccount() {
        return destaccount;
    }

    public void setDestaccount(String destaccount) {
        this.destaccount = destaccount;
    }

    public String getPeerInterIP() {
        return peerInterIP;
    }

    public void setPeerInterIP(String peerInterIP) {
        this.peerInterIP = peerInterIP;
    }

    public boolean getCanVideo() {
        return useVideo;
    }

    public void setCanVideo(boolean canVideo) {
        this.useVideo = canVideo;
    }

    /**
     * Leaves every field at its Java default (null strings, 0 ints, false flags) for callers that
     * fill it through setters, as ResponserKeeper.read does.
     */
    public ResponseBean() {
    }


    /**
     * Sets thirteen fields in one call. Parameter order differs from field declaration order, so
     * positional arguments must be matched by name, above all the run of ints relayport, destssid,
     * peerInterPort, peerLocalPort and the later srcssid and peerNATType.
     */
    public ResponseBean(String relayip, String srcaccount, int type,
                        int relayport, int destssid, int peerInterPort,
                        int peerLocalPort, String peerLocalIP, boolean canVideo,
                        int srcssid, int peerNATType, String destaccount,
                        String peerInterIP) {
        super();
        this.relayip = relayip;
        this.srcaccount = srcaccount;
        this.type = type;
        this.relayport = relayport;
        this.destssid = destssid;
        this.peerInterPort = peerInterPort;
        this.peerLocalPort = peerLocalPort;
        this.peerLocalIP = peerLocalIP;
        this.useVideo = canVideo;
        this.srcssid = srcssid;
        this.peerNATType = peerNATType;
        this.destaccount = destaccount;
        this.peerInterIP = peerInterIP;
    }

    @Override
    public String toString() {
        // Lists the same thirteen fields the full constructor sets; isIOS, isPush and bakport do
        // not appear in the output.
        return "ResponseBean [relayip=" + relayip + ", srcaccount="
                + srcaccount + ", type=" + type + ", relayport=" + relayport
                + ", destssid=" + destssid + ", peerInterPort=" + peerInterPort
                + ", peerLocalPort=" + peerLocalPort + ", peerLocalIP="
                + peerLocalIP + ", useVideo=" + useVideo + ", srcssid="
                + srcssid + ", peerNATType=" + peerNATType + ", destaccount="
                + destaccount + ", peerInterIP=" + peerInterIP + "]";
    }

}
