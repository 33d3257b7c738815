/*
 * Robolectric tests that drive AdActivity through its intent extras and check the toasts, views
 * and database values it leaves behind. Each test starts the screen, idles the main looper to
 * deliver the posted ad loads and database snapshots, then clicks the banner, dismisses the
 * interstitial or presses back. It then reads string values under users/<last six uid
 * characters>/completedtaskinfo/task<n>. The database shown here is one static tree for the
 * process, so each test uses its own task number to keep its paths apart. Private fields are
 * reached by reflection to stop countdown timers and to shift the recorded open time.
 */
package com.mivanex.creditcard.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mivanex.creditcard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * In this program getCurrentUser is never null; its uid is 28 characters, so the substring
     * below starts at index 22 and keeps the last six.
     */
    private final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private final String user = "users/" + uid.substring(uid.length() - 6);
    /**
     * Every screen made through start() is kept here so that stopCountdowns can cancel its timer.
     */
    private final List<AdActivity> started = new ArrayList<>();

    /** Starts the screen as TaskView does; each test takes its own task number. */
    private static Intent intent(int task, int remainView, int remainClk, int remainDnld, int views, int presses, int downloads) {
        // The values "viewcount", "presscount" and "downloadcount" are the counts already stored,
        // and the tests expect the screen to write each one plus one.
        return new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("tasknumber", task).putExtra("remainView", remainView).putExtra("remainClk", remainClk)
                .putExtra("remainDnld", remainDnld).putExtra("viewcount", views).putExtra("presscount", presses)
                .putExtra("downloadcount", downloads);
    }

    private AdActivity start(int task, int remainView, int remainClk, int remainDnld, int views, int presses, int downloads) {
        // setup() runs create, start, postCreate, resume and visible, but posted work still waits
        // for idle().
        AdActivity activity = Robolectric.buildActivity(AdActivity.class,
                intent(task, remainView, remainClk, remainDnld, views, presses, downloads)).setup().get();
        started.add(activity);
        return activity;
    }

    @After
    public void stopCountdowns() throws Exception {
        // _timer is a java.util.Timer with its own thread, so cancelling it keeps a countdown from
        // running on into later tests.
        for (AdActivity activity : started) ((Timer) field("_timer").get(activity)).cancel();
    }

    /**
     * This throws NoSuchFieldException if the private field is renamed, which fails the calling
     * test.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = AdActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Moves the time the screen recorded (ad loaded or clicked) back by that many seconds. */
    private static void moveOpenTimeBack(AdActivity activity, int seconds) throws Exception {
        // openTime is in milliseconds, and the 1000L keeps the product a long. For example, 40
        // moves it 40000 ms earlier, so an elapsed-time check passes without a real wait.
        field("openTime").setLong(activity, field("openTime").getLong(activity) - seconds * 1000L);
    }

    private static void idle() {
        // Runs everything queued on the main looper, which is where ad loads and database
        // snapshots are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View banner(AdActivity activity) {
        // A null result means nothing was added to banner_container.
        return ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0);
    }

    private static void write(String path, Map<String, Object> values) {
        // Merges only the given keys at the path, then idles so that listeners receive their
        // snapshots.
        FirebaseDatabase.getInstance().getReference(path).updateChildren(values);
        idle();
    }

    private static Object read(String path) {
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals.
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        // Adding the listener posts one snapshot of the current value, and idle delivers it.
        // Removing the listener afterwards keeps later writes from changing the result. A path
        // that is absent reads as null.
        reference.addValueEventListener(listener);
        idle();
        reference.removeEventListener(listener);
        return value[0];
    }

    private static void assertOpensTaskView(AdActivity activity, String position) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskView.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getStringExtra("position"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockedUserGetsADialogThatClosesTheScreen() {
        // commit() writes synchronously, so the block flag is stored before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("blockuser", Context.MODE_PRIVATE)
                .edit().putString("block", "1").commit();
        AdActivity activity = start(1, 1, 0, 0, 0, 0, 0);
        idle();

        assertEquals("1", text(activity, R.id.textview1));
        assertNull(banner(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewTaskCountsDownThenBackRecordsTheImpression() throws InterruptedException {
        AdActivity activity = start(2, 1, 0, 0, 4, 0, 0);
        idle();
        assertEquals("1", text(activity, R.id.textview3));
        assertEquals("10", text(activity, R.id.textview2));

        // The countdown runs on the real-time _timer, so the test sleeps in 100 ms steps. It idles
        // after each step so that posted UI updates land, and gives up after 15 s.
        long begin = System.currentTimeMillis();
        while (!text(activity, R.id.textview2).equals("0") && System.currentTimeMillis() - begin < 15000) {
            Thread.sleep(100);
            idle();
        }
        // An elapsed time of at least 9 s shows the count from "10" to "0" ran in about real
        // seconds.
        assertTrue(System.currentTimeMillis() - begin >= 9000);
        assertEquals("GO BACK!!!", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        idle();
        // The stored count of 4 becomes "5", written as a string.
        assertEquals("5", read(user + "/completedtaskinfo/task2/impression"));
        assertOpensTaskView(activity, "1");
    }

    @Test
    public void backDuringTheCountdownAsksToWait() {
        AdActivity activity = start(3, 1, 0, 0, 0, 0, 0);
        idle();

        activity.onBackPressed();

        assertEquals("please wait10", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backBeforeAnyAdLoadedWritesNothing() {
        // Back comes before any idle, so no posted ad load has run yet, and nothing is written
        // under task4.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent(4, 1, 0, 0, 0, 0, 0)).create().start().resume().get();
        activity.onBackPressed();
        idle();

        assertOpensTaskView(activity, "3");
        assertNull(read(user + "/completedtaskinfo/task4"));
    }

    @Test
    public void clickTaskRecordsImpressionAndClickAfterFortySeconds() throws Exception {
        AdActivity activity = start(5, 1, 1, 0, 3, 2, 0);
        idle();

        banner(activity).performClick();
        // Clicking the banner is expected to zero the countdown and start a 40 s wait.
        assertEquals("0", text(activity, R.id.textview2));
        assertEquals("Wait for 40 seconds!!!", ShadowToast.getTextOfLatestToast());
        // idleFor advances only the looper's clock to fire the delayed toast, so openTime is also
        // moved back 40 s below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("Go back now!!!", ShadowToast.getTextOfLatestToast());

        moveOpenTimeBack(activity, 40);
        activity.onBackPressed();
        idle();
        // With 3 impressions and 2 presses stored, one back records "4" and "3".
        assertEquals("4", read(user + "/completedtaskinfo/task5/impression"));
        assertEquals("3", read(user + "/completedtaskinfo/task5/click"));
    }

    @Test
    public void closingTheInterstitialRecordsTheImpression() throws Exception {
        AdActivity activity = start(6, 1, 0, 0, 7, 0, 0);
        idle();
        // Moving openTime back one second before dismissing is what lets this dismissal count: 7
        // stored impressions become "8".
        moveOpenTimeBack(activity, 1);

        ShadowDialog.getLatestDialog().dismiss();
        idle();

        assertEquals("8", read(user + "/completedtaskinfo/task6/impression"));
    }

    @Test
    public void closingTheInterstitialTooSoonAfterAClickCountsAnInvalidTask() {
        // The invalidtask count goes from "2" to "3" because the dismissal comes right after the
        // click, well inside 40 s.
        write(user, Map.of("balance", "0", "invalidtask", "2"));
        AdActivity activity = start(7, 1, 1, 0, 0, 0, 0);
        idle();

        banner(activity).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        assertEquals("3", read(user + "/invalidtask"));
        assertEquals("click failed wait for atleast 40 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(read(user + "/completedtaskinfo/task7"));
    }

    @Test
    public void installTaskRecordsADownloadWhenExactlyOneAppWasInstalled() {
        AdActivity activity = start(8, 1, 0, 1, 0, 0, 5);
        idle();
        banner(activity).performClick();
        assertEquals("Install App", ShadowToast.getTextOfLatestToast());
        // The install happens on the shadow package manager between the click and back. A change
        // of exactly one package counts, and 5 stored downloads become "6".
        install(activity, "com.example.one");

        activity.onBackPressed();
        idle();
        assertEquals("Download completed!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("6", read(user + "/completedtaskinfo/task8/download"));

        // Here two packages appear after the click, and the test expects no download to be written
        // for task9.
        AdActivity twoInstalled = start(9, 1, 0, 1, 0, 0, 5);
        idle();
        banner(twoInstalled).performClick();
        install(twoInstalled, "com.example.two");
        install(twoInstalled, "com.example.three");
        twoInstalled.onBackPressed();
        idle();
        assertNull(read(user + "/completedtaskinfo/task9/download"));
    }

    private static void install(AdActivity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // applicationInfo is filled in as well, so the package also appears wherever installed
        // applications are listed.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void completedTaskPaysItsPointsOnce() {
        // completedtaskinfo matches taskdetails for task10, so opening the screen pays taskpoints
        // once: 100 + 50 = "150".
        write("values", Map.of("taskpoints", "50"));
        write("task/taskdetails/task10", Map.of("impression", "2", "click", "1", "download", "0"));
        write(user, Map.of("balance", "100", "invalidtask", "0"));
        write(user + "/completedtaskinfo/task10", Map.of("impression", "2", "click", "1", "download", "0"));
        start(10, 0, 0, 0, 2, 1, 0);
        idle();

        assertTrue(ShadowToast.showedToast("Task Completed!!!"));
        assertEquals("150", read(user + "/balance"));
        // This later write to the user node notifies any listeners again; the balance staying at
        // "150" shows the points are not paid twice.
        write(user, Map.of("invalidtask", "1"));
        assertEquals("150", read(user + "/balance"));

        // A closed screen no longer listens: completing its task later pays nothing.
        write("task/taskdetails/task14", Map.of("impression", "1", "click", "0", "download", "0"));
        Robolectric.buildActivity(AdActivity.class, intent(14, 1, 0, 0, 0, 0, 0)).setup().pause().stop().destroy();
        write(user + "/completedtaskinfo/task14", Map.of("impression", "1", "click", "0", "download", "0"));
        assertEquals("150", read(user + "/balance"));
    }

    @Test
    public void viewsAlreadyDoneHideTheCountdownAndSayWhatIsLeft() {
        // When remainView is 0 the countdown is hidden and reads "0". The toast then names the
        // task left to do, and it is already shown by setup() without an idle.
        AdActivity clickLeft = start(11, 0, 1, 0, 0, 0, 0);
        assertEquals("0", text(clickLeft, R.id.textview2));
        assertEquals(View.GONE, clickLeft.findViewById(R.id.textview2).getVisibility());
        assertEquals("Click Ad", ShadowToast.getTextOfLatestToast());

        start(12, 0, 0, 1, 0, 0, 0);
        assertEquals("Install App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkOpensNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is taken as offline, so the screen should open NoInternet and
        // finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AdActivity activity = start(13, 1, 0, 0, 0, 0, 0);

        assertEquals(NoInternet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
