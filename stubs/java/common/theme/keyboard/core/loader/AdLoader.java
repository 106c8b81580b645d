// Stand-in for the ad preloader: there is no ad service here, so it loads nothing and has nothing to cancel.
package common.theme.keyboard.core.loader;

import android.content.Context;

public class AdLoader {

    public AdLoader(Context context, boolean preload) {
    }

    public void cancel() {
    }
}
