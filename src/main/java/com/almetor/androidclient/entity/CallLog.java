package com.almetor.androidclient.entity;

public class CallLog {
	private int id;
	private String imgUrl;
	private int type;
	private String calltime;
	private String nickname;
	private String notename;
	private String calldata;
	private String itelnumber;
	private int isstranger;
	private String myItelNumber;
	private String recommend;
	private String sex;
	private String birthday;
	private String area_code;
	private String mail;
	private String qq_num;
	private String phone;
	private String user_type;
	private int itelId;
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getCalltime() { return calltime; }
	public void setCalltime(String calltime) { this.calltime = calltime; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getNotename() { return notename; }
	public void setNotename(String notename) { this.notename = notename; }
	public String getCalldata() { return calldata; }
	public void setCalldata(String calldata) { this.calldata = calldata; }
	public String getItelnumber() { return itelnumber; }
	public void setItelnumber(String itelnumber) { this.itelnumber = itelnumber; }
	public int getIsstranger() { return isstranger; }
	public void setIsstranger(int isstranger) { this.isstranger = isstranger; }
	public String getMyItelNumber() { return myItelNumber; }
	public void setMyItelNumber(String myItelNumber) { this.myItelNumber = myItelNumber; }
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
	public String getUser_type() { return user_type; }
	public void setUser_type(String user_type) { this.user_type = user_type; }
	public void setItelId(int itelId) { this.itelId = itelId; }
}
