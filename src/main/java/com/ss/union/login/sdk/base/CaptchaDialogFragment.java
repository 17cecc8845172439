/*
 * Dialog that shows an image captcha and passes the typed answer on; it checks and loads nothing
 * itself, leaving both to the Callback. The host keeps the dialog and calls update with each new
 * picture and error text. showCaptcha draws the latest fields only while views exist, so an update
 * that arrives before onCreateView or after onDestroyView is kept and drawn when the view is next
 * created.
 */
package com.ss.union.login.sdk.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import com.ss.union.core.util.ResourceHelper;

/**
 * The image captcha the server asks for: the picture (base64 image data) with the server's
 * error text. Confirming hands the typed characters to Callback.onVerify; tapping the picture
 * asks for a new one (Callback.onRefresh), which arrives through update.
 */
public class CaptchaDialogFragment extends DialogFragment {
    /**
     * Set only through newInstance; the dialog keeps no copy of it in its arguments.
     */
    private Callback callback;
    /**
     * Passed back unchanged with each onVerify.
     */
    private int scene;
    private String captcha;
    /**
     * Null until the first update, so the first showing has empty error text.
     */
    private String errorMessage;
    private ImageView captchaImage;
    private TextView errorText;

    public interface Callback {
        /** The typed characters and the captcha scene. */
        void onVerify(String captcha, int scene);

        void onRefresh();
    }

    public static CaptchaDialogFragment newInstance(String captcha, int scene, Callback callback) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        fragment.callback = callback;
        fragment.scene = scene;
        fragment.captcha = captcha;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_captcha_dialog"), container, false);
        captchaImage = view.findViewById(res.getIdentifier("id", "lg_captcha_iv"));
        errorText = view.findViewById(res.getIdentifier("id", "lg_captcha_error_tv"));
        final EditText input = view.findViewById(res.getIdentifier("id", "lg_captcha_et"));
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRefresh();
            }
        });
        view.findViewById(res.getIdentifier("id", "lg_captcha_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text exactly as typed, an empty string included; judging it is up to
                // the callback.
                callback.onVerify(input.getText().toString(), scene);
            }
        });
        showCaptcha();
        return view;
    }

    /** A new captcha picture, with the error text of the last attempt. */
    public void update(String captcha, String errorMessage) {
        this.captcha = captcha;
        this.errorMessage = errorMessage;
        showCaptcha();
    }

    private void showCaptcha() {
        if (captchaImage == null) {
            return;
        }
        errorText.setText(errorMessage);
        // An empty or null picture leaves the current image in place, so an update that carries
        // only an error text changes just the text.
        if (!TextUtils.isEmpty(captcha)) {
            byte[] image = Base64.decode(captcha, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and setting null
            // clears the picture.
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            captchaImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views cleared, showCaptcha returns early until a new view is created.
        captchaImage = null;
        errorText = null;
    }
}
