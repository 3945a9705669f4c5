package tn.odc.artisanArt.utils;

import android.util.Log;

/**
 * Usage events of the app. No analytics service is bundled: events go to the log.
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics";

    public static void logItemViewed(String id, String name, String type) {
        Log.i(TAG, "item_viewed type=" + type + " id=" + id + " name=" + name);
    }

    public static void logAddToWishlist(String id, String name, String type) {
        Log.i(TAG, "add_to_wishlist type=" + type + " id=" + id + " name=" + name);
    }
}
