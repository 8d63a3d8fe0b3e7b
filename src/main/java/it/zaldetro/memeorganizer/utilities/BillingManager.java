package it.zaldetro.memeorganizer.utilities;

/**
 * Holds the ad-free flag read from the "adfree" preference; ads are loaded only while it is
 * false.
 */
public class BillingManager {
    /**
     * Static, so there is one flag per process. It is false until set.
     */
    private static boolean visibleAds;

    public static void setVisibleAds(boolean visibleAds) {
        BillingManager.visibleAds = visibleAds;
    }

    public static boolean visibleAds() {
        return visibleAds;
    }
}
