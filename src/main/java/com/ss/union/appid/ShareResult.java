/*
 * Unchecked exception carrying an integer code and a message, both readable through getters.
 */
package com.ss.union.appid;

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

    /**
     * Leaves message null and code 0, so getErrorMessage returns null.
     */
    public ShareResult() {
    }

    public ShareResult(String message) {
        super(message);
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ShareResult(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
