/*
 * Collects a real name and an ID card number, checks the card number locally, and submits both
 * through RealNameRequester as a device request or an account request, depending on whether a user
 * was loaded at creation. The submit click and every requester reply arrive as Messages on the
 * RealNameHandler built in onCreate, so handleMessage is the single dispatcher for starting a
 * submission, handling its outcome and handling anti-addiction queries. After a successful check
 * the result is stored on the user or the device info, and the host activity either finishes,
 * reports to a registered RealNameCallback, or queries anti-addiction state and opens a
 * MobileActivity flow. Closing or pressing back goes through handleErrorCode with -1004, which
 * sets the activity result and picks the next step from realNameType. initArguments must run in
 * onCreate before onViewCreated reads fromLogin, realNameType and can_not_closed.
 */
package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.StringUtils;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.ConfigStore;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.callback.RealNameCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import com.ss.union.sdk.antiaddiction.TimeUtils;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionDeviceInfo;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.network.RealNameRequester;
import com.ss.union.sdk.antiaddiction.request.AccountRealNameRequest;
import com.ss.union.sdk.antiaddiction.request.AntiAddictionRequest;
import com.ss.union.sdk.antiaddiction.request.DeviceRealNameRequest;
import com.ss.union.sdk.antiaddiction.request.RealNameResponse;
import com.ss.union.sdk.antiaddiction.tracker.RealNameTracker;
import com.ss.union.sdk.views.LGFormattedEditText;

import light.game.sdk.impl.account.manager.AccountManager;

public class RealNameAuthFragment extends BaseLoginFragment implements BackPressHost.BackPressListener {
    LinearLayout rootLayout;
    ImageView closeIv;
    EditText nameEt;
    LGFormattedEditText cardEt;
    ImageView nameDelIv;
    ImageView cardDelIv;
    TextView cardErrorTv;
    TextView nameErrorTv;
    TextView nextBtn;
    FrameLayout submitLayout;
    ProgressBar loadingBar;

    TextView msgText;
    /**
     * Set in initArguments only for a device login, and replaced whenever updateDeviceRealNameInfo
     * runs; handleAntiAddiTimes reads it whenever user is null.
     */
    private AntiAddictionDeviceInfo deviceInfo;
    private Bundle arguments;
    private boolean fromLogin;
    /**
     * Both flags start true, so submit stays disabled until the name watcher has seen text and the
     * card watcher has accepted a number; updateSubmitState reads them together with the raw field
     * text.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;
    /**
     * Left at the int default 0 when the fragment has no bundle, and 100 when a bundle lacks the
     * key; it picks the message text, the tracker tag and the routing after close or success.
     */
    private int realNameType;
    /**
     * Fetched only when the login is not a device login; a null value is what isDeviceMode and the
     * device/account branches test.
     */
    private User user;
    /**
     * Receives both the locally posted submit message (what == 3) and every reply sent by
     * RealNameRequester.
     */
    private RealNameHandler handler;

    /**
     * A null bundle leaves getArguments null, so fromLogin stays false, realNameType stays 0 and
     * can_not_closed counts as false.
     */
    public static RealNameAuthFragment newInstance(Bundle bundle) {
        RealNameAuthFragment realNameAuthFragment = new RealNameAuthFragment();
        if (bundle != null) {
            realNameAuthFragment.setArguments(bundle);
        }
        return realNameAuthFragment;
    }

    /**
     * Reads the flags from the bundle, fills the inherited prefs if empty, and decides once
     * whether this form runs for the device or for the logged-in user.
     */
    private void initArguments() {
        try {
            arguments = getArguments();
            if (arguments != null) {
                fromLogin = arguments.getBoolean("from_login");
                realNameType = arguments.getInt("real_name_type", 100);
            }
            if (prefs == null) {
                prefs = GameSdk.getInstance().getPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device/account choice is fixed here; a later change of login state does not move an
        // open form to the other mode.
        if (AccountManager.getInstance().isDeviceLogin()) {
            deviceInfo = AntiAddictionManager.getInstance().getDeviceRealNameInfo();
        } else {
            user = AccountManager.getInstance().getUser();
        }
        // Created last, after user and deviceInfo are set, because replies handled through it read
        // those fields.
        handler = new RealNameHandler(this);
    }

    @Override
    protected ViewGroup getMarginTarget() {
        return rootLayout;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Each view is looked up by resource name through ResourceHelper at runtime, so the layout
        // and ids must exist under these exact names.
        View layout = layoutInflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_real_name_authentication"), viewGroup, false);
        rootLayout = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_ll"));
        closeIv = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_close"));
        nameDelIv = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_name_del_iv"));
        cardDelIv = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_card_del_iv"));
        nameEt = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_name_et"));
        cardEt = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_card_et"));
        cardErrorTv = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_card_error_tv"));
        nameErrorTv = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_name_error_tv"));
        nextBtn = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_next"));
        loadingBar = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_loading"));
        submitLayout = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_submit_fl"));
        msgText = layout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "real_name_msg_tv"));
        return layout;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before onCreateView and onViewCreated, which rely on the argument fields being set.
        initArguments();
    }

