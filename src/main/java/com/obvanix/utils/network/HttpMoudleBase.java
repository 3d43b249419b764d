package com.obvanix.utils.network;

/**
 * Server reply {status, info, data}: status 1 is success, info the server code, data a
 * JSONObject (" " when absent).
 */
public class HttpMoudleBase {
	private int status;
	private int info;
	private Object data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getInfo() {
		return info;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
