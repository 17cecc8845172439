// Stand-in for the ad SDK's callback after the exit install dialog.
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
