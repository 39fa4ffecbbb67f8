/*
 * Serializable holder of two int settings, pltype and pacsize, both 0 until set;
 * AVInterfaceAPI.StartVoeMedia and StartVieMedia take it as a parameter.
 */
package com.cyderex;

import java.io.Serializable;

public class  TVoeConfigInfo implements Serializable
{
	int pltype;
	int pacsize;
	private static final long serialVersionUID = 1L;
	public TVoeConfigInfo() 
	{
		super();
		
		
	}
	public int getPltype() {
		return pltype;
	}
	public void setPltype(int pltype) {
		this.pltype = pltype;
	}
	public int getPacsize() {
		return pacsize;
	}
	public void setPacsize(int pacsize) {
		this.pacsize = pacsize;
	}
	

	
}
