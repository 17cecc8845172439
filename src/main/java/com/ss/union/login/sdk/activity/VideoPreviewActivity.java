/*
 * Shows a preview of a recorded video or an HQ video in a plain FragmentActivity, using
 * MobileActivity's layout, extra keys and FLOW_VIDEO code. The two launchers put FLOW_VIDEO, the
 * type, and either a file path or a parcelable video info, then start it for a result. onCreate
 * fixes the window to the orientation current at creation and sets the layout. initWindow then
 * reads the flow code, and dispatchFlow picks the preview fragment from the type. Any other flow
 * code finishes at once, and a back press with an empty stack finishes with RESULT_OK.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.OrientationUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.game.sdk.ShareConfig;
import com.ss.union.login.sdk.helper.LaunchHelper;
import com.ss.union.sdk.video.preview.HqVideoPreviewFragment;
import com.ss.union.sdk.video.preview.RecordScreenPreviewFragment;

public class VideoPreviewActivity extends FragmentActivity {

    /**
     * The path is read back under PATH_KEY when isVideoType rejects the type.
     */
    public static void launchVideoPath(Activity activity, int type, String path, int requestCode) {
        LaunchHelper.LaunchBuilder.from(activity).to(VideoPreviewActivity.class)
                .put(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_VIDEO)
                .put(MobileActivity.PATH_KEY, path)
                .put(MobileActivity.TYPE_KEY, type)
                .forResult(requestCode)
                .start();
    }

    /**
     * The video info is read back under HQ_VIDEO_KEY when isVideoType accepts the type.
     */
    public static void launchHqVideo(Activity activity, int type, ShareConfig.HqVideoInfo videoInfo, int requestCode) {
        LaunchHelper.LaunchBuilder.from(activity).to(VideoPreviewActivity.class)
                .put(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_VIDEO)
                .put(MobileActivity.HQ_VIDEO_KEY, videoInfo)
                .put(MobileActivity.TYPE_KEY, type)
                .forResult(requestCode)
                .start();
    }

    public void initWindow() {
        // 弹出键盘时会挤压布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Unlike MobileActivity, a missing flow code defaults to FLOW_VIDEO, so an intent without
        // one still shows a preview.
        int flowType = getIntent().getIntExtra(MobileActivity.FLOW_TYPE_KEY, MobileActivity.FLOW_VIDEO);
        // 初始化展示的页面
        dispatchFlow(flowType);
    }

    private void dispatchFlow(int flowType) {
        switch (flowType) {
            case MobileActivity.FLOW_VIDEO:
                Intent intent = getIntent();
                if (intent != null) {
                    // A missing type reads as 0; isVideoType routes it to the HQ preview or to the
                    // file-path preview.
                    int type = intent.getIntExtra(MobileActivity.TYPE_KEY, 0);
                    if (ShareConfig.HqVideoInfo.isVideoType(type)) {
                        showFragment(HqVideoPreviewFragment.newInstance(type, intent.getParcelableExtra(MobileActivity.HQ_VIDEO_KEY)));
                    } else {
                        String path = intent.getStringExtra(MobileActivity.PATH_KEY);
                        showFragment(RecordScreenPreviewFragment.newInstance(path, type));
                    }
                }
                break;
            default:
                setResult(RESULT_OK);
                finish();
                return;
        }
    }

    /**
     * Passes false, so after the first fragment each later one takes the else branch of
     * replaceFragment and is pushed onto the back stack.
     */
    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    public void replaceFragment(Fragment fragment, boolean addToStack) {
        // The first fragment is committed without a back-stack entry, so back with a count of 0
        // finishes the activity.
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            animatedTransaction()
                    .replace(ResourceHelper.getInstance().getIdentifier("id","fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .commit();
            return;
        }
        if (addToStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popBackStack();
        } else {
            animatedTransaction().replace(ResourceHelper.getInstance().getIdentifier("id","fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null).commit();
        }
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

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
    }

    public int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout","lg_mobile_activity");
    }


    @Override
    public void onBackPressed() {
        // BackPressHost gets the first chance; otherwise a page is popped, or with an empty stack
        // the activity ends with RESULT_OK.
        boolean handled = BackPressHost.dispatchBackPress(this);
        if (!handled) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                LaunchHelper.finishWithResult(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation at creation is locked in. In landscape the title is removed and the
        // window made fullscreen before super.onCreate and setContentView, because window features
        // must be requested before content is added.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyPortraitLayout(this);
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before initWindow, so the fragment container exists when the
        // first transaction commits.
        setContentView(getLayoutId());
        initWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is not dispatched here; dispatchFlow keeps reading getIntent(), which still
        // returns the launching intent.
        super.onNewIntent(intent);
    }
}
