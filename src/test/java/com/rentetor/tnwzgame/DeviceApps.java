/*
 * Stands in for the gallery, camera and crop apps in Robolectric tests. answerNext takes the next
 * intent the activity started for a result from its shadow. answer picks a reply by the intent's
 * action. For each of the three known actions it writes a solid-colour image made by photo to
 * where that app would put one, and the result goes back to the activity as RESULT_OK. Any other
 * intent is taken off the queue but gets no result, so the caller can still inspect it.
 */
package com.rentetor.tnwzgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The device's gallery, camera and crop apps: they answer the intents the app starts. */
final class DeviceApps {
    private DeviceApps() {
    }

    /** Answers the next intent started for a result, if one of these apps owns it; returns it, or null. */
    static Intent answerNext(Activity activity) throws Exception {
        // This call removes the entry from the shadow's queue, so each call sees the next started
        // intent, whether or not it gets answered.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        Intent result = answer(activity, next.intent);
        if (result != null) {
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, result);
        }
        return next.intent;
    }

    private static Intent answer(Activity activity, Intent intent) throws Exception {
        Intent result = new Intent();
        // String.valueOf turns a null action into "null", so an intent without an action falls to
        // default instead of making the switch throw.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_PICK:
                // A pick returns a 640x480 JPEG written to the app's cache directory, passed back
                // as a file Uri in the result's data.
                File picked = new File(activity.getCacheDir(), "gallery.jpg");
                try (OutputStream out = new FileOutputStream(picked)) {
                    photo(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                result.setData(Uri.fromFile(picked));
                break;
            case MediaStore.ACTION_IMAGE_CAPTURE:
                // A capture writes a 480x640 PNG straight to the EXTRA_OUTPUT Uri the caller
                // supplied, so the result intent carries no data.
                try (OutputStream out = activity.getContentResolver().openOutputStream(
                        (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    photo(480, 640).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "com.android.camera.action.CROP":
                Bitmap source;
                try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
                    source = BitmapFactory.decodeStream(in);
                }
                // The crop only scales to outputX by outputY. If either extra is missing it
                // defaults to 0, and createScaledBitmap rejects a zero size.
                Bitmap cropped = Bitmap.createScaledBitmap(source,
                        intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0), true);
                try (OutputStream out = activity.getContentResolver().openOutputStream(
                        (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                break;
            default:
                return null;
        }
        return result;
    }

    /**
     * With a single fill colour, the decoded image's size is the only thing a test can check, for
     * example 640 wide and 480 high for a pick.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }
}
