package com.privirix.master;

/** The login reply (head type 65538), kept in Constant.loginBean. */
public class LoginBean {
	private HeadBean head;
}
