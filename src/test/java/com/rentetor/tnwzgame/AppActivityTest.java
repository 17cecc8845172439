package com.rentetor.tnwzgame;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static StubServer server;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** A new process, then the launcher starts with a click link. */
    @Before
    public void launch() throws Exception {
        NewProcess.start();
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("tnwz://open?channelCode=ch7&bindData=inviter42"));
        controller = Robolectric.buildActivity(AppActivity.class, start).setup();
        activity = controller.get();
    }


    private static String lastScript() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("evalString");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launchSetsUpEngineImAndServices() throws Exception {
        assertNotNull(activity.getGLSurfaceView());
        assertTrue(ShadowLog.getLogsForTag("IMEngine").get(0).msg.contains("com.rentetor.tnwzgame"));
        // OpenInstall was initialised: the launch link is the wake-up data, and a second later the install data.
        assertEquals("ch7", OpenInstallSDK.getChannelCode());
        assertEquals("inviter42", OpenInstallSDK.getBindData());
        await(() -> ShadowLog.getLogsForTag("OpenInstall").stream().anyMatch(l -> l.msg.startsWith("getInstall")));
    }

    @Test
    public void deviceIdAndMac() {
        assertEquals("a1b2c3d4e5f60708", AppActivity.getDerviceID());
        assertTrue(AppActivity.getMAC().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    @Test
    public void phoneVibrateVibratesForTheGivenTime() {
        AppActivity.phoneVibrate(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void loginWxSendsTheProfileToTheScript() throws Exception {
        AppActivity.loginWX();
        await(() -> lastScript().startsWith("nativeData.onLoginWX({"));
        assertTrue(lastScript().contains("\"openid\":"));
    }

    @Test
    public void getVerReadsTheAppVersion() {
        assertEquals("1.0.0", AppActivity.getVer());
    }

    @Test
    public void sharePanelWithLinkAndImage() throws Exception {
        AppActivity.openShare("https://example.com/g", "title", "desc");
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        AppActivity.openShareImg(android.util.Base64.encodeToString(new byte[]{1, 2, 3}, 0));
        await(() -> ShadowToast.shownToastCount() == 3 && "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(1).msg.contains("UMImage{3 bytes}"));
    }

    @Test
    public void directSharesReachTheirPlatforms() throws Exception {
        AppActivity.toShareWX("https://example.com/g", "t", "d");
        AppActivity.toShareWXCricle("https://example.com/g", "t");
        AppActivity.toShareQQ("https://example.com/g", "t", "d");
        AppActivity.toShareQQZone("https://example.com/g", "t", "d");
        await(() -> ShadowToast.shownToastCount() == 8);
        String shares = ShadowLog.getLogsForTag("ShareAction").toString();
        assertTrue(shares.contains("share to WEIXIN:") && shares.contains("share to WEIXIN_CIRCLE:")
                && shares.contains("share to QQ:") && shares.contains("share to QZONE:") && shares.contains("thumb=UMImage{res="));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toCopyPutsTheTextOnTheClipboard() {
        AppActivity.toCopy("");
        AppActivity.toCopy("room 42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelAndOpenUpdateFromManifest() {
        assertEquals("1", AppActivity.getChannel());
        assertEquals("1", AppActivity.getOpenUpdate());
    }

    @Test
    public void packageInstallAndUpdateTimes() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.firstInstallTime = 1700000000123L;
        info.lastUpdateTime = 1700000999000L;
        assertEquals("1700000000123", AppActivity.getPackageFirstInstallTime());
        assertEquals("1700000999000", AppActivity.getPackageLastUpdateTime());
    }

    private String uploadedPath() throws Exception {
        await(() -> lastScript().startsWith("nativeData.onUploadImage("));
        org.json.JSONObject result = new org.json.JSONObject(lastScript().replaceAll("^nativeData.onUploadImage\\((.*)\\);$", "$1"));
        assertEquals(0, result.getInt("code"));
        return Uri.parse(result.getString("url")).getPath();
    }

    @Test
    public void cameraPhotoIsCroppedSavedAndUploaded() throws Exception {
        ImagePicker.openCamera("u7");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImagePicker.openCamera("u7");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, DeviceApps.answerNext(activity).getAction());
        assertEquals("com.android.camera.action.CROP", DeviceApps.answerNext(activity).getAction());
        String path = uploadedPath();
        assertTrue(path.matches("/oss/avatars/u7\\d{3}\\.jpg"));
        Bitmap avatar = BitmapFactory.decodeByteArray(server.object(path), 0, server.object(path).length);
        assertEquals(320, avatar.getWidth());
        assertEquals(320, avatar.getHeight());
    }

    @Test
    public void galleryPhotoIsCroppedSavedAndUploaded() throws Exception {
        ImagePicker.openGallery("g9");
        Intent pick = DeviceApps.answerNext(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("com.android.camera.action.CROP", DeviceApps.answerNext(activity).getAction());
        assertTrue(uploadedPath().startsWith("/oss/avatars/g9"));
    }

    @Test
    public void wakeUpDataComesWithNewIntentsUntilDestroy() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tnwz://open?channelCode=ch9&bindData=room5")));
        assertEquals("ch9", OpenInstallSDK.getChannelCode());
        assertEquals("room5", OpenInstallSDK.getBindData());
        controller.pause().stop().destroy();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tnwz://open?channelCode=late")));
        assertEquals("ch9", OpenInstallSDK.getChannelCode());
    }
}