    @Override
    protected void onCaptchaVerify(String captcha, int scene) {

    }

    @Override
    protected void refreshTheme() {

    }

    @Override
    public void handleMessage(Message message) {
        // Replies can arrive after the fragment has left its activity; such messages are dropped,
        // because every branch below touches views or the activity.
        if (getActivity() == null) {
            return;
        }
        int what = message.what;
        // Checks run in this order: 3 starts a submission, MSG_SUCCESS and MSG_FAIL carry a
        // request object, and any other what is ignored.
        if (what != 3) {
            if (what != RealNameRequester.MSG_SUCCESS) {
                if (what != RealNameRequester.MSG_FAIL) {
                    return;
                }
                Object obj = message.obj;
                // A failed real-name request reports its server code to onSubmitFail; a failed
                // anti-addiction query falls back to the info cached in AntiAddictionManager.
                if (obj instanceof DeviceRealNameRequest || (obj instanceof AccountRealNameRequest)) {
                    RealNameResponse realNameResponse = (RealNameResponse) message.obj;
                    onSubmitFail(realNameResponse.errorCode, realNameResponse.errorMessage);
                    return;
                } else if (obj instanceof AntiAddictionRequest) {
                    handleCachedAntiAddictionInfo((AntiAddictionRequest) obj);
                    return;
                } else {
                    return;
                }
            }
            Object result = message.obj;
            if (result instanceof RealNameResponse) {
                // Restores the submit button hidden when message 3 was handled, before deciding
                // where the result goes.
                loadingBar.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);
                RealNameResponse response = (RealNameResponse) message.obj;
                // A device result is saved as fresh device info, while an account result is
                // written onto user and persisted through AccountManager before onRealNameFinished
                // runs.
                if (result instanceof DeviceRealNameRequest) {
                    updateDeviceRealNameInfo(response.realNameAuthed, response.adult);
                } else if (result instanceof AccountRealNameRequest) {
                    user.realNameAuthed = response.realNameAuthed;
                    user.adult = response.adult;
                    AccountManager.getInstance().setUser(user, true);
                }
                onRealNameFinished(response.realNameAuthed, response.adult);
                return;
            } else if (result instanceof AntiAddictionRequest) {
                handleAntiAddictionInfo((AntiAddictionRequest) result);
                return;
            } else {
                return;
            }
        }
        // Message 3 is posted by the submit click; the button is swapped for the spinner until a
        // success or failure reply swaps it back.
        loadingBar.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        hideKeyboard(getActivity());
        String realName = nameEt.getText().toString();
        // Uses getRealText, the same value the card watcher validated, rather than the text as
        // displayed.
        String idCardNumber = cardEt.getRealText();
        if (isDeviceMode()) {
            deviceRealNameAuth(idCardNumber, realName);
        } else {
            accountRealNameAuth(idCardNumber, realName);
        }
        RealNameTracker.trackSubmit(realNameType);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Clearing a field fires its text watcher, which hides the delete icon and recomputes the
        // submit state.
        nameDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameEt != null) {
                    nameEt.setText("");
                }
            }
        });
        cardDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardEt != null) {
                    cardEt.setText("");
                }
            }
        });
        // Called once before any typing, so with both flags true the submit controls start
        // disabled.
        updateSubmitState();
        cardEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the card field resets the error display; the number stays as valid
                    // or invalid as it was.
                    boolean invalid = cardInvalid;
                    showCardError(2, null);
                    cardInvalid = invalid;
                }
            }
        });
        cardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("RealNameAuthFragment", "afterTextChanged: ");
                // Length rules: 1 to 14 characters marks invalid with no message, 15 or 18 runs
                // isValidIdCard, 16 or 17 marks invalid silently, and 19 or more shows the
                // too-long text.
                String realText = cardEt.getRealText();
                // A length of 0 changes neither cardInvalid nor the delete icon; updateSubmitState
                // still disables submit because it also tests the field's text for emptiness.
                if (realText != null) {
                    int length = realText.length();
                    if (length > 0) {
                        // A card number of 15 or 18 characters must pass isValidIdCard; 16 and 17 are
                        // only marked invalid with no message, and 19 or more shows the too-long
                        // message. Every length except a valid 15 or 18 leaves cardInvalid true.
                        if (length < 15) {
                            showCardError(1, null);
                        } else if (length == 15 || length == 18) {
                            if (isValidIdCard(realText)) {
                                showCardError(2, null);
                            } else {
                                showCardError(1, "填写格式不正确");
                            }
                        } else if (length < 18) {
                            showCardError(1, null);
                        } else {
                            showCardError(1, "身份证长度不能超过18位！");
                        }
                        if (cardDelIv != null && cardDelIv.getVisibility() == View.GONE) {
                            cardDelIv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null real text counts as no error, which sets cardInvalid false, and hides
                    // the delete icon.
                    showCardError(2, null);
                    if (cardDelIv != null && cardDelIv.getVisibility() == View.VISIBLE) {
                        cardDelIv.setVisibility(View.GONE);
                    }
                }
                updateSubmitState();
            }
        });
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tracks only emptiness; the name is not checked otherwise before submission.
                if (editable != null && editable.length() > 0) {
                    if (nameDelIv != null && nameDelIv.getVisibility() == View.GONE) {
                        nameDelIv.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                } else {
                    if (nameDelIv != null && nameDelIv.getVisibility() == View.VISIBLE) {
                        nameDelIv.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                }
                updateSubmitState();
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1004 maps to the cancel message in getErrorMessage, which is what a registered
                // callback receives on close.
                handleErrorCode(-1004);
                RealNameTracker.trackClose(realNameType);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only posts a message, so the actual submission runs inside
                // handleMessage on the handler's thread.
                handler.sendEmptyMessage(3);
            }
        });
        // The close icon is hidden when either the can_not_closed argument or the forced config
        // for the current login kind is set.
        if (canNotClose()) {
            closeIv.setVisibility(View.GONE);
        } else {
            closeIv.setVisibility(View.VISIBLE);
        }
        updateMsgText();
        RealNameTracker.trackShow(realNameType);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Back does what the close icon does; it does nothing while the form cannot be closed.
     */
    @Override
    public boolean onBackPressed() {
        if (!canNotClose()) {
            handleErrorCode(-1004);
            RealNameTracker.trackClose(realNameType);
        }
        // Returns true in both cases, so the host never handles back itself while this form is
        // showing.
        return true;
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks for anti-addiction state for the current AccountManager user, which may differ from the
     * user field captured at creation; the reply comes back to handleMessage as an
     * AntiAddictionRequest.
     */
    protected void queryAntiAddictionInfo() {
        LogUtils.debug("RealNameAuthFragment", "getAntiAddictionInfo()");
        AntiAddictionRequest antiAddictionRequest = new AntiAddictionRequest();
        User currentUser = AccountManager.getInstance().getUser();
        // A missing or logged-out user sends a device-type query with no userId or token.
        if (currentUser == null || !currentUser.loggedIn) {
            antiAddictionRequest.type = AntiAddictionRequest.RequestType.DEVICE;
        } else {
            antiAddictionRequest.userId = currentUser.userId;
            antiAddictionRequest.token = currentUser.token;
            antiAddictionRequest.type = AntiAddictionRequest.RequestType.ACCOUNT;
        }
        new RealNameRequester(getActivity()).send(handler, antiAddictionRequest);
    }

    /**
     * Upper-casing lets a trailing lowercase x pass: seventeen digits followed by x becomes X and
     * matches the second pattern, while fifteen digits must be all numeric. The caller only passes
     * a non-null string.
     */
    public static boolean isValidIdCard(String idCardNumber) {
        return idCardNumber.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    /**
     * realNameType values outside 100 to 108 match no branch, so the message view keeps its text
     * from the layout; this is the case for 0 when no bundle was given.
     */
    private void updateMsgText() {
        int type = realNameType;
        if (type == 102) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (type == 100 || type == 101) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_after_login"));
        } else if (type == 103) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
        } else if (type == 104) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
        } else if (type == 105 || type == 106 || type == 107) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
        } else if (type == 108) {
            msgText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_outer"));
        }
    }

    /**
     * Runs on close, back and server code 40001; the code reaches a registered callback only when
     * realNameType is 108.
     */
    private void handleErrorCode(int code) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // When opened from login, the result echoes the original login result kept in the
        // arguments, with 0 and login as defaults.
        if (fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("user", (Parcelable) arguments.getParcelable("user"));
            }
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // The callback is cleared after use, so a later form does not report to the same listener
        // twice.
        if (realNameType == 108) {
            RealNameCallback callback = AntiAddictionManager.getInstance().getRealNameCallback();
            if (callback != null) {
                callback.onFail(new LoginException(code, getErrorMessage(code)));
            }
            AntiAddictionManager.getInstance().setRealNameCallback(null);
            finishActivity(activity);
        } else if (realNameType == 103) {
            intent.putExtra("error_code", 50000);
            activity.setResult(Activity.RESULT_OK, intent);
            MobileActivity.launchWithFlowType(getActivity(), 205);
        } else {
            // A null user means device mode: the device anti-addiction flow starts when enabled,
            // and otherwise types 105 and 107 hand control to the device handler.
            if (user == null) {
                LogUtils.debug("RealNameAuthFragment", "realname fragment -> handleDeviceAntiAddi()");
                if (ConfigStore.getInstance().isDeviceAntiAddictionEnabled()) {
                    LogUtils.debug("RealNameAuthFragment", "handleDeviceAntiAddi()");
                    AntiAddictionManager.getInstance().startDeviceAntiAddiction(false, false);
                } else {
                    if (realNameType == 105 || realNameType == 107) {
                        AntiAddictionManager.getInstance().getDeviceAntiAddictionHandler().handle(getActivity(), realNameType == 107, false);
                        // These early returns skip finishActivity below, leaving the host activity
                        // open while the next flow runs.
                        return;
                    }
                }
            } else {
                LogUtils.debug("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
                // In account mode the enabled config starts account anti-addiction; otherwise
                // types 104 to 107 each open their own MobileActivity flow and return without
                // finishing.
                if (ConfigStore.getInstance().isAccountAntiAddictionEnabled()) {
                    AntiAddictionManager.getInstance().startAccountAntiAddiction();
                } else {
                    if (realNameType == 104) {
                        MobileActivity.launchWithFlowType(getActivity(), 206);
                        return;
                    } else if (realNameType == 105) {
                        AntiAddictionInfo info = AntiAddictionManager.getInstance().getAntiAddictionInfo();
                        // The flow for type 105 depends on the restricted flag of the cached
                        // anti-addiction info: 203 when restricted, 204 when not.
                        MobileActivity.launchWithFlowType(getActivity(), info.restricted ? 203 : 204);
                        return;
                    } else if (realNameType == 107) {
                        MobileActivity.launchWithFlowType(getActivity(), 202);
                        return;
                    } else if (realNameType == 106) {
                        MobileActivity.launchWithFlowType(getActivity(), 201);
                        return;
                    }
                }
            }
            // Reached after anti-addiction starts or when no type-specific flow applies.
            finishActivity(activity);
        }
    }

    /**
     * Mode 1 marks the card invalid and shows message only when it is non-empty, so a null message
     * leaves the error view as it was. Mode 2 hides the error and marks the card valid. Any other
     * mode changes nothing, and nothing happens while either view is null.
     */
    private void showCardError(int mode, String message) {
        if (cardEt != null && cardErrorTv != null) {
            if (mode != 1) {
                if (mode != 2) {
                    return;
                }
                if (cardErrorTv.getVisibility() == View.VISIBLE) {
                    cardErrorTv.setVisibility(View.GONE);
                }
                cardEt.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "selector_real_name_input"));
                cardInvalid = false;
                return;
            }
            if (!StringUtils.isEmpty(message)) {
                cardErrorTv.setVisibility(View.VISIBLE);
                cardErrorTv.setText(message);
            }
            cardEt.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_rl_input_error"));
            cardInvalid = true;
        }
    }

    public boolean applyTheme() {
        return true;
    }

    /**
     * Restores the submit button and shows the error view. Code 40001 closes the form through
     * handleErrorCode, codes 40002, 40003 and 41000 show the server message, and other codes
     * change no text.
     */
    private void onSubmitFail(int code, String message) {
        RealNameTracker.trackResult(false, realNameType, code);
        loadingBar.setVisibility(View.GONE);
        cardErrorTv.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        if (code == 40001) {
            handleErrorCode(code);
        } else if (code == 40002 || code == 40003 || code == 41000) {
            cardErrorTv.setText(message);
        }
        Log.d("RealNameAuthFragment", "submit fail: error_code =" + code);
    }

    /**
     * The layout and the button are enabled or disabled together; if submitLayout is null, neither
     * is changed.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(nameEt.getText().toString()) || TextUtils.isEmpty(cardEt.getText().toString()) || nameEmpty || cardInvalid) {
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextBtn.setEnabled(false);
                return;
            }
            return;
        }
        if (submitLayout != null) {
            submitLayout.setEnabled(true);
            nextBtn.setEnabled(true);
        }
    }

    /**
     * Called only after a successful reply. The order matters: the activity result is set first,
     * adult verification stops anti-addiction, a type-108 callback finishes here, and any
     * remaining case refreshes the stored state and queries anti-addiction again.
     */
    private void onRealNameFinished(boolean realNameAuthed, boolean adult) {
        RealNameTracker.trackResult(true, realNameType, 0);
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        if (fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("error_msg", arguments.getString("error_msg", "成功"));
                intent.putExtra("user", (Parcelable) arguments.getParcelable("user"));
            }
            // The updated user replaces the user extra copied from the arguments, so the login
            // caller sees the new verification flags.
            if (user != null) {
                user.realNameAuthed = realNameAuthed;
                user.adult = adult;
                intent.putExtra("user", user);
            }
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // A verified adult needs no anti-addiction timer, so it is stopped before any branch can
        // finish the activity.
        if (realNameAuthed && adult) {
            AntiAddictionManager.getInstance().stopAntiAddiction();
        }
        if (realNameType == 108) {
            RealNameCallback callback = AntiAddictionManager.getInstance().getRealNameCallback();
            if (callback != null) {
                callback.onSuccess(realNameAuthed, adult);
            }
            AntiAddictionManager.getInstance().setRealNameCallback(null);
            finishActivity(activity);
            return;
        }
        if (realNameAuthed && adult) {
            finishActivity(activity);
            return;
        }
        if (user != null) {
            user.realNameAuthed = realNameAuthed;
            user.adult = adult;
            AccountManager.getInstance().setUser(user, true);
            // A guest login also writes the result into the device info, so device-mode checks
            // read the same flags.
            if (AuthResult.LoginType.LOGIN_TYPE_GUEST.getType().equals(user.loginType)) {
                updateDeviceRealNameInfo(realNameAuthed, adult);
            }
            LogUtils.debug("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
        }
        // The reply ends in handleAntiAddiTimes, through handleAntiAddictionInfo on success or
        // handleCachedAntiAddictionInfo on failure.
        queryAntiAddictionInfo();
    }

    /**
     * Used when the anti-addiction query fails; the failed request is ignored and the cached info
     * is used instead.
     */
    private void handleCachedAntiAddictionInfo(AntiAddictionRequest antiAddictionRequest) {
        AntiAddictionInfo info = AntiAddictionManager.getInstance().getAntiAddictionInfo();
        handleAntiAddiTimes(info.isAntiAddictionEnabled(), info.serverTime, info.remainingTime, info.restricted);
    }

    private void handleAntiAddictionInfo(AntiAddictionRequest antiAddictionRequest) {
        handleAntiAddiTimes(antiAddictionRequest.isAntiAddictionEnabled(), antiAddictionRequest.serverTime, antiAddictionRequest.remainingTime, antiAddictionRequest.restricted);
    }

    /**
     * When anti-addiction is disabled, the timer stops and the host finishes. Otherwise, if
     * remainingTime or the computed playTime is 0, a blocking flow opens; with playTime 300 it
     * depends on adulthood. With remainingTime 0, playTime 300 and an adult user, no branch
     * returns and the activity just finishes.
     */
    private void handleAntiAddiTimes(boolean antiEnable, long serverTime, long remainingTime, boolean restricted) {
        if (!antiEnable) {
            LogUtils.debug("RealNameAuthFragment", "handleAntiAddiInfo() antiEnable：" + antiEnable);
            AntiAddictionManager.getInstance().stopAntiAddiction();
            finishActivity(getActivity());
            return;
        }
        // server time is in seconds
        long playTime = TimeUtils.calculateRemainingTime(serverTime * 1000);
        // Device mode reads deviceInfo and account mode reads user; the checks are the same in
        // both.
        if (remainingTime == 0 || playTime == 0) {
            if (user == null) {
                if (playTime == 0) {
                    MobileActivity.launchWithFlowType(getActivity(), deviceInfo.realNameAuthed ? 201 : 202);
                    return;
                } else if (!deviceInfo.adult) {
                    MobileActivity.launchWithFlowType(getActivity(), restricted ? 203 : 204);
                    return;
                }
            } else if (playTime == 0) {
                MobileActivity.launchWithFlowType(getActivity(), user.realNameAuthed ? 201 : 202);
                return;
            } else if (!user.adult) {
                MobileActivity.launchWithFlowType(getActivity(), restricted ? 203 : 204);
                return;
            }
        } else if (user == null) {
            AntiAddictionManager.getInstance().startDeviceAntiAddiction(deviceInfo.realNameAuthed, deviceInfo.adult);
        } else {
            AntiAddictionManager.getInstance().startAccountAntiAddiction();
        }
        finishActivity(getActivity());
    }

    /**
     * Builds a whole new device record instead of editing the old one, tagged with the applog
     * device id, and saves it through AntiAddictionManager; handleAntiAddiTimes reads these flags
     * later.
     */
    private void updateDeviceRealNameInfo(boolean realNameAuthed, boolean adult) {
        deviceInfo = new AntiAddictionDeviceInfo();
        deviceInfo.deviceId = com.bytedance.applog.a_2.l();
        deviceInfo.realNameAuthed = realNameAuthed;
        deviceInfo.adult = adult;
        LogUtils.debug("RealNameAuthFragment", "updateDeviceRealNameInfo() " + deviceInfo.toJson().toString());
        AntiAddictionManager.getInstance().saveDeviceRealNameInfo(deviceInfo);
    }

    /**
     * Sent only in device mode, without a token; the reply returns to handleMessage as a
     * DeviceRealNameRequest.
     */
    private void deviceRealNameAuth(String idCardNumber, String realName) {
        LogUtils.debug("RealNameAuthFragment", "deviceRealNameAuth()");
        DeviceRealNameRequest deviceRealNameRequest = new DeviceRealNameRequest();
        deviceRealNameRequest.idCardNumber = idCardNumber;
        deviceRealNameRequest.realName = realName;
        new RealNameRequester(getContext()).send(handler, deviceRealNameRequest);
    }

    /**
     * Does not check for null; callers either check getActivity first or run after handleMessage
     * has confirmed the activity exists.
     */
    private void finishActivity(Activity activity) {
        activity.finish();
    }

    private boolean isDeviceMode() {
        return this.user == null;
    }

    /**
     * Re-reads the forced config on each call, choosing the device or account setting by the
     * current login kind rather than the mode fixed at creation.
     */
    private boolean canNotClose() {
        boolean forced;
        if (AccountManager.getInstance().isDeviceLogin()) {
            forced = ConfigStore.getInstance().isDeviceRealNameForced();
        } else {
            forced = ConfigStore.getInstance().isAccountRealNameForced();
        }
        // A fragment created without a bundle has no can_not_closed flag.
        return (arguments != null && arguments.getBoolean("can_not_closed")) || forced;
    }

    /**
     * Reached only when user is non-null, because handleMessage calls it only outside device mode.
     */
    private void accountRealNameAuth(String idCardNumber, String realName) {
        LogUtils.debug("RealNameAuthFragment", "accountRealNameAuth()");
        AccountRealNameRequest accountRealNameRequest = new AccountRealNameRequest();
        accountRealNameRequest.token = user.token;
        accountRealNameRequest.userId = user.userId;
        accountRealNameRequest.idCardNumber = idCardNumber;
        accountRealNameRequest.realName = realName;
        new RealNameRequester(getContext()).send(handler, accountRealNameRequest);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(Context context) {
        // The window token always comes from the fragment's activity, whatever context is passed
        // in.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Maps the codes used by handleErrorCode and the server to fixed messages; any code not listed
     * gets the generic server-error text.
     */
    public static String getErrorMessage(int code) {
        if (code != -1004) {
            if (code != 4) {
                if (code != 10002) {
                    switch (code) {
                        case 40000:
                            return "不能对游客账号进行实名";
                        case 40001:
                            return "该账号已经完成实名认证";
                        case 40002:
                            return "身份证号不合法";
                        case 40003:
                            return "实名认证失败";
                        default:
                            return "服务器出错,请稍后重试";
                    }
                }
                return "自动登录token不合法";
            }
            return "参数错误";
        }
        return "取消实名认证";
    }
}
