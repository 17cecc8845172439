package com.ss.union.login.sdk.base;

/**
 * The guest-bind page under the name page index 7 resolves to (MobileActivity.resolveFlowClass):
 * the same page as VisitorFragment.
 */
public class AntiAddictionFragment extends VisitorFragment {
}
