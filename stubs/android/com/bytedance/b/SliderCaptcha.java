// Stand-in for the slider captcha SDK's entry: shows the "slide to verify" dialog.
package com.bytedance.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.SeekBar;

import java.util.UUID;

/**
 * The user drags the slider to the end to pass (the callback gets a fresh verification token and,
 * as the stand-in knows no phone number, a null mobile); closing the dialog fails with
 * ERROR_CLOSED.
 */
public class SliderCaptcha {
    public static final int ERROR_CLOSED = -1;

    /**
     * @param scene the verification scene (2 = sending an SMS code)
     */
    public void a(Activity activity, final int scene, final d_2 callback) {
        SeekBar slider = new SeekBar(activity);
        slider.setMax(100);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Slide to verify")
                .setView(slider)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.a(ERROR_CLOSED);
                    }
                })
                .show();
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == seekBar.getMax() && dialog.isShowing()) {
                    dialog.dismiss();
                    callback.a(0, UUID.randomUUID().toString(), null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
