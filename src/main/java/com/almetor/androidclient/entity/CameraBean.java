/*
 * Holds one camera record as mutable properties: a numeric id and owner id, naming and identifying
 * strings, login credentials, a set of is-prefixed option strings, an access password, a shop
 * value and a picture path. Objects are filled either through the full constructor or through the
 * no-argument constructor plus setters. Each of the fifteen fields has a plain getter and setter
 * with no validation, so null is accepted for every one of them.
 */
package com.almetor.androidclient.entity;

import java.io.Serializable;

public class CameraBean implements Serializable{

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible class changes; change it
	 * only when the serialized form must deliberately break.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer rather than int, so id and user_id can be null when a record has not been
	 * given them.
	 */
	private Integer id;
	private Integer user_id;
	private String itel;
	private String camera_name;
	private String account;
	private String password;
	/**
	 * The is-prefixed options are held as Strings, not booleans; this class never interprets them,
	 * so callers must agree on the stored values.
	 */
	private String ispublic;
	private String ispassword;
	private String accesspwd;
	private String istalk;
	private String istakepic;
	private String isreplay;
	private String iscontrol;
	private String shopitel;
	private String picpath;

	public CameraBean() {
		super();
	}

	/**
	 * Assigns the fifteen arguments in declared order; many adjacent parameters are Strings, so
	 * swapping two arguments still compiles and silently stores values in the wrong fields.
	 */
	public CameraBean(Integer id, Integer user_id, String itel, String camera_name, String account, String password, String ispublic,
			String ispassword, String accesspwd, String istalk, String istakepic, String isreplay, String iscontrol, String shopitel,
			String picpath) {
		super();
		this.id = id;
		this.user_id = user_id;
		this.itel = itel;
		this.camera_name = camera_name;
		this.account = account;
		this.password = password;
		this.ispublic = ispublic;
		this.ispassword = ispassword;
		this.accesspwd = accesspwd;
		this.istalk = istalk;
		this.istakepic = istakepic;
		this.isreplay = isreplay;
		this.iscontrol = iscontrol;
		this.shopitel = shopitel;
		this.picpath = picpath;
	}

	public String getShopitel() {
		return shopitel;
	}

	public void setShopitel(String shopitel) {
		this.shopitel = shopitel;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public String getItel() {
		return itel;
	}

	public void setItel(String itel) {
		this.itel = itel;
	}

	public String getCamera_name() {
		return camera_name;
	}

	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public String getIspassword() {
		return ispassword;
	}

	public void setIspassword(String ispassword) {
		this.ispassword = ispassword;
	}

	public String getAccesspwd() {
		return accesspwd;
	}

	public void setAccesspwd(String accesspwd) {
		this.accesspwd = accesspwd;
	}

	public String getIstalk() {
		return istalk;
	}

	public void setIstalk(String istalk) {
		this.istalk = istalk;
	}

	public String getIstakepic() {
		return istakepic;
	}

	public void setIstakepic(String istakepic) {
		this.istakepic = istakepic;
	}

	public String getIsreplay() {
		return isreplay;
	}

	public void setIsreplay(String isreplay) {
		this.isreplay = isreplay;
	}

	public String getIscontrol() {
		return iscontrol;
	}

	public void setIscontrol(String iscontrol) {
		this.iscontrol = iscontrol;
	}

}
