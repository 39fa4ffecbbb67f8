package com.cyderex;

import java.io.Serializable;

public class TVideoConfigInfo implements Serializable
{
	int width;
	int height;
	int startBitrate;
	int maxBitrate;
	int maxFramerate;
	private static final long serialVersionUID = 1L;
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setStartBitrate(int startBitrate) {
		this.startBitrate = startBitrate;
	}
	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}
	public void setMaxFramerate(int maxFramerate) {
		this.maxFramerate = maxFramerate;
	}
}
