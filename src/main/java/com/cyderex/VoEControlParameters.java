/*
 * Serializable holder of the values passed to AVInterfaceAPI.SetVoEControlParameters; it has only
 * the implicit no-arg constructor, so a new instance starts from the field defaults.
 */
package com.cyderex;

import java.io.Serializable;


	public class VoEControlParameters implements Serializable
	{
		/**
		 * Defaults are ostype 1 and enable true, while optype and iVolume start at 0.
		 */
		int ostype=1;
		int optype;
		int iVolume;
		boolean enable=true;


		private static final long serialVersionUID = 1L;
		
		
		public boolean isEnable() 
		{
			return enable;
		}
		public void setEnable(boolean enable) 
		{
			this.enable = enable;
		}
		public int getOstype() 
		{
			return ostype;
		}
		public void setOstype(int ostype) 
		{
			this.ostype = ostype;
		}
		public int getOptype() 
		{
			return optype;
		}
		public void setOptype(int optype) 
		{
			this.optype = optype;
		}
		public int getiVolume() 
		{
			return iVolume;
		}
		public void setiVolume(int iVolume) 
		{
			this.iVolume = iVolume;
		}
		

		
	}
