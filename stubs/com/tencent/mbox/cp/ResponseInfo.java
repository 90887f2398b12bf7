// Stand-in for the QQ MBox client's ResponseInfo, which no registry serves: a result code and message.
package com.tencent.mbox.cp;

public class ResponseInfo {
	private final int code;
	private final String message;

	public ResponseInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
