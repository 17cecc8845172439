/*
 * Base class for the screens of a login flow hosted by MobileActivity. Subclasses start requests
 * through loginApi with resultHandler, and results posted there reach handleMessage, which closes
 * the progress dialog and dispatches on message.what and the result's type. Success results end
 * the activity with an Intent result, possibly after an anti-addiction check; failures log events
 * and show toasts; captcha results drive a shared CaptchaDialogFragment. actionType selects the
 * login, switch or bind path throughout. Theme follows the dark mode setting checked in onStart,
 * and a global layout listener keeps an optional view above the soft keyboard.
 */
package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.union.core.lifecycle.BaseLifecycleFragment;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.StringUtils;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginApi;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.AuthResult.LoginType;
import com.ss.union.login.sdk.result.AutoLoginResult;
import com.ss.union.login.sdk.result.BindResult;
import com.ss.union.login.sdk.result.CaptchaResult;
import com.ss.union.login.sdk.result.AuthorizedLoginResult;
import com.ss.union.login.sdk.result.PhoneAuthResult;
import com.ss.union.login.sdk.result.VerifyResult;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.login.sdk.utils.ThemeHelper;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import light.game.sdk.impl.account.manager.AccountManager;
import sdk.common.base.core.account.session.ui.UiHelper;
import lightgame.common.base.log.core.LightGameLogger;

public abstract class BaseLoginFragment extends BaseLifecycleFragment implements ViewTreeObserver.OnGlobalLayoutListener, RealNameHandler.Callback {

    /**
     * Created in onCreate, so it exists before any view callback can start a request.
     */
    protected LoginApi loginApi;
    protected RealNameHandler resultHandler;
    /**
     * The theme last applied. It is reset to false in onDestroyView, so a rebuilt view is
     * re-themed in onStart only when dark mode is on.
     */
    protected boolean darkMode;
    protected TextView titleView;
    /**
     * Expected to be "action_type_login", "action_type_switch" or "action_type_bind". It is not
     * assigned in this class; handleMessage, getActionCode, getFailResultCode and reportLoginEvent
     * read it, and any other value makes success messages finish nothing.
     */
    protected String actionType;
    protected SharedPreferences prefs;
    protected View titleBar;
    /**
     * When non-empty, finishWithUser strips its spaces and stores a masked copy on the user.
     */
    String phoneNumber;
    View backView;
    /**
     * Bottom margin last applied by adjustBottomMargin, starting at 0, so unchanged heights cause
     * no relayout.
     */
    int keyboardHeight;
    private View rootView;
    private int backIndex;
    /**
     * Built on the first captcha request, reused through update afterwards, and set back to null
     * by dismissCaptchaDialog.
     */
    private CaptchaDialogFragment captchaDialog;
    private ProgressDialog progressDialog;
    private boolean loading = false;

    /**
     * Hook run at the end of applyTheme, after the shared views are themed, for subclasses to
     * recolor their own views.
     */
    protected void refreshTheme() {
    }

    /**
     * Each view is null-checked because the lookups in onViewCreated return null when a layout
     * lacks that id. ThemeHelper.getThemedRes picks the dark or light variant of a resource found
     * by name.
     */
    private void applyTheme() {
        Resources resources = getResources();
        if (rootView != null) {
            rootView.setBackgroundResource(ThemeHelper.getThemedRes(ResourceHelper.getInstance().getIdentifier("color", "login_mask_bg"), darkMode));
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(ThemeHelper.getThemedRes(ResourceHelper.getInstance().getIdentifier("drawable", "bg_titlebar"), darkMode));
        }
        if (titleView != null) {
            titleView.setTextColor(resources.getColor(ThemeHelper.getThemedRes(ResourceHelper.getInstance().getIdentifier("color", "title_text_color"), darkMode)));
        }
        refreshTheme();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The theme is reapplied only when the mode differs from the one last applied.
        boolean dark = AccountManager.getInstance().isDarkMode();
        if (this.darkMode != dark) {
            this.darkMode = dark;
            applyTheme();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // index is the page the back arrow returns to (a MobileActivity PAGE_ value); 0 means
            // there is no previous page.
            this.backIndex = arguments.getInt("index", 0);
        }
        // All three are created before the view exists, so handleMessage and the click listeners
        // never see them null.
        prefs = GameSdk.getInstance().getPreferences();
        resultHandler = new RealNameHandler(this);
        loginApi = new LoginApi(getActivity());
    }

