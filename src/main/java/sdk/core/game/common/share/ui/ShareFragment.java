package sdk.core.game.common.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.core.util.RealNameHandler;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;
import com.ss.union.sdk.videoshare.screenrecord.ScreenRecordService;

import a.c.b.b.tiktokshare.AiEditorManager;

/**
 * Screen-capture consent page of the transparent MobileActivity (flow 15). On consent the
 * projection goes to the recorder, through ScreenRecordService where Android needs a foreground
 * service for it; a refusal is posted to the recorder as -2010. The activity finishes either way.
 */
public class ShareFragment extends Fragment {
    private static final int REQUEST_SCREEN_CAPTURE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(getProjectionManager().createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The same condition under which ScreenRecordManager stops the service.
            if (Build.VERSION.SDK_INT >= 29 && activity.getApplicationInfo().targetSdkVersion >= 29) {
                Intent service = new Intent(activity, ScreenRecordService.class);
                service.putExtra("code", resultCode);
                service.putExtra("data", data);
                activity.startForegroundService(service);
            } else {
                AiEditorManager.getInstance().attachProjection(getProjectionManager().getMediaProjection(resultCode, data));
            }
        } else {
            RealNameHandler recorderHandler = AiEditorManager.getInstance().getRecorderHandler();
            if (recorderHandler != null) {
                ScreenRecordError error = new ScreenRecordError();
                error.setCode(ScreenRecordError.CODE_RECORD_DENIED);
                recorderHandler.obtainMessage(1001, error).sendToTarget();
            }
        }
        activity.finish();
    }

    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
