package com.ss.union.login.sdk.base;

/**
 * The guest-bind page that flow 12 opens and page index 7 resolves to
 * (MobileActivity.resolveFlowClass): the same page as VisitorFragment.
 */
public class AntiAddictionFragment extends VisitorFragment {
}
