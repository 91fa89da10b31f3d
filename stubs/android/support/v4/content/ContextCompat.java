// Stand-in for the Android support library's ContextCompat (support-compat is not served):
// only the permission check the SDK calls, handed on to the Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
