// Stand-in for the Audience Network ad SDK, which no registry here serves: a plain placeholder, no network.
// show() puts up a plain dialog: tapping its ad is a click, closing it (back or "Close") is the dismissal.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private AlertDialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    /**
     * This stub shows a dialog over the given context, not the SDK's full-screen ad activity.
     * Closing the dialog by any means reports onInterstitialDismissed.
     */
    public void show() {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0xa8, 0x3a, 0x1e));
        ad.setMinHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        ad.setOnClickListener(view -> listener.onAdClicked(this));
        dialog = new AlertDialog.Builder(context)
                .setView(ad)
                .setNegativeButton("Close", null)
                .setOnDismissListener(d -> listener.onInterstitialDismissed(this))
                .show();
        listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        listener = null;
    }
}
