/*
 * A base activity that inflates a shared layout and finds the title bar, back button, title text,
 * right button and progress bar by resource name. It wires swipe gestures to back navigation and
 * restyles these views for day or night. onCreate fixes the layout type, sets the content view and
 * loads ThemeSettings before initViews runs. onResume calls refreshNightMode, which calls
 * applyTheme only when the setting differs from the cached nightMode flag. Subclasses steer all of
 * this by overriding getTitleBarType, getLayoutType, the background color hooks and the two swipe
 * flags.
 */
package com.ss.union.sdk.ui.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.base.settings.ui.theme.ThemeSettings;
import app.common.base.settings.ui.theme.page.ThemedPage;
import com.ss.union.core.util.ActivityHelper;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.sdk.common.activity.BaseActivity;
import com.ss.union.sdk.layout.ScrollContainer;

/**
 * <p>Title: TitleBarFragmentActivity</p >
 * <p>Description: 基础 FragmentActivity</p >
 *
 */
public class TitleBarFragmentActivity extends BaseActivity implements ThemedPage {

    /**
     * 标准标题栏类型
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * 自定义标题栏类型
     */
    public static final int TYPE_CUSTOM = 1;

    /**
     * 默认标题栏类型普通标题栏
     */
    public static final int TYPE_DEFAULT = TYPE_NORMAL;

    protected View titleBar;

    /**
     * Read from getLayoutType in onCreate before the layout is chosen.
     */
    protected int layoutType;
    protected TextView backButton;

    /**
     * Normalized in initViews to TYPE_NORMAL, TYPE_CUSTOM or 2, and applyTheme branches on it.
     */
    protected int titleBarType;

    protected TextView rightText;
    //右侧Button旁显示的loading进度条
    protected ProgressBar rightProgress;
    protected TextView titleText;
    protected View rootView;
    protected ThemeSettings themeSettings;
    private boolean pendingNightFlag = false;
    /**
     * The cached theme state starts false, so a first refreshNightMode in day mode applies no
     * theme and the views keep their layout styling.
     */
    protected boolean nightMode = false;
    /**
     * Set only when the swipe_overlay view is a ScrollContainer; otherwise it stays null and no
     * swipe listener is installed.
     */
    protected ScrollContainer swipeOverlay;
    /**
     * Shown or hidden by applyTheme only when titleBarType is 2.
     */
    protected View nightModeOverlay;

