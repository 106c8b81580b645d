// Stand-in for the ad service's start-up: there is no ad service here, so it reports ready at once.
package common.ads.sdk.manager;

import android.content.Context;

public class AdHelper {

    public static void initialize(Context context, AdCloseCallback callback) {
        callback.onComplete(context);
    }

    public interface AdCloseCallback {
        void onComplete(Context context);
    }
}
