package com.ss.union.login.sdk.state;

/**
 * Login states reported to the game with a code and a message.
 */
public enum LoginState {
    /**
     * The game tests the code; the message is passed on as it stands.
     */
    UN_LOGIN(-4001, "当前未登录");

    private final int code;
    private final String message;

    LoginState(int code, String message) {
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
