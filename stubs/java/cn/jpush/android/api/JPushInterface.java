// A stand-in for the push SDK's interface: there is no push server here. setAlias has nothing to
// register with, so it reports success (0) to the callback, posted to the main looper like a
// real result; the constants are the SDK's documented action and extra names of the broadcast
// that carries a custom message.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always 0 here; the SDK can report error codes.
                callback.gotResult(0, alias, null);
            }
        });
    }
}
