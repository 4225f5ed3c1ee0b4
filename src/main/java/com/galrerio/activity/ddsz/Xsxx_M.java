/*
 * Holds the parsed reply: Gson fills the fields by name from the JSON keys, so renaming a field
 * changes which key it reads. success decides which message the caller gets and msg supplies its
 * text. items and sxxx start empty rather than null, so they stay empty when the reply has no such
 * key.
 */
package com.galrerio.activity.ddsz;

import java.util.ArrayList;
import java.util.List;

/**
 * @标题: WebService返回结果类
 * @用途说明：用于封装服务器返回参数
 */
public class Xsxx_M {

	/**
	 * Stays false when the reply lacks the key, which process reports as a server failure with
	 * what 4.
	 */
	public boolean success;
	public String msg = null;
	private String state;
	private String qdjd, qdwd, qdfw;
	public List<XsxxItem_M> items = new ArrayList<XsxxItem_M>();
	public String[] sxxx = new String[] {};
	private String time;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getQdjd() {
		return qdjd;
	}

	public void setQdjd(String qdjd) {
		this.qdjd = qdjd;
	}

	public String getQdwd() {
		return qdwd;
	}

	public void setQdwd(String qdwd) {
		this.qdwd = qdwd;
	}

	public String getQdfw() {
		return qdfw;
	}

	public void setQdfw(String qdfw) {
		this.qdfw = qdfw;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<XsxxItem_M> getItems() {
		return items;
	}

	public void setItems(List<XsxxItem_M> items) {
		this.items = items;
	}

	public String[] getSxxx() {
		return sxxx;
	}

	public void setSxxx(String[] sxxx) {
		this.sxxx = sxxx;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
