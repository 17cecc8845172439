package account.common.base.api.net.error.util;

import android.content.Context;

import com.ss.union.core.util.NetUtils;

/**
 * Turns a failure of a login request into the SDK's error code.
 */
public class ErrorCodeUtils {
    /**
     * -12 when the device is offline (known only with a context); any other failure, whatever the
     * exception (I/O, timeout, a reply that is not the expected JSON), is -18, a failed request.
     */
    public static int getErrorCode(Context context, Throwable t) {
        // Without a context the network state cannot be checked, so the failure counts as -18.
        if (context != null && !NetUtils.isNetworkAvailable(context)) {
            return -12;
        }
        // A caller cannot tell a timeout from a bad reply by this code.
        return -18;
    }
}
