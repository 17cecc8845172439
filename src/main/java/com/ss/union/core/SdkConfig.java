/*
 * Immutable set of SDK settings that can only be made through Builder. Setters fill the builder,
 * and build() checks that appId, channel and appName are non-empty and that loginMode is one of
 * the LoginMode values. The private constructor then copies every builder field across. Getters
 * return those fields unchanged, so the values seen at runtime are exactly those the builder held
 * when build() ran.
 */
package com.ss.union.core;

import com.ss.union.core.util.StringUtils;

public final class SdkConfig {
    private final String appId;
    private final String channel;
    private final String appName;
    private final boolean testMode;
    private final int platform;
    private final String userAgent;
    private final String deviceId;
    private final int timeout;
    private final boolean autoRetry;
    private final boolean multiProcess;
    private final boolean directLogin;
    /**
     * Holds the same array reference passed to setLoginModes, not a copy; it is null when that
     * setter was never called.
     */
    private final int[] loginModes;
    private final boolean encrypted;
    private final boolean showLog;
    private final boolean autoLogin;
    private final int loginMode;
    private final boolean useAccount;
    private final String secret;
    /**
     * Not final, unlike the other fields, but only the constructor assigns it.
     */
    private boolean verbose = false;

    /**
     * Performs no validation of its own; it relies on build() having run the checks first.
     */
    private SdkConfig(Builder builder) {
        this.channel = builder.channel;
        this.appName = builder.appName;
        this.testMode = builder.testMode;
        this.platform = builder.platform;
        this.userAgent = builder.userAgent;
        this.deviceId = builder.deviceId;
        this.timeout = builder.timeout;
        this.autoRetry = builder.autoRetry;
        this.directLogin = builder.directLogin;
        this.multiProcess = builder.multiProcess;
        this.loginModes = builder.loginModes;
        this.encrypted = builder.encrypted;
        this.showLog = builder.showLog;
        this.secret = builder.secret;
        this.useAccount = builder.useAccount;
        this.appId = builder.appId;
        this.loginMode = builder.loginMode;
        this.autoLogin = builder.autoLogin;
        this.verbose = builder.verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isUseAccount() {
        return useAccount;
    }

    /**
     * build() accepts exactly these three values; NOT_SET (-1) passes the check even though it
     * names no mode.
     */
    public interface LoginMode {
        int NOT_SET = -1;
        /**
         * 使用默认登录方式
         */
        int LOGIN_NORMAL = 1;
        /**
         * 不使用sdk自带的登录方式
         */
        int NO_USE_LOGIN = 2;
    }

    public String getSecret() {
        return secret;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public int getPlatform() {
        return platform;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isMultiProcess() {
        return multiProcess;
    }

    public boolean isDirectLogin() {
        return directLogin;
    }

    /**
     * Returns the stored array itself, so writes to it also change what this config reports.
     */
    public int[] getLoginModes() {
        return loginModes;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isShowLog() {
        return showLog;
    }

    /**
     * useAccount, autoRetry and autoLogin default to true; every other field starts at false, 0 or
     * null until its setter runs.
     */
    public static final class Builder {
        /**
         * 应用唯一标识
         */
        private String appId;
        /**
         * 渠道号
         */
        private String channel;
        /**
         * 应用名称
         */
        private String appName;
        /**
         * sdk是否使用账号系统，默认为：使用 {@code true}
         */
        private boolean useAccount = true;
        /**
         * Stored without any check, so it may stay null.
         */
        private String secret;
        /**
         * 是否测试模式
         */
        private boolean testMode = false;
        /**
         * 平台类型
         */
        private int platform;
        /**
         * UA
         */
        private String userAgent;
        /**
         * 设备ID
         */
        private String deviceId;
        /**
         * 请求超时设置
         */
        private int timeout = 0;
        /**
         * 请求自动重试
         */
        private boolean autoRetry = true;
        /**
         * 是否多进程
         */
        private boolean multiProcess = false;
        /**
         * 是否启动就直接登录
         */
        private boolean directLogin = false;
        /**
         * 登录方式配置
         */
        private int[] loginModes;
        /**
         * 登录信息是否加密
         */
        private boolean encrypted = false;
        /**
         * 开启调试输出
         */
        private boolean showLog = false;
        /**
         * 登录模式，必须设置为 {@link LoginMode} 中的值
         */
        private int loginMode;
        /**
         * 是否自动登录
         */
        private boolean autoLogin = true;
        private boolean verbose = false;

        /**
         * Any int is stored here; a value outside LoginMode is rejected only later, in build().
         */
        public Builder setLoginMode(int loginMode) {
            this.loginMode = loginMode;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        /**
         * Varargs: a call with no arguments stores an empty array, while an explicit null array
         * stores null.
         */
        public Builder setLoginModes(int... loginModes) {
            this.loginModes = loginModes;
            return this;
        }

        /**
         * Checks run in the order appId, channel, appName, then loginMode, so the first missing
         * value decides the message. Because those setters reject empty strings, the first three
         * checks fail only when a setter was never called.
         */
        public SdkConfig build() {
            if (StringUtils.isEmpty(this.appId)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(this.channel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(this.appName)) {
                throw new IllegalStateException("mAppName == null");
            }
            // Example: a builder that never calls setLoginMode holds 0, which is none of -1, 1 or
            // 2, so build() reaches the throw below; setLoginMode(LoginMode.NOT_SET) lets it pass.
            if (this.loginMode == LoginMode.NOT_SET || this.loginMode == LoginMode.LOGIN_NORMAL || this.loginMode == LoginMode.NO_USE_LOGIN) {
                return new SdkConfig(this);
            }
            throw new IllegalStateException("login_mode must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Rejects null or empty input with NullPointerException at set time, whereas build()
         * reports a never-set appId as IllegalStateException; setChannel and setAppName follow the
         * same pattern.
         */
        public Builder setAppId(String appId) {
            if (StringUtils.isEmpty(appId)) {
                throw new NullPointerException("appID is null or is empty ");
            }
            this.appId = appId;
            return this;
        }

        public Builder setUseAccount(boolean useAccount) {
            this.useAccount = useAccount;
            return this;
        }

        public Builder setChannel(String channel) {
            if (StringUtils.isEmpty(channel)) {
                throw new NullPointerException("channel is null or is empty ");
            }
            this.channel = channel;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * No range check: 0, the default, and negative values are stored as given.
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setAppName(String appName) {
            if (StringUtils.isEmpty(appName)) {
                throw new NullPointerException("appName is null or is empty ");
            }
            this.appName = appName;
            return this;
        }

        public Builder setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setMultiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
            return this;
        }

        /**
         * Stored as given; null and empty are allowed, unlike appId, channel and appName.
         */
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDirectLogin(boolean directLogin) {
            this.directLogin = directLogin;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }
    }
}
