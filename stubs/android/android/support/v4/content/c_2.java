// Stand-in for the support library's ContextCompat (obfuscated name c_2): checkSelfPermission.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class c_2 {
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
