// Stand-in for the Audience Network ad SDK, which no registry here serves: a plain placeholder, no network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty here, unlike the SDK, which initializes itself.
     */
    public static void initialize(Context context) {
    }
}
