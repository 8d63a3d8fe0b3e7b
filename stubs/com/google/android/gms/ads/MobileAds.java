package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, which is not served here: initializing does nothing, and no
 * network is used.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
