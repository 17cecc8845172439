package com.rentetor.tnwzgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.d.a.e.c_2;
import com.d.a.f.a_2;
import com.rentetor.tnwzgame.service.SDKClass;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OpenInstallSDK extends SDKClass{
    private static String m_strBindData = "";
    private static String m_strChannelCode = "";
    private static AppActivity appthis;
    /**
     * Stores the channel code and bind data from the install callback. The 500 is passed straight
     * to the SDK call.
     */
    private void getInstallData(){
        com.d.a.a_2.a(new com.d.a.e.a_2() {
            @Override
            public void a(a_2 data) {
                String ChannelCode = data.a();
                String BindData = data.b();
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
     * True only when a running process has this pid and its name equals the package name.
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
    c_2 wakeUpAdapter = new c_2() {
        @Override
        public void a(a_2 data) {
            String ChannelCode = data.a();
            String BindData = data.b();
            m_strBindData =BindData;
            m_strChannelCode = ChannelCode;
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + data.toString());
        }
    };

    @Override
    public void onNewIntent(Intent intent)
    {
        com.d.a.a_2.a(intent, wakeUpAdapter);
    }

    @Override
    public void onDestroy() {
        // After destroy, onNewIntent passes a null adapter.
        wakeUpAdapter = null;
    }

    @Override
    public void init(Context context) {
        // context must be an AppActivity or the cast throws.
        appthis = (AppActivity)context;
        if (isMainProcess()) {
            com.d.a.a_2.a(appthis);
            com.d.a.a_2.a(appthis.getIntent(), wakeUpAdapter);

            // The install-data query is put off by 1000 ms after init.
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
