package com.talralia.app.entity;

/** The "error" and "msg" of a reply that only reports success or failure. */
public class SubmitBean {

	/**
	 * 0 by default; getSubmitBean sets 2 for a "503" reply.
	 */
	private int error;
	private String msg;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
