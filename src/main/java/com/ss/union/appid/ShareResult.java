package com.ss.union.appid;

/**
 * Unchecked error carrying a code and a message. code stays 0 unless the (int, String) constructor
 * is used.
 */
public class ShareResult extends RuntimeException {

    private String message;
    private String detail;
    private int code;

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public ShareResult() {
    }

    public ShareResult(String str) {
        super(str);
        this.message = str;
    }

    public void setDetail(String str) {
        this.detail = str;
    }

    public ShareResult(int i, String str) {
        super(str);
        this.code = i;
        this.message = str;
    }
}
