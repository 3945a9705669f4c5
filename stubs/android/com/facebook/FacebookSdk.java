// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here: not the real SDK, only
// the members the app calls. Nothing goes to the network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
