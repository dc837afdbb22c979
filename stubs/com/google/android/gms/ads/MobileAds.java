/*
 * Stand-in for the AdMob SDK, which the registry does not serve: there is no ad service here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
