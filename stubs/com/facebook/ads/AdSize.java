// Stand-in for the Audience Network ad SDK, which no registry here serves: a plain placeholder, no network.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
