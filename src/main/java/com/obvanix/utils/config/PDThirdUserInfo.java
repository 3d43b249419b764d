/*
 * Holds the result of a third-party login: a token, open id and open name that are set and read
 * through accessors, plus extra data and a user type that are exposed only through getters.
 */
package com.obvanix.utils.config;

/**
 * 第三方登陆返回的实体类
 * 
 * 
 */
public class PDThirdUserInfo {
	private String token;
	private String OpenId;
	private String OpenName;
	private String exdata;
	private int userType;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOpenId(String openId) {
		this.OpenId = openId;
	}

	public void setOpenName(String openName) {
		this.OpenName = openName;
	}

	public String getToken() {
		return token;
	}

	public String getOpenId() {
		return OpenId;
	}

	public String getOpenName() {
		return OpenName;
	}

	public String getExdata() {
		return this.exdata;
	}
	
	public int getUserType() {
		return this.userType;
	}
}
