// Stand-in for the ad service's manager: shows no ad; an interstitial request reports closed at once so the flow goes on.
package common.ads.sdk.manager;

import android.view.ViewGroup;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private boolean initialized;

    public static AdManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void loadAds() {
        initialized = true;
    }

    public void showBanner(ViewGroup bannerLayout) {
    }

    public void showInterstitial(AdListener listener) {
        listener.onAdClosed();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public interface AdListener {
        void onAdClosed();
    }
}
