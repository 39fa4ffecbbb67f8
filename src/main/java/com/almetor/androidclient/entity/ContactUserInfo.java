package com.almetor.androidclient.entity;

import java.io.Serializable;

public class ContactUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private String itel;
	private String nickname;
	private String photo_file_name;
	private String recommend;
	private String sex;
	private String birthday;
	private String area_code;
	private String mail;
	private String qq_num;
	private String phone;
	private String token;
	private String user_type;
	private boolean phoneSecret;
	private String alias;
	private String homepage;
	private boolean isFriend;
	private boolean isBlack;
	private String firstletters;
	private String fhorthandletters;
	private String spellingletters;
	private int version;
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getItel() { return itel; }
	public void setItel(String itel) { this.itel = itel; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getPhoto_file_name() { return photo_file_name; }
	public void setPhoto_file_name(String photo_file_name) { this.photo_file_name = photo_file_name; }
	public String getRecommend() { return recommend; }
	public void setRecommend(String recommend) { this.recommend = recommend; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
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
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getUser_type() { return user_type; }
	public void setUser_type(String user_type) { this.user_type = user_type; }
	public boolean isPhoneSecret() { return phoneSecret; }
	public void setPhoneSecret(boolean phoneSecret) { this.phoneSecret = phoneSecret; }
	public String getAlias() { return alias; }
	public void setAlias(String alias) { this.alias = alias; }
	public String getHomepage() { return homepage; }
	public void setHomepage(String homepage) { this.homepage = homepage; }
	public boolean isFriend() { return isFriend; }
	public void setFriend(boolean isFriend) { this.isFriend = isFriend; }
	public boolean isBlack() { return isBlack; }
	public void setBlack(boolean isBlack) { this.isBlack = isBlack; }
	public String getFirstletters() { return firstletters; }
	public void setFirstletters(String firstletters) { this.firstletters = firstletters; }
	public String getFhorthandletters() { return fhorthandletters; }
	public void setFhorthandletters(String fhorthandletters) { this.fhorthandletters = fhorthandletters; }
	public String getSpellingletters() { return spellingletters; }
	public void setSpellingletters(String spellingletters) { this.spellingletters = spellingletters; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
}
