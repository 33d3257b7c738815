/*
 * Runs one ad task. It shows a banner and an interstitial, counts down before the user may leave,
 * and on leaving writes impression, click and download progress for the task under the user's node
 * in the Firebase Realtime Database. Two root listeners keep the balance, the invalid count, the
 * task targets and the user's completions current. Once every completion meets its target, the
 * task points are added to the balance once. Callbacks share state through fields and through the
 * hidden text views for the countdown, the ad-loaded flag and the countdown-started flag. onCreate
 * must read the extras before any ad or exit logic uses them.
 */
package com.mivanex.creditcard.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mivanex.creditcard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends AppCompatActivity {
    private TimerTask countdownTask;
    private AlertDialog.Builder blockedDialog;
    private SharedPreferences blockuser;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private long currentTime;
    private long openTime;
    // countdownText: countdown in seconds, adLoadedText: "1" once an ad has loaded,
    // countdownStartedText: "1" once the banner has started the countdown
    private TextView blockText;
    private TextView countdownText;
    private TextView adLoadedText;
    private TextView countdownStartedText;
    FirebaseAuth mAuth;
    private Timer _timer = new Timer();
    String myReferCode;
    /**
     * Guard so the completion toast and the balance update fire once per activity instance.
     */
    int showComplete = 1;
    Handler handler = new Handler();
    /**
     * Set to 1 when an ad is clicked while clicks remain, which makes an exit count as a click
     * only after the 40-second wait.
     */
    private int wasItClick = 0;
    int show = 1;
    Integer completedView, completedPres, completedDnld, remainingView, remainingPres, remainingDnld;
    int points, invalid;

    Integer T_imp, T_clk, T_dnld, C_imp, C_clk, C_dnld;
    int taskPoints;
    String bannerId;
    String InterstitialId;
    DatabaseReference mDatabase;
    ValueEventListener taskListener;
    Integer currentAppCount, newAppCount, taskNumber;
    /**
     * Guard so the task reward is added to the balance at most once per activity instance.
     */
    int isPointsUpdated = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        mAuth = FirebaseAuth.getInstance();

        AudienceNetworkAds.initialize(this);

        blockText = findViewById(R.id.textview1);
        countdownText = findViewById(R.id.textview2);
        adLoadedText = findViewById(R.id.textview3);
        countdownStartedText = findViewById(R.id.textview4);

        // A "0" here lets the interstitial start the countdown when the banner has not started it.
        countdownStartedText.setText("0");

        blockedDialog = new AlertDialog.Builder(this);
        blockuser = getSharedPreferences("blockuser", MODE_PRIVATE);

        // A stored "1" marks the user as blocked; the dialog cannot be cancelled and closing it
        // finishes the activity, so no ads are loaded.
        blockText.setText(blockuser.getString("block", ""));
        if (blockuser.getString("block", "").equals("1")) {
            blockedDialog.setMessage("you are blocked by admin contact admin: admin@support.example for further details ");
            blockedDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            blockedDialog.setCancelable(false);
            blockedDialog.create().show();
        } else {
            loadBanner();
            loadInterstitialAd();
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Database callbacks are delivered on the main thread after onCreate returns, so
        // myReferCode below is set before postListener reads it.
        mDatabase.addValueEventListener(postListener);
        // The user key is the last six characters of the auth uid, for example a uid ending in
        // "abc123" gives "abc123". A missing current user would throw here.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        if (!isNetworkAvailable()) {
            startActivity(new Intent(this, NoInternet.class));
            finish();
        }


        try {

            // Bundle.getInt returns 0 for a missing key. If there are no extras at all, the
            // exception is caught and these fields stay null.
            taskNumber = getIntent().getExtras().getInt("tasknumber");
            remainingView = getIntent().getExtras().getInt("remainView");
            remainingPres = getIntent().getExtras().getInt("remainClk");
            remainingDnld = getIntent().getExtras().getInt("remainDnld");
            completedView = getIntent().getExtras().getInt("viewcount");
            completedPres = getIntent().getExtras().getInt("presscount");
            completedDnld = getIntent().getExtras().getInt("downloadcount");

            completedimpressions();


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Listens on the whole database root and re-reads the global targets for this task and the
        // user's completed counts on every change. A missing node makes toString throw, and the
        // catch skips the completion check for that snapshot.
        taskListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {

//TASK POINTS

                    taskPoints = Integer.valueOf(snapshot.child("values").child("taskpoints").getValue().toString());

//GLOBAL TASK IMPRESSIONS++++++++++++

                    T_imp = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("impression").getValue().toString());
                    T_clk = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("click").getValue().toString());
                    T_dnld = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("download").getValue().toString());
                    C_clk = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("click").getValue().toString());

                    C_dnld = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("download").getValue().toString());
                    C_imp = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("impression").getValue().toString());
                    checkIfTaskCompleted();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
    /**
     * When no views remain for this task, the countdown is hidden and zeroed so back navigation is
     * allowed at once. A toast then names the next step: clicks are prompted before installs.
     */
    public void completedimpressions(){
        if (remainingView == 0){
            countdownText.setText("0");
            countdownText.setVisibility(View.GONE);

            if (remainingPres >= 1) {
             Toast.makeText(this, "Click Ad", Toast.LENGTH_SHORT).show();

            } else if (remainingDnld >= 1){
             Toast.makeText(this, "Install App", Toast.LENGTH_SHORT).show();

            }

            // Stops the shared timer that drives the countdown.
            _timer.cancel();


        }


    }

    /**
     * Writes the impression count as a string, taken from the extras value plus one; for example,
     * viewcount 2 writes "3". It does not change completedView, so a second call in the same visit
     * writes the same value.
     */
    private void updateView() {
        DatabaseReference updateImpression = FirebaseDatabase.getInstance().getReference("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);

        HashMap<String, Object> map = new HashMap<>();
        map.put("impression", "" + (completedView + 1));
        updateImpression.updateChildren(map);

    }


    /**
     * Same pattern as updateView for the click count, based on the presscount extra.
     */
    private void updatePress() {
        DatabaseReference updateclick = FirebaseDatabase.getInstance().getReference("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("click", "" + (completedPres + 1));
        updateclick.updateChildren(map1);

    }

    /**
     * The invalid count comes from postListener; for example, 4 is written back as "5".
     */
    private void updateinvalid() {
        DatabaseReference updateInvalid = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode);
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("invalidtask", String.valueOf(invalid + 1));
        updateInvalid.updateChildren(map2);
    }

    /**
     * Same pattern for the download count, based on the downloadcount extra.
     */
    private void updateDownload() {
        DatabaseReference updateDownload = FirebaseDatabase.getInstance().getReference("users").child(myReferCode)
                .child("completedtaskinfo").child("task" + taskNumber);
        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("download", "" + (completedDnld + 1));
        updateDownload.updateChildren(map3);

    }


    public void onClickBackItem(View _view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // While the ad-loaded flag still reads 0, nothing is recorded and the user goes straight
        // back to the task list. The list position is the task number minus one, for example task
        // 3 gives "2".
        if (Double.parseDouble(adLoadedText.getText().toString()) == 0) {
            Intent intent = new Intent(this, TaskView.class);
            intent.putExtra("position", String.valueOf((taskNumber-1)));
            startActivity(intent);
            finish();
        } else if (Double.parseDouble(countdownText.getText().toString()) < 0 || Double.parseDouble(countdownText.getText().toString()) == 0) {
            try {
                currentTime = System.currentTimeMillis();
                // A click counts only if at least 40000 ms passed since the click reset openTime.
                // For example, leaving 35 s after a click records nothing, and unlike the
                // interstitial path no invalid attempt is written.
                if (wasItClick == 1 && currentTime - openTime >= 40000) {
                    updateView();
                    updatePress();
                } else if (wasItClick != 1 && currentTime > openTime) {
                    if (remainingView > 0) {
                        updateView();
                    }
                }
                // currentAppCount is set only in onAdClicked when downloads remain. Otherwise
                // unboxing it throws, and the catch skips the download check while navigation
                // below still runs.
                newAppCount = getAppCount();
                // A download counts only when exactly one more non-system app is installed than at
                // click time; for example, 40 before and 41 now counts, but 42 does not.
                if (currentAppCount + 1 == newAppCount) {
                    Toast.makeText(this, "Download completed!!!", Toast.LENGTH_SHORT).show();
                    if (remainingDnld > 0) {
                        updateDownload();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, TaskView.class);
            intent.putExtra("position", String.valueOf((taskNumber-1)));
            show = 0;
            startActivity(intent);
            finish();

        } else
            Toast.makeText(this, "please wait".concat(countdownText.getText().toString()), Toast.LENGTH_SHORT).show();

    }

    private void checkIfTaskCompleted(){
        // Targets are compared against the live completions from the database, not the extras.
        // Boxed nulls from a failed read throw, and the listener's catch absorbs that.
        if(T_imp <= C_imp && T_clk <= C_clk && T_dnld <= C_dnld && showComplete == 1){
            showComplete = 0;
            Toast.makeText(this, "Task Completed!!!", Toast.LENGTH_SHORT).show();
            updatePointsForTask();

        }

    }

    private void updatePointsForTask(){
        if (isPointsUpdated == 1){
            DatabaseReference updatePoints = FirebaseDatabase.getInstance().getReference("users").child(myReferCode);
            HashMap<String, Object> map4 = new HashMap<>();
            // The balance is stored as a string sum of the last balance read by postListener and
            // the task points; for example, 100 and 25 give "125".
            map4.put("balance", String.valueOf(points + taskPoints));
            updatePoints.updateChildren(map4);
            isPointsUpdated = 0;

        }

    }


    /**
     * Counts installed apps without FLAG_SYSTEM. Comparing this count before and after a click is
     * how an install is detected.
     */
    public int getAppCount() {
        int count = 0;
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo appInfo : packages) {
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * The banner's load starts the countdown, and its click records the click and install
     * baseline. The interstitial listener mirrors this logic.
     */
    public void loadBanner() {
        adView = new AdView(AdActivity.this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout linear = findViewById(R.id.banner_container);
        linear.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoadedText.setText("1");
                try {
                    // Marks the countdown as started so the interstitial's onAdLoaded does not
                    // schedule a second task on the same timer.
                    countdownStartedText.setText("1");
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, so each tick is posted to the UI
                            // thread before touching views. Each tick subtracts one, for example
                            // "10" becomes "9", and the task cancels itself when the text reaches
                            // "0".
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdownText.setText(String.valueOf((long) (Double.parseDouble(countdownText.getText().toString()) - 1)));
                                    if (countdownText.getText().toString().equals("0")) {
                                        countdownTask.cancel();
                                        countdownText.setText("0");
                                        Toast.makeText(AdActivity.this, "GO BACK!!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    };
                    // First tick after one second, then every second.
                    _timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
                } catch (Exception e) {
                }
                if (!isNetworkAvailable()) {
                    Intent intent = new Intent(AdActivity.this, NoInternet.class);
                    startActivity(intent);
                    finish();
                }
                // The start time for the view-only rule: leaving later than this moment counts as
                // a view.
                openTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click ends the countdown immediately and zeroes it, so the user can leave
                // without waiting for it.
                countdownTask.cancel();
                countdownText.setText("0");
                if (remainingDnld > 0) {
                    // Baseline app count, later compared on exit to detect one new install.
                    currentAppCount = getAppCount();
                }
                if (remainingPres > 0) {
                    wasItClick = 1;
                    Toast.makeText(AdActivity.this, "Wait for 40 seconds!!!", Toast.LENGTH_SHORT).show();
                    // openTime is restarted at the click so the 40-second rule is measured from
                    // the click, and the delayed toast marks when that time has passed.
                    openTime = System.currentTimeMillis();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdActivity.this, "Go back now!!!", Toast.LENGTH_SHORT).show();
                        }
                    }, 40000);
                } else {
                    Toast.makeText(AdActivity.this, "Install App", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        adView.setAdListener(adListener);

        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Detaches both root listeners and stops the countdown timer, so database and timer
        // callbacks stop reaching the finished activity.
        mDatabase.removeEventListener(postListener);
        mDatabase.removeEventListener(taskListener);
        _timer.cancel();
        super.onDestroy();
    }

    /**
     * Keeps the user's balance and invalid count current. The user node is read as a map of
     * strings, since the writers here store strings. A missing node or field throws, and the catch
     * keeps the previous values, which start at 0.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            try {
                Log.e("Response", dataSnapshot.toString());
                HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.child("users").child(myReferCode).getValue();
                points = Integer.parseInt(map.get("balance"));
                invalid = Integer.parseInt(map.get("invalidtask"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a cancelled read the listener is detached, so the balance and invalid count stop
            // updating.
            mDatabase.removeEventListener(postListener);

        }
    };

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Uses the same rules as the back button when the interstitial is closed, but an early
            // exit is recorded as invalid. openTime stays 0 until the banner loads or an ad is
            // clicked, so without either the view branch is taken.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                try {
                    currentTime = System.currentTimeMillis();
                    if (wasItClick == 1 && currentTime - openTime >= 40000) {
                        updateView();
                        updatePress();
                    } else if (wasItClick != 1 && currentTime > openTime) {
                        if (remainingView > 0) {
                            updateView();
                        }
                    } else {
                        // Reached when the user clicked and came back within 40 s, or when the
                        // current time is not after openTime. For example, a dismissal 20 s after
                        // a click increments invalidtask.
                        updateinvalid();
                        Toast.makeText(AdActivity.this, "click failed wait for atleast 40 seconds", Toast.LENGTH_SHORT).show();
                    }
                    newAppCount = getAppCount();
                    if (currentAppCount + 1 == newAppCount) {
                        Toast.makeText(AdActivity.this, "Download completed!!!", Toast.LENGTH_SHORT).show();
                        if (remainingDnld > 0) {
                            updateDownload();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The interstitial is shown as soon as it loads, and it also sets the ad-loaded
                // flag so that exits can be recorded.
                interstitialAd.show();
                try {
                    adLoadedText.setText("1");
                    // Only start the countdown if the banner has not started it already
                    if (countdownStartedText.getText().toString().equals("0")) {
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countdownText.setText(String.valueOf((long) (Double.parseDouble(countdownText.getText().toString()) - 1)));
                                        if (countdownText.getText().toString().equals("0")) {
                                            countdownTask.cancel();
                                            countdownText.setText("0");
                                            Toast.makeText(AdActivity.this, "GO BACK!!!", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                });
                            }
                        };
                        _timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Same click handling as the banner: stop and zero the countdown, take the install
                // baseline, and start the 40-second click window.
                countdownTask.cancel();
                countdownText.setText("0");
                if (remainingDnld > 0) {
                    currentAppCount = getAppCount();
                }
                if (remainingPres > 0) {
                    wasItClick = 1;
                    Toast.makeText(AdActivity.this, "Wait for 40 seconds!!!", Toast.LENGTH_SHORT).show();
                    openTime = System.currentTimeMillis();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdActivity.this, "Go back now!!!", Toast.LENGTH_SHORT).show();
                        }
                    }, 40000);
                } else {
                    Toast.makeText(AdActivity.this, "Install App", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    /**
     * Reports a connection only when an active network exists and is connected. onCreate and the
     * banner's onAdLoaded use it to switch to the no-internet screen.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
