package com.ss.union.overlay;

/**
 * The outcome of an overlay-permission request made through OverlayPermissionActivity.
 */
interface OverlayHelper {
    /**
     * May arrive long after the request, so implementations recheck their state first, as
     * OverlayManager.show does.
     */
    void onPermissionGranted();

    void onPermissionDenied();
}
