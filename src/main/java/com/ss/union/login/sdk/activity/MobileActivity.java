/*
 * Hosts the SDK's login, account-switch, visitor-bind, real-name, announcement, notice, cash-desk,
 * share and video pages in one activity, and picks the page from the flow_type extra. The static
 * launchers put a flow code and its arguments into an intent and start this activity for a result.
 * initViews reads the flow code and dispatchFlow shows the matching fragment; onNewIntent
 * dispatches again for a later intent. Pages are swapped through replaceFragment, which keeps the
 * first fragment off the back stack, so a back press with an empty stack ends the flow.
 * cancelResult builds the cancel data from the flow code of the launching intent.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.game.sdk.ShareConfig;
import com.ss.union.login.sdk.base.AnnounceFragment;
import com.ss.union.login.sdk.base.AntiAddictionFragment;
import com.ss.union.login.sdk.base.BaseLoginFragment;
import com.ss.union.login.sdk.base.CashDeskFragment;
import com.ss.union.login.sdk.base.LoginMethodFragment;
import com.ss.union.login.sdk.base.PayFragment;
import com.ss.union.login.sdk.base.RealNameAuthFragment;
import com.ss.union.login.sdk.base.SelectLoginFragment;
import com.ss.union.login.sdk.base.SwitchAccountFragment;
import com.ss.union.login.sdk.base.SwitchAccountLoginFragment;
import com.ss.union.login.sdk.base.VisitorFragment;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.login.sdk.helper.LaunchHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.ui.activity.TitleBarFragmentActivity;
import com.ss.union.sdk.video.preview.HqVideoPreviewFragment;
import com.ss.union.sdk.video.preview.RecordScreenPreviewFragment;
import com.ss.union.sdk.result.ApiResult;

import light.game.sdk.impl.account.manager.AccountManager;
import sdk.core.game.common.share.ui.ShareFragment;

import java.util.ArrayList;

public class MobileActivity extends TitleBarFragmentActivity {
    public final static String TAG = MobileActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by the launchers, dispatchFlow and VideoPreviewActivity;
     * FLOW_TYPE_KEY is the one that decides which page is shown.
     */
    public static final String PATH_KEY = "path";
    public static final String TYPE_KEY = "type";
    public static final String HQ_VIDEO_KEY = "hq_video";
    public static final String CONFIG_CHANGE_KEY = "config_change";
    public static final String BG_TRANSPARENT_KEY = "bg_transparent";

    public static final String FLOW_TYPE_KEY = "flow_type";

    /**
     * Flow codes stored under FLOW_TYPE_KEY. FLOW_DEFAULT matches no case in dispatchFlow, so an
     * intent without a flow code finishes the activity at once with RESULT_OK.
     */
    public static final int FLOW_DEFAULT = 9;
    public static final int FLOW_LOGIN = 10;
    public static final int FLOW_SWITCH_ACCOUNT = 11;
    public static final int FLOW_VISITOR_BIND = 12;
    public static final int FLOW_ANNOUNCES = 13;
    public static final int FLOW_LOGIN_METHOD = 14;
    public static final int FLOW_TRANSPARENT_LOGIN = 15;
    public static final int FLOW_VIDEO = 16;
    public static final int FLOW_REAL_NAME = 17;
    public static final int FLOW_ANTI_ADDICTION_NOTICE = 18;
    public static final int FLOW_CASH_DESK = 19;

    public static final String CAPTCHA_DATA_KEY = "captcha_data";
    public static final String CAPTCHA_SCENARIO_KEY = "captcha_scenario";
    public static final String MOBILE_KEY = "mobile";
    public static final String RETRY_TIME_KEY = "retry_time";
    public static final String CURRENT_TIME_KEY = "current_time";
    public static final String INDEX_KEY = "index";
    public static final String USER_KEY = "user";
    public static final String SUCCESS_KEY = "success";

    /**
     * The action type is passed to the first fragment under ACTION_TYPE_KEY: the login value in
     * FLOW_LOGIN and the switch value in switchAccount.
     */
    public static final String ACTION_TYPE_KEY = "action_type";
    public static final String ACTION_TYPE_BIND = "action_type_bind";
    public static final String ACTION_TYPE_LOGIN = "action_type_login";
    public static final String ACTION_TYPE_SWITCH = "action_type_switch";

    /**
     * RESULT_CODE_KEY names the flow that ended. cancelResult fills it with LOGIN_KEY,
     * SWITCH_ACCOUNT_KEY, VISITOR_BIND_KEY or RESULT_PAY_KEY, and onActivityResult checks for it.
     */
    public static final String RESULT_CODE_KEY = "result_code";
    public static final String RESULT_MSG_KEY = "result_msg";
    public static final String RESULT_PAY_KEY = "result_pay";

    public static final String VISITOR_BIND_KEY = "visitor_bind";

    public static final String DY_SHARE_SUCCESS_KEY = "dy_share_success";
    public static final String DY_SHARE_FAIL_KEY = "dy_share_fail";

    public static final String LOGIN_KEY = "login";
    public static final String SWITCH_ACCOUNT_KEY = "switch_account";

    public static final String AUTHENTICATION_KEY = "authentication";
    public static final String GUEST_FAIL_REAL_NAME_SUC_KEY = "guest_fail_real_name_suc";
    public static final String ERROR_CODE_KEY = "error_code";
    public static final String ERROR_MSG_KEY = "error_msg";
    public static final String ANNOUNCES_KEY = "announces";

    /**
     * Page codes that only resolveFlowClass reads. They are numbered 1 to 9, below the flow codes
     * 10 to 19, so these are not values dispatchFlow acts on.
     */
    public static final int PAGE_SELECT_LOGIN = 1;
    public static final int FLOW_CODE_2 = 2;
    public static final int PAGE_LOGIN_METHOD = 3;
    public static final int FLOW_CODE_4 = 4;
    public static final int PAGE_SWITCH_ACCOUNT = 5;
    public static final int FLOW_CODE_6 = 6;
    public static final int PAGE_VISITOR_BIND = 7;
    public static final int PAGE_VISITOR = 8;
    public static final int FLOW_CODE_9 = 9;

    /**
     * 以透明背景启动
     *
     * @param activity    Activity 用于启动
     * @param requestCode int
     */
    public static void launch(Activity activity, int requestCode) {
        // FLOW_TRANSPARENT_LOGIN with a transparent window, which dispatchFlow shows as a
        // ShareFragment; this is the only launcher here that sets BG_TRANSPARENT_KEY.
        startFlowTransparent(activity, requestCode, FLOW_TRANSPARENT_LOGIN, true);
    }

    /**
     * Opens SelectLoginFragment with the login action type; backing out of it returns result_code
     * "login" with the cancel code.
     */
    public static void launchLogin(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_LOGIN);
    }

    /**
     * Opens AntiAddictionFragment; backing out returns result_code "visitor_bind" with the cancel
     * code.
     */
    public static void launchVisitorBind(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_VISITOR_BIND);
    }

    /**
     * Opens one of two switch-account pages, chosen by login state in switchAccount.
     */
    public static void launchSwitchAccount(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_SWITCH_ACCOUNT);
    }

    public static void launchWithFlowType(Context context, int type) {
        // The flow is always FLOW_ANTI_ADDICTION_NOTICE and the request code is always
        // FLOW_ANTI_ADDICTION_NOTICE too; the type argument (the notice's text) travels only as
        // TYPE_KEY, which PayFragment receives among the copied extras.
        LaunchHelper.LaunchBuilder.from(context).to(MobileActivity.class)
                .put(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_ANTI_ADDICTION_NOTICE)
                .put(MobileActivity.TYPE_KEY, type)
                .forResult(MobileActivity.FLOW_ANTI_ADDICTION_NOTICE)
                .start();
    }

    /**
     * The request code is fixed to FLOW_CASH_DESK, and the page title is a fixed string rather
     * than a caller argument.
     */
    public static void launchCashDesk(Activity activity, String url, String orderNo, String refer) {
        // The four string extras put here are read back by exactly these keys in dispatchFlow.
        LaunchHelper.LaunchBuilder.from(activity).to(MobileActivity.class)
                .put(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_CASH_DESK)
                .put("cash_desk_h5_url", url)
                .put("order_no", orderNo)
                .put("refer", refer)
                .put("pay_title", "收银台")
                .forResult(MobileActivity.FLOW_CASH_DESK)
                .start();
    }

    /**
     * Every extra here, plus the caller's bundle, reaches RealNameAuthFragment, because
     * dispatchFlow hands it the whole extras bundle.
     */
    public static void launchRealName(Context context, int requestCode, User user, boolean fromLogin, Bundle bundle, boolean canNotClosed, int realNameType) {
        LaunchHelper.LaunchBuilder launchBuilder;
        // An Activity goes through the Activity overload of LaunchBuilder.from; any other Context
        // goes through the Context overload.
        if(context instanceof Activity){
            launchBuilder = LaunchHelper.LaunchBuilder.from((Activity)context);
        }else{
            launchBuilder = LaunchHelper.LaunchBuilder.from(context);
        }
        launchBuilder.to(MobileActivity.class)
                .put(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_REAL_NAME)
                .put(MobileActivity.USER_KEY, user)
                .put("can_not_closed", canNotClosed)
                .put("from_login", fromLogin)
                .put("real_name_type", realNameType)
                .forResult(requestCode);
        // The caller's bundle is added after the named extras and before start, so its entries
        // travel in the same intent.
        launchBuilder.putExtras(bundle);
        launchBuilder.start();
    }

    /**
     * The list is stored under ANNOUNCES_KEY; dispatchFlow reads it back and starts showing it at
     * index 0.
     */
    public static void launchWithAnnounces(Context context, int requestCode, ArrayList<AnnounceInfo> announces) {
        startFlowWithAnnounces(context, requestCode, MobileActivity.FLOW_ANNOUNCES, announces);
    }

    /**
     * Maps page codes to fragment classes and returns null for any other value, including every
     * FLOW_ code, so callers must handle null. For example, PAGE_VISITOR_BIND (7) gives
     * AntiAddictionFragment.
     */
    public static Class<? extends BaseLoginFragment> resolveFlowClass(int flowType) {
        switch (flowType) {
            case MobileActivity.PAGE_SELECT_LOGIN:
                return SelectLoginFragment.class;
            case MobileActivity.PAGE_LOGIN_METHOD:
                return LoginMethodFragment.class;
            case MobileActivity.PAGE_SWITCH_ACCOUNT:
                return SwitchAccountFragment.class;
            case MobileActivity.PAGE_VISITOR_BIND:
                return AntiAddictionFragment.class;
            case MobileActivity.PAGE_VISITOR:
                return VisitorFragment.class;
            default:
                return null;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // 弹出键盘时会挤压布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window becomes transparent only when BG_TRANSPARENT_KEY is true; every launcher
        // except launch leaves it unset, which reads as false.
        if (getIntent().getBooleanExtra(BG_TRANSPARENT_KEY, false)) {
            getWindow().setBackgroundDrawableResource(ResourceHelper.getInstance().getIdentifier("color","transparent"));
        }
        // A missing flow code reads as FLOW_DEFAULT (9), which reaches the default branch of
        // dispatchFlow and finishes the activity.
        int flowType = getIntent().getIntExtra(FLOW_TYPE_KEY, FLOW_DEFAULT);
        // 初始化展示的页面
        dispatchFlow(getIntent(), flowType);
    }

    /**
     * A logged-in user gets SwitchAccountLoginFragment and anyone else gets SwitchAccountFragment;
     * both carry the switch action type.
     */
    private void switchAccount() {
        if (isLoggedIn()) {
            showFragment(FragmentBuilder.of(SwitchAccountLoginFragment.class)
                    .put(ACTION_TYPE_KEY, ACTION_TYPE_SWITCH)
                    .build());
        } else {
            showFragment(FragmentBuilder.of(SwitchAccountFragment.class)
                    .put(ACTION_TYPE_KEY, ACTION_TYPE_SWITCH).build());
        }
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * The intent is passed in rather than read from getIntent(), because onNewIntent calls this
     * with the new intent while getIntent() still returns the launching one. Each case shows
     * exactly one fragment through showFragment.
     */
    private void dispatchFlow(Intent intent, int flowType) {
        switch (flowType) {
            case FLOW_LOGIN:
                showFragment(FragmentBuilder.of(SelectLoginFragment.class).put(ACTION_TYPE_KEY, ACTION_TYPE_LOGIN).build());
                break;
            case FLOW_SWITCH_ACCOUNT:
                switchAccount();
                break;
            case FLOW_REAL_NAME:
                showFragment(RealNameAuthFragment.newInstance(intent != null ? intent.getExtras() : null));
                break;
            case FLOW_VISITOR_BIND:
                showFragment(new AntiAddictionFragment());
                break;
            case FLOW_ANNOUNCES:
                // The announces come from the intent being dispatched, so onNewIntent shows the
                // new ones; the list starts at index 0.
                showFragment(AnnounceFragment.newInstance(intent.getParcelableArrayListExtra(ANNOUNCES_KEY), 0));
                break;
            case FLOW_LOGIN_METHOD:
                showFragment(new LoginMethodFragment());
                break;
            case FLOW_TRANSPARENT_LOGIN:
                showFragment(new ShareFragment());
                break;
            case FLOW_VIDEO:
                // With no intent nothing is shown and the activity stays open. A missing type
                // reads as 0; isVideoType decides between the parcelable HQ preview and the
                // file-path preview.
                if (intent != null) {
                    int type = intent.getIntExtra(TYPE_KEY, 0);
                    if (ShareConfig.HqVideoInfo.isVideoType(type)) {
                        showFragment(HqVideoPreviewFragment.newInstance(type, intent.getParcelableExtra(HQ_VIDEO_KEY)));
                    } else {
                        String path = intent.getStringExtra(PATH_KEY);
                        showFragment(RecordScreenPreviewFragment.newInstance(path, type));
                    }
                }
                break;
            case FLOW_ANTI_ADDICTION_NOTICE:
                // Unlike the other cases, this dereferences intent without a null check, as does
                // FLOW_CASH_DESK below.
                showFragment(FragmentBuilder.of(PayFragment.class)
                        .put(intent.getExtras()).build());
                break;
            case FLOW_CASH_DESK:
                showFragment(CashDeskFragment.newInstance(intent.getStringExtra("cash_desk_h5_url"), intent.getStringExtra("order_no"),
                        intent.getStringExtra("refer"), intent.getStringExtra("pay_title")));
                break;
            // Unknown codes end the activity with RESULT_OK and no data; the return skips nothing
            // because it is the last statement.
            default:
                setResult(RESULT_OK);
                finish();
                return;
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout","lg_mobile_activity");
    }

    /**
     * Passes asFirstPage false, so the first fragment becomes the root and each later one is
     * pushed onto the back stack.
     */
    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * With asFirstPage the back stack is emptied and the fragment becomes the first page;
     * otherwise it is pushed over the current page.
     */
    public void replaceFragment(Fragment fragment, boolean asFirstPage) {
        // The pops are queued ahead of the transaction committed below, so the stack is emptied
        // before the new page replaces the old one.
        if (asFirstPage) {
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                popBackStack();
            }
        }
        // A root page, either the first one shown or one requested with asFirstPage, is not added
        // to the back stack, so back from it finds a count of 0 and ends the flow. Every other
        // page is added, so back returns to the page beneath it. Each fragment is tagged with its
        // simple class name.
        if (asFirstPage || getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            animatedTransaction()
                    .replace(ResourceHelper.getInstance().getIdentifier("id","fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .commit();
        } else {
            animatedTransaction().replace(ResourceHelper.getInstance().getIdentifier("id","fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null).commit();
        }
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The animations are given in the order enter, exit, pop-enter, pop-exit: a new page slides in
     * from the right while the old one slides out left, and a back press reverses this.
     */
    private FragmentTransaction animatedTransaction() {
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(ResourceHelper.getInstance().getIdentifier("anim","slide_in_right"),
                        ResourceHelper.getInstance().getIdentifier("anim","slide_out_left"),
                        ResourceHelper.getInstance().getIdentifier("anim","slide_in_left"),
                        ResourceHelper.getInstance().getIdentifier("anim","slide_out_right"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The real-name form that a login or bind on this page handed over to ends the flow with its result.
        if (requestCode == FLOW_REAL_NAME && data != null && data.hasExtra(RESULT_CODE_KEY)) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // BackPressHost gets the first chance at the key; only if it returns false does the
        // activity pop a page or end the flow.
        boolean handled = BackPressHost.dispatchBackPress(this);
        if (!handled) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // cancelResult returns null for every flow except login, switch-account,
                // visitor-bind and cash-desk; those others end with RESULT_OK and no data.
                setResult(RESULT_OK, cancelResult());
                LaunchHelper.finishWithResult(this, false, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The result of leaving the flow by the back key: the flow's result_code with the cancel
     * code, so the waiting callback hears of it.
     */
    private Intent cancelResult() {
        String resultCode;
        // This reads getIntent(), the launching intent, because onNewIntent does not call
        // setIntent; a flow dispatched from a later intent is therefore cancelled under the first
        // flow's code.
        switch (getIntent().getIntExtra(FLOW_TYPE_KEY, FLOW_DEFAULT)) {
            case FLOW_LOGIN:
                resultCode = LOGIN_KEY;
                break;
            case FLOW_SWITCH_ACCOUNT:
                resultCode = SWITCH_ACCOUNT_KEY;
                break;
            case FLOW_VISITOR_BIND:
                resultCode = VISITOR_BIND_KEY;
                break;
            case FLOW_CASH_DESK:
                resultCode = RESULT_PAY_KEY;
                break;
            default:
                return null;
        }
        // For FLOW_LOGIN the data is result_code "login", error_code ApiResult.CODE_CANCELLED and
        // error_msg ApiResult.MESSAGE_CANCELLED.
        return new Intent().putExtra(RESULT_CODE_KEY, resultCode)
                .putExtra(ERROR_CODE_KEY, ApiResult.CODE_CANCELLED)
                .putExtra(ERROR_MSG_KEY, ApiResult.MESSAGE_CANCELLED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fragments are already showing at this point, so the new page is pushed over the current
        // one and back returns to it; a missing flow code finishes the activity.
        dispatchFlow(intent, intent.getIntExtra(FLOW_TYPE_KEY, FLOW_DEFAULT));
        LogUtils.debug(TAG, "inittype" + ":");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Shared by launch; it adds the transparency flag to the flow code and request code.
     */
    private static void startFlowTransparent(Activity activity, int requestCode, int type, boolean bgTransparent) {
        LaunchHelper.LaunchBuilder.from(activity).to(MobileActivity.class)
                .put(FLOW_TYPE_KEY, type)
                .put(BG_TRANSPARENT_KEY, bgTransparent)
                .forResult(requestCode)
                .start();
    }

    /**
     * Puts only the flow code, so the flows launched this way need no other extras.
     */
    private static void startFlow(Activity activity, int requestCode, int type) {
        LaunchHelper.LaunchBuilder.from(activity).to(MobileActivity.class)
                .put(FLOW_TYPE_KEY, type)
                .forResult(requestCode)
                .start();
    }

    /**
     * The ArrayList is stored as an extra under ANNOUNCES_KEY and read back with
     * getParcelableArrayListExtra in dispatchFlow.
     */
    private static void startFlowWithAnnounces(Context context, int requestCode, int type, ArrayList<AnnounceInfo> announces) {
        LaunchHelper.LaunchBuilder.from(context).to(MobileActivity.class)
                .put(FLOW_TYPE_KEY, type)
                .put(ANNOUNCES_KEY, announces)
                .forResult(requestCode)
                .start();
    }

}
