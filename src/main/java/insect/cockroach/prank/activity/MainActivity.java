/*
 * Runs the main screen: a start button toggles MainService, and other buttons open
 * SettingActivity, the store listing and PermisionUtils' permission request. Whether the service
 * runs is kept in the static ServiceFlag, which this activity, MainService's handler and its spawn
 * code all read. onCreate first resyncs that flag from the system's running-service list, and
 * onResume turns it into the start button's label. A banner ad loads with the views, an AdUtil ad
 * shows on every launch but the first, and the back key sends the task to the background instead
 * of closing the screen.
 */
package insect.cockroach.prank.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import insect.cockroach.prank.R;
import insect.cockroach.prank.service.MainService;
import insect.cockroach.prank.util.AdUtil;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.PermisionUtils;
import insect.cockroach.prank.util.SPUtils;
import insect.cockroach.prank.util.ServiceFlag;

import java.util.List;

public class MainActivity extends Activity {
    private Button startButton;
    private Button settingButton;
    private Button praiseButton;
    private Button permissionButton;

    AdView adView;

    private void initViews(){
        startButton = findViewById(R.id.start_btn);
        settingButton = findViewById(R.id.setting_btn);
        adView = findViewById(R.id.adView);
        praiseButton = findViewById(R.id.praise_btn);
        permissionButton = findViewById(R.id.permisson_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts only when the permission check passes and no run is flagged. Every other
                // tap takes the stop branch, including one that fails the check while stopped, and
                // stopService on a service that isn't running simply returns false.
                if (PermisionUtils.checkPermission(MainActivity.this) && !ServiceFlag.isRunning()){
                    Intent intent = new Intent(MainActivity.this,MainService.class);
                    // MainService reads these as the insect's width and height. It uses them to
                    // place spawn points just off screen and passes them to each MoveThread.
                    intent.putExtra("width",400);
                    intent.putExtra("height",400);
                    startService(intent);
                    // Set here rather than waiting on the service, so the label refresh below
                    // already shows the new state; MainService's onStartCommand sets it again.
                    ServiceFlag.setRunning(true);
                }else {
                    stopService(new Intent(MainActivity.this,MainService.class));
                    ServiceFlag.setRunning(false);
                }

                updateStartButtonText();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,SettingActivity.class));
            }
        });

        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermisionUtils.requestPermission(MainActivity.this);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Compares exact class names against at most 30 entries from getRunningServices, so callers
     * must pass the fully qualified name, as onCreate does; an empty list gives false. On Android
     * 8.0 and later that call lists only the caller's own services, which covers this check.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    private void showAdAfterFirstLaunch(){
        // The stored value defaults to true, so the first launch only writes false and shows
        // nothing; every later launch calls show.
        if (!SPUtils.getBoolean(this,"insect_phone",AppConstant.firstLoginKey,true)){
           AdUtil.getInstance().show();
        }else {
            SPUtils.putBoolean(this,"insect_phone", AppConstant.firstLoginKey,false);
        }
    }

    private void updateStartButtonText(){
        if (!ServiceFlag.isRunning()){
            startButton.setText(this.getResources().getString(R.string.start_service));
        }else {
            startButton.setText(this.getResources().getString(R.string.close_services));
        }
    }

    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=insect.cockroach.prank"));
        // resolveActivity returns null when no installed app handles the URL. Starting the intent
        // anyway would throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this,R.string.no_app_store_msg, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Resyncs the flag from the system before anything reads it, since the service can outlive
        // this activity. The label itself is set in onResume, which always follows onCreate.
        ServiceFlag.setRunning(isServiceRunning(this,"insect.cockroach.prank.service.MainService"));
        initViews();
        AdUtil.getInstance().loadAd(this);
        showAdAfterFirstLaunch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With false, the task moves back only if this activity is its root; returning true
            // consumes the key so the activity is not finished.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label each time the screen returns, for example after the settings screen
        // or after the onCreate resync.
        updateStartButtonText();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