    protected void initViews() {
        // Anything other than 1 or 2, for example 5, falls back to TYPE_NORMAL, so applyTheme
        // takes its full restyling path.
        titleBarType = getTitleBarType();
        // 类型 2 表示仅通过遮罩层切换夜间模式
        if (titleBarType != TYPE_CUSTOM && titleBarType != 2) {
            titleBarType = TYPE_NORMAL;
        }

        // Each lookup goes by resource name, so any view may be null if the layout lacks that id;
        // the code below and applyTheme null-check them before use.
        rootView = findViewById(ResourceHelper.getInstance().getIdentifier("id", "root_view"));


        titleBar = findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_title_bar"));
        nightModeOverlay = findViewById(ResourceHelper.getInstance().getIdentifier("id", "night_mode_overlay"));
        // The child views are searched only inside the title bar, so without a title bar they all
        // stay null.
        if (null != titleBar) {
            backButton = titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("id", "back"));
            rightText = titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("id", "right_text"));
            titleText = titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
            rightProgress = titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("id", "right_progress"));
        }
        if (null != backButton) {
            // Routes through onBackClick so a subclass can handle the back button apart from the
            // system back key.
            backButton.setOnClickListener(view -> onBackClick());
        }

        // 初始化滑动关闭
        View v = findViewById(ResourceHelper.getInstance().getIdentifier("id", "swipe_overlay"));
        // instanceof is false for null, so a missing overlay simply leaves swipeOverlay null.
        if (v instanceof ScrollContainer) {
            swipeOverlay = (ScrollContainer) v;
        }
        // isSwipeEnabled is checked here and again inside each callback, so an override whose
        // answer changes later still takes effect.
        if (isSwipeEnabled() && swipeOverlay != null) {
            swipeOverlay.setOnSwipeListener(new ScrollContainer.SwipeListener() {
                @Override
                public boolean onSwipeBack() {
                    // With both defaults true, a back swipe calls onBackPressed and returns true
                    // to consume the gesture, while a forward swipe returns false.
                    if (isSwipeEnabled() && isSwipeBackAllowed()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onSwipeForward() {
                    // A forward swipe acts as back only when swiping is enabled but back swipes
                    // are disallowed, the mirror of onSwipeBack.
                    if (isSwipeEnabled() && !isSwipeBackAllowed()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 根据不同的页面布局类型才用不同的布局文件
     *
     * @return 页面布局文件ID
     */
    protected int getLayoutId() {
        int layoutId = 0;
        // Every layoutType value reaches lg_fragment_activity, since TYPE_DEFAULT shares its
        // branch with default.
        switch (layoutType) {
            case TYPE_DEFAULT:
            default:
                layoutId = ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_activity");
                break;
        }
        return layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before setContentView because getLayoutId switches on layoutType.
        layoutType = getLayoutType();
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Loaded here because refreshNightMode, reached from onResume, dereferences themeSettings.
        themeSettings = ThemeSettings.getInstance();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a theme change made on another screen is applied on return.
        refreshNightMode();
    }

    /**
     * Returns a color resource id rather than a color value, and applyTheme passes it to
     * setBackgroundResource.
     */
    protected int getBackgroundColor() {
        return ResourceHelper.getInstance().getIdentifier("color", "default_window_bg");
    }

    protected int getNightBackgroundColor() {
        return ResourceHelper.getInstance().getIdentifier("color", "default_window_bg_night");
    }

    @Override
    public void setTitle(CharSequence title) {
        if (null != titleText) {
            titleText.setText(title);
        }
    }

    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * 根据新设置刷新夜间模式
     */
    protected void refreshNightMode() {
        // Only a change restyles: a cached false with a setting of true sets nightMode to true and
        // calls applyTheme, while two true readings in a row do nothing.
        boolean oldNight = nightMode;
        boolean newNight = themeSettings.isNightMode();

        if (oldNight != newNight) {
            nightMode = newNight;
            applyTheme();
        }
    }

    protected void applyTheme() {
        // A custom title bar is left entirely to the subclass.
        if (titleBarType == TYPE_CUSTOM) {
            return;
        }
        // Type 2 only toggles the overlay and leaves backgrounds and colors untouched; with no
        // overlay view it does nothing.
        if (titleBarType == 2) {
            if (nightModeOverlay != null) {
                if (nightMode) {
                    nightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }
        Resources resources = getResources();

        // Each resource id below is picked by nightMode, so night chooses bg_titlebar_night and
        // day chooses bg_titlebar.
        int rootBgColorId = nightMode ? getNightBackgroundColor() : getBackgroundColor();

        int titleBarBgDrawableId = (nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "bg_titlebar_night") : ResourceHelper.getInstance().getIdentifier(
                "drawable", "bg_titlebar"));

        int titleTextColorId = (nightMode ? ResourceHelper.getInstance().getIdentifier("color", "title_text_color_night") : ResourceHelper.getInstance().getIdentifier(
                "color", "title_text_color"));

        int titleButtonBgDrawableId = (nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "btn_common_night") :
                ResourceHelper.getInstance().getIdentifier("drawable", "btn_common"));

        int titleButtonBackBgDrawableId = (nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "btn_back_night") :
                ResourceHelper.getInstance().getIdentifier("drawable", "btn_back"));

        int btnTextColorId = (nightMode ? ResourceHelper.getInstance().getIdentifier("color", "btn_common_text_night") :
                ResourceHelper.getInstance().getIdentifier("color", "btn_common_text"));

        // Loaded once and shared by the back button and the right button text.
        ColorStateList btnTextColor = resources.getColorStateList(btnTextColorId);


        if (null != rootView) {
            rootView.setBackgroundResource(rootBgColorId);
        }
        if (null != titleText) {
            titleText.setTextColor(resources.getColor(titleTextColorId));
        }
        if (null != titleBar) {
            titleBar.setBackgroundResource(titleBarBgDrawableId);
        }
        if (null != backButton) {
            // The background and back icon are applied only when ThemeSettings enables them, but
            // the text color is always set.
            if (themeSettings.isButtonBackgroundEnabled()) {
                ToastUtil.setBackground(backButton, titleButtonBgDrawableId);
            }
            backButton.setTextColor(btnTextColor);
            if (themeSettings.isBackIconEnabled()) {
                // 先清除再重新设置返回图标
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(titleButtonBackBgDrawableId, 0, 0, 0);
            }
        }
        if (null != rightText) {
            // The right button gets the common button background whether or not
            // isButtonBackgroundEnabled is true.
            ToastUtil.setBackground(rightText, titleButtonBgDrawableId);
            rightText.setTextColor(btnTextColor);
        }
    }

    /**
     * 获取标题栏类型
     *
     * @return 标题栏布局类型
     */
    protected int getTitleBarType() {
        // The default 0 equals TYPE_NORMAL; override to return TYPE_CUSTOM or 2.
        return 0;
    }

    /**
     * 获取当前页面的页面布局类型
     *
     * @return 当前页面布局类型
     */
    protected int getLayoutType() {
        // The default 0 equals TYPE_DEFAULT.
        return 0;
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Both swipe flags default to true, so a back swipe goes back and a forward swipe is ignored.
     */
    protected boolean isSwipeBackAllowed() {
        return true;
    }
}
