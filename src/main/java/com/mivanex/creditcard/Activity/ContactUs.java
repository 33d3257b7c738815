/*
 * Shows the contact screen with a banner and an interstitial that appears as soon as it loads.
 * Back navigation opens Home and finishes this screen, and onDestroy releases both ad objects.
 */
package com.mivanex.creditcard.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mivanex.creditcard.R;

public class ContactUs extends AppCompatActivity {

    /**
     * Log tag used by the interstitial callbacks.
     */
    private final String TAG = ContactUs.class.getSimpleName();

    private AdView adView;
    private TextView email;
    private String bannerId;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // The ad SDK is initialized before either ad object is created below.
        AudienceNetworkAds.initialize(this);

        loadBanner();
        loadInterstitialAd();
    }
    /**
     * Adds a 50-pixel-high banner into banner_container. All of its callbacks are empty, so the
     * banner's state affects nothing else on this screen.
     */
    public void loadBanner() {
        adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // add the ad view to your activity layout
        LinearLayout linear = findViewById(R.id.banner_container);
        linear.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void  onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        adView.setAdListener(adListener);
        adView.loadAd();
    }

    /**
     * The interstitial shows itself from onAdLoaded. On error it only logs the message, with no
     * retry, so the screen simply stays without an interstitial.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }

    public void onClickBackItemContact(View _view){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; Home is then started explicitly, so
        // leaving Contact Us always lands on Home rather than on whatever screen opened it.
        super.onBackPressed();
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed before super.onDestroy to release their resources; the
        // null checks cover ads that were never created.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
