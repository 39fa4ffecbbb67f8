package com.almetor.androidclient.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int userId;
	private String itel;
	private String nick_name;
	private String photo_file_name;
	private String recommend;
	private int sex;
	private String birthday;
	private String area_code;
	private String mail;
	private String qq_num;
	private String phone;
	private String sessiontoken;
	private String user_type;
	private int port;
	private String domain;
	private String stun_server;
	private String password;
	private String home_page;
	private String is_voi;
	private String is_shake;
	private String is_sms;
	private String is_call;
	private String is_search;
	private String is_scall;
	private String is_harry;
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getItel() { return itel; }
	public void setItel(String itel) { this.itel = itel; }
	public String getNick_name() { return nick_name; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public String getPhoto_file_name() { return photo_file_name; }
	public void setPhoto_file_name(String photo_file_name) { this.photo_file_name = photo_file_name; }
	public String getRecommend() { return recommend; }
	public void setRecommend(String recommend) { this.recommend = recommend; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getArea_code() { return area_code; }
	public void setArea_code(String area_code) { this.area_code = area_code; }
	public String getMail() { return mail; }
	public void setMail(String mail) { this.mail = mail; }
	public String getQq_num() { return qq_num; }
	public void setQq_num(String qq_num) { this.qq_num = qq_num; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getSessiontoken() { return sessiontoken; }
	public void setSessiontoken(String sessiontoken) { this.sessiontoken = sessiontoken; }
	public String getUser_type() { return user_type; }
	public void setUser_type(String user_type) { this.user_type = user_type; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public String getStun_server() { return stun_server; }
	public void setStun_server(String stun_server) { this.stun_server = stun_server; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getHome_page() { return home_page; }
	public void setHome_page(String home_page) { this.home_page = home_page; }
	public String getIs_voi() { return is_voi; }
	public void setIs_voi(String is_voi) { this.is_voi = is_voi; }
	public String getIs_shake() { return is_shake; }
	public void setIs_shake(String is_shake) { this.is_shake = is_shake; }
	public String getIs_sms() { return is_sms; }
	public void setIs_sms(String is_sms) { this.is_sms = is_sms; }
	public String getIs_call() { return is_call; }
	public void setIs_call(String is_call) { this.is_call = is_call; }
	public String getIs_search() { return is_search; }
	public void setIs_search(String is_search) { this.is_search = is_search; }
	public String getIs_scall() { return is_scall; }
	public void setIs_scall(String is_scall) { this.is_scall = is_scall; }
	public String getIs_harry() { return is_harry; }
	public void setIs_harry(String is_harry) { this.is_harry = is_harry; }
}
