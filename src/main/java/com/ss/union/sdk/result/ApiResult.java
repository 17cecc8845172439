/*
 * Holds the result code and optional message of an API call. getMessage returns a non-empty
 * message set by the caller first, then the built-in text for the code, and the system-error text
 * for any code without an entry.
 */
package com.ss.union.sdk.result;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * description:用户接口结果<br>
 */
public class ApiResult {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CANCELLED = -1004;
	public static final int CODE_SYSTEM_ERROR = -202;
	public static final int CODE_PARAM_ERROR = -203;

	public static final String MESSAGE_SUCCESS = "成功";
	public static final String MESSAGE_CANCELLED = "您好，您已取消操作";
	public static final String MESSAGE_SYSTEM_ERROR = "系统错误，请稍后再试";
	public static final String MESSAGE_PARAM_ERROR = "参数错误";
	/**
	 * Defaults to 0, which is CODE_SUCCESS, until setCode is called.
	 */
	private int code;
	private String message;

	/**
	 * Each instance fills its own map in the constructor, and subclasses can add entries for
	 * further codes.
	 */
	protected Map<Integer, String> messages = new HashMap<Integer, String>();

	public ApiResult() {
		messages.put(CODE_SUCCESS, MESSAGE_SUCCESS);
		messages.put(CODE_CANCELLED, MESSAGE_CANCELLED);
		messages.put(CODE_SYSTEM_ERROR, MESSAGE_SYSTEM_ERROR);
		messages.put(CODE_PARAM_ERROR, MESSAGE_PARAM_ERROR);
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		if(!TextUtils.isEmpty(message)){
			return message;
		}
		// Example: code -203 with no message gives the parameter-error text, while code 5 gives
		// the system-error text.
		return messages.get(code)==null?MESSAGE_SYSTEM_ERROR:messages.get(code);
	}

}
