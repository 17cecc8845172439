/*
 * Hosts the Cocos2d-x game view and exposes static helpers for Android platform features:
 * vibration, clipboard, WEIXIN login, Umeng sharing, the app version, manifest channel values and
 * install times. onCreate stores the running activity in the static appthis and points ImagePicker
 * and OssManager at it. It also builds one ShareAction that every share method reuses. Lifecycle
 * callbacks are forwarded to the SDKWrapper singleton, and activity results also go to
 * ImagePicker. Helpers switch to the UI thread for widgets and SDK calls, and to the GL thread
 * when they send results back as script through Cocos2dxJavascriptJavaBridge. Every static helper
 * reads appthis, so none may run before onCreate.
 */
package com.rentetor.tnwzgame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youme.im.IMEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
    /**
     * Shared callback for every share. Start and cancel are only logged. A result also shows a
     * success toast, and an error shows the throwable's message in a toast. It refers to appthis,
     * so it relies on onCreate having set it.
     */
    private static UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.d("yzdh","umshare onStart");
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(appthis,"分享成功",Toast.LENGTH_LONG).show();
            Log.d("yzdh","umshare onResult");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(appthis,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
            Log.d("yzdh","umshare onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d("yzdh","umshare onCancel");
        }
    };
    /**
     * Built once in onCreate. Every share method replaces its media on this same object before
     * opening the panel or sharing directly.
     */
    private static ShareAction mShareAction;

    /**
     * The activity instance set in onCreate and null until then. Every static helper dereferences
     * it.
     */
    private static AppActivity appthis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the isTaskRoot check, so it happens even for an
        // instance that returns early.
        IMEngine.init(this);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, setup stops here. appthis, the picker
        // links and the share action then keep their earlier values, or stay null if no instance
        // ran before.
        if (!isTaskRoot()) {
            return;
        }
        appthis = this;
        SDKWrapper.getInstance().init(this);
        ImagePicker.curActivity = this;
        OssManager.curActivity = this;
        getWindow();
        // The image loader is set up only when the process name read from /proc equals the app's
        // main process name.
        if(inMainProcess(this))
        {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
        );

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        // The display list fixes the four platforms the panel offers whenever open() is called.
        // The text stays empty, and each share supplies its own media.
        mShareAction = new ShareAction(this).withText("")
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(mShareListener) ;

        // Gives the GL view input focus once setup is done.
        getGLSurfaceView().requestFocus();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // SDKWrapper receives the view before it is handed back to the base activity.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receivers see every result. ImagePicker acts only on request codes 0 to 2, and only
        // when the result is RESULT_OK.
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper is notified before the default back handling runs.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }
	
	/**
	 * Exposes the base activity's root layout mFrameLayout.
	 */
	public RelativeLayout getFrame(){ return mFrameLayout; }

    /**
     * Delegates to SysTools and logs each call.
     */
    public static String getDerviceID(){
        Log.d("AppActivity","getDerviceID");
        return SysTools.getDeviceId();
    }



    public static String getMAC()
    {
        Log.d("AppActivity","getMAC");
        return SysTools.getMAC();
    }

    /**
     * time is in milliseconds and is widened to long for Vibrator.vibrate. The call is posted to
     * the GL thread instead of running on the caller's thread.
     */
    public static void phoneVibrate(final int time)
    {
        Log.d("yzdh2","phoneVibrate"+time);
        appthis.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator =(Vibrator) appthis.getSystemService(Context.VIBRATOR_SERVICE);

                vibrator.vibrate(time);
            }
        });

    }

    /**
     * Compares the configured main process name with the current process name. A null from
     * getProcessName makes TextUtils.equals return false, so a read failure counts as not the main
     * process.
     */
    public static boolean inMainProcess(Context context) {
        String packageName = context.getApplicationInfo().processName;
        String processName = getProcessName();
        return TextUtils.equals(packageName, processName);
    }

    /**
     * Reads /proc/<pid>/cmdline, whose arguments end in NUL characters. trim() strips those NULs
     * because it removes every character up to U+0020. Returns null on an IOException, and the
     * finally block closes the reader in every case.
     */
    private static String getProcessName() {
        String str = "";
        File cmdline = null;
        BufferedReader reader = null;
        try {
            cmdline = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            reader = new BufferedReader(new FileReader(cmdline));
            str = reader.readLine().trim();
        } catch (IOException ex) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Asks the share API for WEIXIN user info on the UI thread. On success the fields are sent to
     * script. Error and cancel only show a toast, so script receives no callback in those cases.
     */
    public static void loginWX(){
        //授权认证
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMShareAPI.get(appthis).getPlatformInfo(appthis, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, final int i, final Map<String, String> map) {

                        StringBuilder sb = new StringBuilder();
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            sb.append(key).append(" : ").append(map.get(key)).append("\n");
                        }
                        // The map becomes a JSON object literal inserted straight into the script.
                        // For example, {uid=u1} produces nativeData.onLoginWX({"uid":"u1"});
                        final String json = new JSONObject(map).toString();
                        // The script is evaluated on the GL thread, not in this UI-thread
                        // callback.
                        appthis.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeData.onLoginWX(%s);", json));
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        Toast.makeText(appthis, "错误" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        Toast.makeText(appthis, "用户已取消", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    /**
     * Reads the version from the app_version string resource, not from the package info.
     */
    public static String getVer(){
        return appthis.getString(R.string.app_version);
    }

    /**
     * Opens the share panel for a web link with a title and description. The platforms listed come
     * from onCreate.
     */
    public static void openShare(final String url,final String title,final String  desc)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setDescription(desc);
                mShareAction.setCallback(mShareListener).withMedia(web).open();
            }
        });
    }

    public static void openShareImg(final String imgdata)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Decodes the incoming string with Base64.DEFAULT, and the raw bytes become the
                // image shared through the panel.
                byte[] decode = Base64.decode(imgdata.getBytes(), Base64.DEFAULT);
                UMImage image = new UMImage(appthis, decode);


                mShareAction.setCallback(mShareListener).withMedia(image).open();
                // The toast shows right after open() is called, without waiting for the share
                // outcome.
                Toast.makeText(appthis, "打开分享栏-图片", Toast.LENGTH_LONG).show();

            }
        });
    }

    public static void toShareWX(final  String url,final String  title,final String  desc)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setDescription(desc);
                // setPlatform followed by share() sends straight to WEIXIN without showing the
                // panel. The result still reaches mShareListener.
                mShareAction.setCallback(mShareListener).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).share();
                Toast.makeText(appthis, "分享到微信", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toShareWXCricle(final String url,final String  title)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                // Works like toShareWX but targets WEIXIN_CIRCLE and sets no description.
                mShareAction.setCallback(mShareListener).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                Toast.makeText(appthis, "分享到微信朋友圈", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toCopy(final  String  text) {
        Log.d("yzdh2","copy"+text);
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clip is labelled "text", and the toast confirms only after the clip has been
                // set.
                ClipboardManager cm = (ClipboardManager) appthis.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
                Toast.makeText(appthis,"复制成功",Toast.LENGTH_LONG).show();
            }
        });


    }

    public static void toShareQQ(final String url,final String  title,final String  desc)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setDescription(desc);
                // Sends directly to QQ, skipping the panel, in the same way as toShareWX.
                mShareAction.setCallback(mShareListener).withMedia(web).setPlatform(SHARE_MEDIA.QQ).share();
                Toast.makeText(appthis, "分享到QQ", Toast.LENGTH_LONG).show();
            }
        });
    }


    public static void toShareQQZone(final String url,final String title,final String desc)
    {
        appthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                // The QZONE share also carries the logo2 drawable as a thumbnail. The other web
                // shares set no thumbnail.
                web.setThumb(new UMImage(appthis, R.drawable.logo2));  //缩略图
                web.setDescription(desc);
                mShareAction.setCallback(mShareListener).withMedia(web).setPlatform(SHARE_MEDIA.QZONE).share();
                Toast.makeText(appthis, "分享到QQ空间", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads APK_CHANNEL from the application's manifest meta-data. Returns "1" when the key is
     * absent or the package lookup fails.
     */
    public static  String getChannel(){

        try {
            ApplicationInfo appInfo = appthis.getPackageManager().
                    getApplicationInfo(appthis.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("APK_CHANNEL");
            Log.d("AppActivity", "getChannel "+msg);
            if(msg != null)
                return msg;
            return "1";
        } catch (PackageManager.NameNotFoundException e) {
            return "1";
        }
    }

    /**
     * Same lookup as getChannel but for OPEN_UPDATE, with "1" again as the fallback.
     */
    public static  String getOpenUpdate(){

        try {
            ApplicationInfo appInfo = appthis.getPackageManager().
                    getApplicationInfo(appthis.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("OPEN_UPDATE");
            Log.d("AppActivity", "getOpenUpdate "+msg);
            if(msg != null)
                return msg;
            return "1";
        } catch (PackageManager.NameNotFoundException e) {
            return "1";
        }
    }

    /**
     * Posts the script to the GL thread. The catch covers only the posting, because the script
     * itself runs later on that thread.
     */
    public void send2Js(final String script){
        try{
            appthis.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }catch (Exception e){
            System.out.println(e);
        }
    }

    /**
     * firstInstallTime is milliseconds since the epoch, returned as a decimal string. Any
     * exception yields "0".
     */
    public static String getPackageFirstInstallTime(){
        String packageName = appthis.getPackageName();
        long installTime = 0;
        try {
            PackageManager packageManager = appthis.getPackageManager();
            PackageInfo packInfo = packageManager .getPackageInfo(packageName,0);
            installTime = packInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            installTime = 0;
        }

        Log.d("AppActivity", "getPackageFirstInstallTime "+installTime);
        return  Long.toString(installTime);
    }

    /**
     * Same as getPackageFirstInstallTime but for lastUpdateTime, with "0" on failure.
     */
    public static String getPackageLastUpdateTime(){
        String packageName = appthis.getPackageName();
        long lastUpdateTime = 0;
        try {
            PackageManager packageManager = appthis.getPackageManager();
            PackageInfo packInfo = packageManager .getPackageInfo(packageName,0);
            lastUpdateTime = packInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            lastUpdateTime = 0;
        }

        Log.d("AppActivity", "getPackageLastUpdateTime "+ lastUpdateTime);
        return  Long.toString(lastUpdateTime);
    }

}
