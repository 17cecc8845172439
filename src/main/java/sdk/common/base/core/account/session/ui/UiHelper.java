package sdk.common.base.core.account.session.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ss.union.core.util.ResourceHelper;

/**
 * Dialogs and messages shared by the account pages.
 */
public class UiHelper {

    /** A spinner dialog in the light or dark theme; the caller sets its content. */
    public static ProgressDialog createProgressDialog(Context context, boolean dark) {
        return new ProgressDialog(context, dark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /**
     * The message for an SDK error code: -12 no network, -18 failed request, -24 expired
     * session; any other code gets the general message.
     */
    public static int getErrorStringRes(int errorCode) {
        String name;
        switch (errorCode) {
            case -12:
                name = "lg_error_no_network";
                break;
            case -18:
                name = "lg_error_request_failed";
                break;
            case -24:
                name = "lg_error_session_expired";
                break;
            default:
                name = "lg_error_unknown";
                break;
        }
        return ResourceHelper.getInstance().getIdentifier("string", name);
    }
}
