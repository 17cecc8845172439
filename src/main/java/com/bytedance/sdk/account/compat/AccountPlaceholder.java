package com.bytedance.sdk.account.compat;

/**
 * 占位类。
 */
public final class AccountPlaceholder {
}
