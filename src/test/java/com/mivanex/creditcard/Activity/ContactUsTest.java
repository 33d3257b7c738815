/*
 * Robolectric tests for ContactUs. One opens the screen and idles so the posted ad loads run, then
 * expects an AdView banner and a showing interstitial dialog. The other presses the back view and
 * expects Home to be started and ContactUs to finish.
 */
package com.mivanex.creditcard.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.mivanex.creditcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    @Test
    public void opensWithBannerAndInterstitial() {
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The banner and interstitial report their loads through posts to the main looper, so the
        // dialog only appears after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout banners = activity.findViewById(R.id.banner_container);
        assertTrue(banners.getChildAt(0) instanceof AdView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOpensHome() {
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();

        activity.findViewById(R.id.back).performClick();

        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
