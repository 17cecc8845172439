package com.ss.union.sdk.common.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Shared base of the SDK's own activities: a FragmentActivity, so pages are fragments.
 */
public class BaseActivity extends FragmentActivity {
}