    @Override
    public void handleMessage(Message message) {
        // Messages arriving after the view is gone, with no payload, or while detached are dropped
        // before any view or activity is touched.
        if (!isViewCreated() || message.obj == null || getActivity() == null) {
            return;
        }
        logDebug("handleMsg() msg.what:" + message.what + ",msg.obj:" + message.obj);
        // Every delivered message closes the spinner, whatever its outcome.
        dismissProgressDialog();
        int what = message.what;
        // what 10 carries successes, handled below; what 11 carries failures; any other value is
        // ignored.
        if (what != 10) {
            if (what == 11) {
                // Only a VerifyResult with error info acts: a captcha request opens the captcha
                // dialog, a verify request goes to handleEvent, and everything else is dropped.
                if (message.obj instanceof VerifyResult) {
                    VerifyResult authResult = (VerifyResult) message.obj;
                    if (authResult.hasErrorInfo()) {
                        if (authResult.needCaptcha()) {
                            showCaptcha(authResult);
                            return;
                        } else {
                            if (authResult.needVerify()) {
                                handleEvent(authResult);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                } else if (message.obj instanceof AuthorizedLoginResult) {
                    AuthorizedLoginResult loginResult = (AuthorizedLoginResult) message.obj;
                    // Failures are reported per actionType; in the bind flow nothing is reported,
                    // but the toast is still shown.
                    if ("action_type_switch".equals(actionType)) {
                        reportSwitchFail(loginResult);
                    } else if ("action_type_login".equals(actionType)) {
                        reportLoginFail(loginResult);
                    }
                    showError(loginResult.errorCode, loginResult.errorMessage);
                    LightGameLogger.log("LightGameLog", "handleMsg() login fail, error:" + loginResult.errorCode + ",msg:" + loginResult.errorMessage);
                    return;
                } else if (message.obj instanceof AutoLoginResult) {
                    // A failed auto login is always logged as a switch failure, whatever
                    // actionType is; the account is logged out and the flow falls back to the
                    // account login screen.
                    AuthResult autoLoginResult = (AutoLoginResult) message.obj;
                    EventLogger.logEvent("Light_GAME", "switch_fail", "APP_CLOUD_MOBILE", "manual", autoLoginResult.errorCode, 6L, autoLoginResult.extra);
                    AccountManager.getInstance().logout();
                    showError(autoLoginResult.errorCode, autoLoginResult.errorMessage);
                    showFragment(FragmentBuilder.of(AccountLoginFragment.class).build());
                    return;
                } else if (message.obj instanceof BindResult) {
                    // A bind failure ends the activity at once with the error code and message.
                    BindResult bindResult = (BindResult) message.obj;
                    finishBindFail(bindResult.errorCode, bindResult.errorMessage, bindResult.loginType);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // A phone auth success is only an intermediate step. Its token starts a second request
        // through loginApi, and that request's result comes back through this handler again.
        if (!(message.obj instanceof PhoneAuthResult)) {
            if (!(message.obj instanceof AuthorizedLoginResult)) {
                if (!(message.obj instanceof AutoLoginResult)) {
                    if (!(message.obj instanceof CaptchaResult)) {
                        if (message.obj instanceof BindResult) {
                            finishBindSuccess(0, "成功", (BindResult) message.obj);
                            return;
                        }
                        return;
                    } else if (this.captchaDialog != null) {
                        this.captchaDialog.update(((CaptchaResult) message.obj).captcha, "");
                        return;
                    } else {
                        return;
                    }
                }
                // An auto-login success finishes only in the login or switch flow; otherwise only
                // the debug line is written.
                AutoLoginResult autoLoginResult = (AutoLoginResult) message.obj;
                reportLoginEvent();
                if ("action_type_switch".equals(actionType)) {
                    finishWithUser(autoLoginResult.user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    finishWithUser(autoLoginResult.user, "login");
                }
                logDebug("handleMsg() auto login suc");
                return;
            } else if ("action_type_switch".equals(actionType)) {
                reportSwitchSuccess(((AuthorizedLoginResult) message.obj).loginType);
                finishWithUser(((AuthorizedLoginResult) message.obj).user, "switch_account");
                return;
            } else if ("action_type_login".equals(actionType)) {
                reportLoginSuccess(((AuthorizedLoginResult) message.obj).loginType);
                finishWithUser(((AuthorizedLoginResult) message.obj).user, "login");
                return;
            } else {
                return;
            }
        }
        // Binding joins the phone's mobile and auth token to the current account token; every
        // other flow logs in with the phone token as the phone login type.
        PhoneAuthResult authResponse = (PhoneAuthResult) message.obj;
        if ("action_type_bind".equals(actionType)) {
            logDebug("handleMsg() visitorBind");
            loginApi.bindVisitor(resultHandler, authResponse.mobile, AccountManager.getInstance().getToken(), authResponse.token);
        } else {
            loginApi.loginWithToken(resultHandler, authResponse.token, LoginType.LOGIN_TYPE_PHONE);
            LightGameLogger.logPhoneLogin();
        }
    }

    /**
     * Acts only inside MobileActivity. The spinner is closed first so it does not stay over the
     * next page.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }
        dismissProgressDialog();
        ((MobileActivity) getActivity()).replaceFragment(fragment, true);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (view != null) {
            rootView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "root_view"));
            titleBar = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_title_bar"));
            titleView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
            backView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_back"));
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * The dialog is built once per view and then reused. The content view is set after show(),
     * because ProgressDialog fills in its own layout while showing the first time and would
     * overwrite an earlier layout. Errors are swallowed, so the result may be null or not showing.
     */
    protected ProgressDialog showProgressDialog() {
        try {
            if (this.progressDialog == null) {
                this.progressDialog = UiHelper.createProgressDialog(getActivity(), AccountManager.getInstance().isDarkMode());
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
                this.progressDialog.setContentView(ResourceHelper.getInstance().getIdentifier("layout", "lg_progress_dialog_layout"));
            }
        } catch (Throwable th) {
        }
        return progressDialog;
    }

    protected void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable th) {
        }
    }

    // 2 for switching, 3 for binding, 1 for login and anything else
    int getActionCode() {
        char c;
        // Empty or null actionType counts as login.
        if (StringUtils.isEmpty(actionType)) {
            return 1;
        }
        String type = actionType;
        // The hash narrows the choice and equals confirms it; c stays 65535 when nothing matches.
        // Example: "action_type_bind" gives c = 2 and returns 3, and "other" gives 65535 and
        // returns 1.
        int hashCode = type.hashCode();
        if (hashCode == -530053171) {
            if (type.equals("action_type_login")) {
                c = 1;
            } else {
                c = 65535;
            }
        } else if (hashCode != 956083024) {
            if (hashCode == 2060808025 && type.equals("action_type_bind")) {
                c = 2;
            } else {
                c = 65535;
            }
        } else {
            if (type.equals("action_type_switch")) {
                c = 0;
            } else {
                c = 65535;
            }
        }
        if (c == 0) {
            return 2;
        }
        if (c != 1) {
            return c != 2 ? 1 : 3;
        }
        return 1;
    }

    /**
     * Maps the switch flow to "switch_fail" and the bind flow to "bind_fail"; login, empty and
     * unknown values give "login_fail", using the same hash-then-equals match as getActionCode.
     */
    String getFailResultCode() {
        char c;
        String resultCode = "login_fail";
        if (StringUtils.isEmpty(actionType)) {
            return resultCode;
        }
        String type = actionType;
        int hashCode = type.hashCode();
        if (hashCode == -530053171) {
            if (type.equals("action_type_login")) {
                c = 1;
            } else {
                c = 65535;
            }
        } else if (hashCode != 956083024) {
            if (hashCode == 2060808025 && type.equals("action_type_bind")) {
                c = 2;
            } else {
                c = 65535;
            }
        } else {
            if (type.equals("action_type_switch")) {
                c = 0;
            } else {
                c = 65535;
            }
        }
        if (c == 0) {
            resultCode = "switch_fail";
        } else if (c != 1) {
            return c != 2 ? resultCode : "bind_fail";
        }
        return resultCode;
    }

    /**
     * True only when the stored JSON's "third_party_scope" array holds both "video.create" and
     * "user_info", in any order. It returns as soon as both are seen; e.g.
     * ["user_info","video.create"] returns on the second element. A missing key, empty array or
     * malformed JSON gives false.
     */
    protected boolean hasThirdPartyScope() {
        String scope = GameSdk.getInstance().getPreferences().getString("third_party_scope", "");
        if (!TextUtils.isEmpty(scope)) {
            try {
                JSONArray scopes = new JSONObject(scope).optJSONArray("third_party_scope");
                if (scopes != null && scopes.length() > 0) {
                    int length = scopes.length();
                    boolean hasVideoCreate = false;
                    boolean hasUserInfo = false;
                    for (int i = 0; i < length; i++) {
                        String permission = scopes.optString(i);
                        if ("video.create".equals(permission)) {
                            hasVideoCreate = true;
                        }
                        if ("user_info".equals(permission)) {
                            hasUserInfo = true;
                        }
                        if (hasUserInfo && hasVideoCreate) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseLoginFragment.this.onBackClicked();
                }
            });
        }
    }

    /**
     * The view supplies the window token, so it must not be null.
     */
    protected void hideKeyboard(View view) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With the default backIndex of 0 nothing happens. Otherwise the page class is resolved and
     * shown, and any exception is only printed.
     */
    protected void onBackClicked() {
        try {
            hideKeyboard(backView);
            if (backIndex > 0) {
                Class cls = MobileActivity.resolveFlowClass(backIndex);
                if (cls != null) {
                    showFragment(FragmentBuilder.of(cls).build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        darkMode = false;
        // The dialog goes with the view; clearing the reference lets the next view build a new
        // dialog attached to the current activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        adjustBottomMargin(getActivity().getWindow().getDecorView().getRootView().getHeight() - rect.bottom, getMarginTarget());
    }

    /**
     * Default null turns the keyboard margin off; subclasses return the view to lift.
     */
    protected ViewGroup getMarginTarget() {
        return null;
    }

    protected void dismissCaptchaDialog() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
    }

    private void reportLoginSuccess(LoginType loginType) {
        EventLogger.logEvent("Light_GAME", "login_success", loginType.getType(), "manual");
    }

    /**
     * Unlike showFragment, this goes through MobileActivity.showFragment and leaves the progress
     * dialog as it is.
     */
    protected void replaceFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }
        ((MobileActivity) getActivity()).showFragment(fragment);
    }

    // Hides the middle four digits of an 11-digit phone number
    private String maskPhone(String phone) {
        // Any run of 11 digits keeps its first three and last four, e.g. "13812345678" becomes
        // "138****5678". Strings without such a run come back unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    void reportSwitchFail(AuthorizedLoginResult loginResult) {
        EventLogger.logEvent("Light_GAME", "switch_fail", loginResult.loginType.getType(), loginResult.errorCode, 6L);
    }

    void reportLoginFail(AuthorizedLoginResult loginResult) {
        EventLogger.logEvent("Light_GAME", "login_fail", loginResult.loginType.getType(), "manual", loginResult.errorCode, 6L);
    }

    void reportSwitchSuccess(LoginType loginType) {
        EventLogger.logEvent("Light_GAME", "switch_success", loginType.getType());
    }

    /**
     * Auto-login success is logged as "GUEST" in the login flow and as "APP_CLOUD_MOBILE" in the
     * switch flow.
     */
    private void reportLoginEvent() {
        if ("action_type_login".equals(actionType)) {
            EventLogger.logEvent("Light_GAME", "login_success", "GUEST", "manual");
        } else if ("action_type_switch".equals(actionType)) {
            EventLogger.logEvent("Light_GAME", "switch_success", "APP_CLOUD_MOBILE", "manual");
        }
    }

    /**
     * Ends the flow with RESULT_OK and the user in the Intent. A real-name adult finishes at once;
     * any other user is first saved to AccountManager and passed to the anti-addiction check. When
     * that check returns true, it takes over and the activity is not finished here.
     */
    protected void finishWithUser(User user, String resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent().putExtra("result_code", resultCode);
        intent.putExtra("error_code", 0);
        if (!StringUtils.isEmpty(this.phoneNumber)) {
            user.maskedMobile = maskPhone(this.phoneNumber.replace(" ", ""));
        }
        intent.putExtra("user", user);
        if (user.realNameAuthed && user.adult) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result_code", resultCode);
        bundle.putInt("error_code", 0);
        AccountManager.getInstance().setUser(user, true);
        if (AntiAddictionManager.getInstance().check(activity, user, bundle, true)) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * The result code is always RESULT_OK; the failure is carried by error_code and error_msg
     * under result_code "visitor_bind".
     */
    protected void finishBindFail(int errorCode, String errorMsg, LoginType loginType) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        reportEvent("bind_fail", errorCode, loginType, 6L);
        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMsg);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Like finishWithUser, but the bound user is always saved and always passes through the
     * anti-addiction check; the Intent also carries success = true.
     */
    protected void finishBindSuccess(int errorCode, String errorMsg, BindResult bindResult) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        reportEvent("bind_success", errorCode, bindResult.loginType, 0L);
        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMsg);
        intent.putExtra("success", true);
        intent.putExtra("user", bindResult.user);
        AccountManager.getInstance().setUser(bindResult.user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", errorMsg);
        if (AntiAddictionManager.getInstance().check(activity, bindResult.user, bundle, true)) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Nothing is logged without a login type.
     */
    protected void reportEvent(String tag, int value, LoginType loginType, long extValue) {
        if (loginType == null) {
            return;
        }
        EventLogger.logEvent("Light_GAME", tag, loginType.getType(), value, extValue);
    }

    private void putResultExtras(Intent intent, int errorCode, String errorMsg) {
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("result_code", "visitor_bind");
    }

    /**
     * TT and DY types map to their auth labels and cloud phone to "APP_CLOUD_MOBILE"; any other
     * value, including null, gives "GUEST".
     */
    public static String getAuthType(String loginType) {
        if (LoginType.LOGIN_TYPE_TT.getType().equals(loginType)) {
            return "TOUTIAO_AUTH";
        }
        if (LoginType.LOGIN_TYPE_DY.getType().equals(loginType)) {
            return "DOUYIN_AUTH";
        }
        return LoginType.LOGIN_TYPE_CLOUD_PHONE.getType().equals(loginType) ? "APP_CLOUD_MOBILE" : "GUEST";
    }

    public void showError(int code, String msg) {
        showErrorToast(getActivity(), code, msg);
    }

    public void logDebug(String msg) {
        LightGameLogger.log("LightGameLog", "fun_account 账号", msg);
    }

    /**
     * handleMessage has already checked getActivity() for null. On the first call the dialog is
     * built with callbacks; later calls only swap in the new captcha and error text. The tag check
     * keeps the dialog from being added twice.
     */
    private void showCaptcha(final AuthResult authResult) {
        LightGameLogger.logCaptchaShow();
        if (this.captchaDialog == null) {
            captchaDialog = CaptchaDialogFragment.newInstance(authResult.captcha, authResult.scene, new CaptchaDialogFragment.Callback() {
                @Override
                public void onVerify(String captcha, int scene) {
                    // The subclass handles the typed captcha, then the dialog is dropped so the
                    // next request builds a fresh one.
                    BaseLoginFragment.this.onCaptchaVerify(captcha, scene);
                    BaseLoginFragment.this.dismissCaptchaDialog();
                }

                @Override
                public void onRefresh() {
                    // The new captcha comes back as a CaptchaResult with what 10 and is written
                    // into this dialog by handleMessage.
                    loginApi.sendCaptcha(resultHandler, authResult.scene);
                }
            });
        } else {
            captchaDialog.update(authResult.captcha, authResult.errorMessage);
        }
        if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }

    /**
     * Hook for subclasses to resend their request with the captcha and scene the user entered.
     */
    protected void onCaptchaVerify(String captcha, int scene) {
    }

    private void handleEvent(AuthResult authResult) {
    }

    protected void adjustBottomMargin(int height, ViewGroup viewGroup) {
        // A null target, the default from getMarginTarget, leaves the layout alone.
        if (viewGroup == null) {
            return;
        }
        try {
            // The layout is changed only when the height differs, because onGlobalLayout fires
            // often and setting layout params triggers another layout pass. Params that are not
            // margin params cause an exception here, which is swallowed.
            if (this.keyboardHeight != height) {
                this.keyboardHeight = height;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, this.keyboardHeight);
                viewGroup.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
        }
    }

    String getCaptchaErrorMessage(int code, String message) {
        // A non-empty server message is always returned unchanged. When it is empty, codes 1201 to
        // 1206 get fixed text, and any other code returns the empty or null message as given.
        if (StringUtils.isEmpty(message)) {
            if (code == 1201) {
                return "验证码为空，请重试";
            }
            if (code == 1202) {
                return "验证码错误,请重新输入";
            }
            switch (code) {
                case 1203:
                    return "确认验证码正确性，请稍后重试";
                case 1204:
                    return "确认验证码发送场景的正确性，联系值周人员";
                case 1205:
                    return "验证码发送失败,请稍后重试";
                case 1206:
                    return "验证码发送太频繁,请稍后再试";
            }
        }
        return message;
    }

    /**
     * A non-empty message gets the code appended unless it is 0, e.g. "Timeout" with code 1004
     * shows "Timeout(1004)". An empty message falls back to the string resource for the code,
     * always with the code appended, and needs a non-null activity.
     */
    public static void showErrorToast(Activity activity, int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            StringBuilder sb = new StringBuilder(msg);
            if (code != 0) {
                sb.append("(").append(code).append(")");
            }
            ToastUtil.show(activity, sb.toString());
            return;
        }
        ToastUtil.show(activity, activity.getResources().getString(UiHelper.getErrorStringRes(code)) + "(" + code + ")");
    }

    /**
     * The page to return to is stored under "index", the same key onCreate reads into backIndex.
     */
    protected void openWebPage(String url, String title, int backIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        bundle.putInt("index", backIndex);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        replaceFragment(webViewFragment);
    }
}
