/*
 * An AndroidTestCase with three test methods whose bodies are empty.
 */
package com.almetor.androidclient;

import android.test.AndroidTestCase;

public class Test extends AndroidTestCase {
	
	public void testCON()
	{
	}
	
	public void testaaaa()
	{
	}
	
	public void testbbb()
	{
	}
	
	
	
	

}
