/*
 * Runs as a single test that opens ContactUs and then an AdActivity task. For each screen it
 * prints every visible TextView's text, the latest toast, and whether the latest dialog is
 * showing. Before printing, each screen gets about three real seconds, with the main looper idled
 * every second.
 */
package com.mivanex.creditcard.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: `mvn -q test -Dtest=Launch` opens both screens in Robolectric and prints what they show. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        show(Robolectric.buildActivity(ContactUs.class).setup().get());
        // This task has one view and one click left, with all stored counts at zero.
        Intent task = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("tasknumber", 1).putExtra("remainView", 1).putExtra("remainClk", 1)
                .putExtra("remainDnld", 0).putExtra("viewcount", 0).putExtra("presscount", 0)
                .putExtra("downloadcount", 0);
        show(Robolectric.buildActivity(AdActivity.class, task).setup().get());
    }

    private static void show(Activity activity) throws InterruptedException {
        // The real sleeps let the timer-driven countdown advance, and each idle applies the
        // updates it and the ad loads posted.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // getLatestDialog is process-wide, so this is the newest dialog from any screen opened so
        // far.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(activity.getClass().getSimpleName() + " shows:" + texts
                + "\n  latest toast: " + ShadowToast.getTextOfLatestToast()
                + "\n  dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its children, so for example a
        // countdown set to GONE is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // AdView extends TextView here, so banners print as [Ad].
        if (view instanceof TextView) texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
