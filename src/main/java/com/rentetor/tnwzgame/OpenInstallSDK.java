/*
 * Collects install and wake-up data from the OpenInstall SDK and keeps the latest channel code and
 * bind data in static fields, read through two static getters. init receives the AppActivity and
 * first checks that it runs in the main process. It then initialises the SDK, treats the launch
 * intent as a wake-up and, one second later on a Timer thread, asks for install data. Intents
 * arriving through onNewIntent go to the same wake-up adapter. Both values stay empty strings
 * until a callback arrives, and each callback overwrites them.
 */
package com.rentetor.tnwzgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.rentetor.tnwzgame.service.SDKClass;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OpenInstallSDK extends SDKClass{
    /**
     * Overwritten by both install and wake-up callbacks, so whichever arrives last wins.
     */
    private static String m_strBindData = "";
    private static String m_strChannelCode = "";
    /**
     * Set in init before isMainProcess reads it.
     */
    private static AppActivity appthis;
    /**
     * Requests install data with 500 as the second argument. The adapter stores the channel and
     * data when they arrive.
     */
    private void getInstallData(){
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData data) {
                String ChannelCode = data.getChannel();
                String BindData = data.getData();
                m_strBindData =BindData;
                m_strChannelCode = ChannelCode;
                Log.d("OpenInstall", "getInstall : installData = " + data.toString());
            }
        },500);
    }

    public static String getBindData()
    {
        return m_strBindData;
    }

    public static String getChannelCode()
    {
        return m_strChannelCode;
    }

    /**
     * Scans the running processes for one with this pid and the package name as its process name.
     * Returns false when none matches.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) appthis.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = appthis.getApplicationInfo().packageName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    //openinstall
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData data) {
            // Wake-up data replaces the same static values that install data sets.
            String ChannelCode = data.getChannel();
            String BindData = data.getData();
            m_strBindData =BindData;
            m_strChannelCode = ChannelCode;
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + data.toString());
        }
    };

    @Override
    public void onNewIntent(Intent intent)
    {
        // Each new intent is checked for wake-up data.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    public void onDestroy() {
        // After this the adapter is null, so a later onNewIntent passes null to getWakeUp.
        wakeUpAdapter = null;
    }

    @Override
    public void init(Context context) {
        // The context must be an AppActivity, or this cast throws.
        appthis = (AppActivity)context;
        if (isMainProcess()) {
            OpenInstall.init(appthis);
            OpenInstall.getWakeUp(appthis.getIntent(), wakeUpAdapter);

            // The install query runs on a new Timer thread after 1000 ms, so the static values can
            // still be empty during that delay.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    getInstallData();
                }
            }, 1000);
        }
        else
        {
            Log.d("OpenInstall", "not isMainProcess");
        }

    }
}
