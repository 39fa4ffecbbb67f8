package com.almetor.androidclient.entity;

public class VersionBean {
	private String updateUrl;
	private String apkName;
	private String update_description;

	public VersionBean(String updateUrl, String apkName, String update_description) {
		this.updateUrl = updateUrl;
		this.apkName = apkName;
		this.update_description = update_description;
	}
	public String getUpdateUrl() { return updateUrl; }
	public String getApkName() { return apkName; }
	public String getUpdate_description() { return update_description; }
}
