/*
 * Launch screen that waits for runtime permissions, counts the launch, and then shows up to two
 * splash ads before it opens the home screen. When permissions are already held, initContent may
 * jump to the result screen and then calls initAppData; otherwise a dialog holds startup until the
 * user grants them. The StartupTracker created in initAppData calls back into onInitFinished,
 * which logs the network state and requests the first ad slot. If the first slot has no ad, the
 * second slot is tried, and if that is empty too, home opens directly. Ad dismissal and the
 * lifecycle share canGoHome, so home opens only while this screen is in the foreground.
 */
package com.brilanor.supercleaner.module.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.AdIds;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.base.util.PermissionUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.appma.appinfo.AppInfoManager;
import com.brilanor.supercleaner.module.home.HomeActivity;
import com.brilanor.supercleaner.module.share.ShareActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.HashMap;

/**
 * Implements View2 so that StartupTracker can call onInitFinished synchronously from inside
 * recordStartup.
 */
public class LauncherActivity extends BaseActivity implements LauncherContract.View2 {

    @BindView(R.id.bt_start)
    Button mButtonStart;
    @BindView(R.id.tv_start_agreement)
    TextView mTextViewPrivacy;
    @BindView(R.id.rl_start_anim_root)
    RelativeLayout mRelativeLayoutAnimRoot;
    @BindView(R.id.start_star_1)
    ImageView mImageViewStar1;
    @BindView(R.id.start_star_2)
    ImageView mImageViewStar2;
    @BindView(R.id.start_star_3)
    ImageView mImageViewStar3;

    /**
     * The countdown label and the container are handed to each SplashAD; the label becomes visible
     * only once an ad is presented.
     */
    private TextView skipView;
    private FrameLayout splashContainer;

    private Context context;

    /**
     * Each initAppData call creates a new tracker and counts one more launch in start_count.
     */
    private StartupTracker startupTracker;
    /**
     * Set only when the user leaves for the settings screen after a denial; onResume reads it once
     * and then clears it.
     */
    private boolean permissionRequested;
    /**
     * Stays false until the first onResume and after every onPause.
     */
    private boolean canGoHome;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        context = this;
        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);

        // While any required permission is missing, skipIfCleanedRecently, the launch count and
        // the ad request all wait until permissions are granted.
        if (PermissionUtil.supportsRuntimePermissions() && !PermissionUtil.hasAllPermissions(context)) {
            showPermissionDialog();
        } else {
            // May finish this activity; then onInitFinished starts nothing on top of the result
            // screen.
            skipIfCleanedRecently();
            initAppData();
        }

        // On API 23 and later this is requested on every start, whichever branch ran above, with
        // request code 0; its result also passes through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.GET_PACKAGE_SIZE}, 0);
        }
    }

    private void skipIfCleanedRecently() {
        long cleanTime = PrefUtil.getLong("clean_time");
        // Within two minutes of the last recorded clean, the user goes straight to the result
        // screen. A missing "clean_time" reads as 0, an old timestamp, so nothing is
        // skipped.
        if (System.currentTimeMillis() - cleanTime < 120_000) {
            // Example: a clean recorded 90000 ms ago gives 90000 < 120000, so the result screen
            // opens; after 150000 ms the launcher carries on normally.
            startActivity(new Intent(this, ShareActivity.class));
            finish();
        }
    }

    private void initAppData() {
        // recordStartup calls onInitFinished before it returns, so the ad request is made before
        // the memory report and the database refresh below.
        startupTracker = new StartupTracker(this);
        startupTracker.recordStartup();
        startupTracker.reportMemory();
        AppInfoManager.refreshDatabase(App.getContext());
    }

    private void showPermissionDialog() {
        // The dialog is not cancelable, and the key listener turns Back into finishing the
        // activity, so the grant button is the only way forward.
        new AlertDialog.Builder(this).setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_content)
                .setPositiveButton(R.string.grant, (di, w) -> {
                    requestAppPermissions();
                    di.dismiss();
                })
                .setCancelable(false)
                .setOnKeyListener((di, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                })
                .show();
    }

    private void requestAppPermissions() {
        // Uses request code 1, and the outcome goes to the listener below; the system result
        // arrives through onRequestPermissionsResult.
        PermissionUtil.requestPermissions(this, 1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted() {
                        // A grant runs the same startup as the no-dialog path, except for
                        // skipIfCleanedRecently.
                        initAppData();
                    }

                    @Override
                    public void onDenied() {
                        PermissionUtil.showGoSettingDialog(context);
                        PermissionUtil.setOnCancelListener(di -> finish());
                        // Permissions are checked again in onResume after returning from the settings screen
                        PermissionUtil.setOnGoSettingListener(() -> permissionRequested = true);
                    }
                });
    }

    private void showSplashAd() {
        // Listener for the first ad slot; its analytics events carry id 1, and the fallback slot's
        // events carry id 2.
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                goHomeIfReady();
            }

            @Override
            public void onNoAD(AdError adError) {
                // When the first slot has no ad, the code tries the second slot instead of going
                // home.
                showFallbackSplash();
            }

            @Override
            public void onADPresent() {
                skipView.setVisibility(View.VISIBLE);
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("id", "1");
                Analytics.onEvent("push_okkaiping", eventValues);
                Analytics.onEvent("show_okkaiping", eventValues);
            }

            @Override
            public void onADClicked() {
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("id", "1");
                Analytics.onEvent("click_okkaiping", eventValues);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // Rounds to the nearest whole second: 2400 ms shows 2 and 2600 ms shows 3.
                skipView.setText(String.format(getString(R.string.click_to_skip), Math.round(millisUntilFinished / 1000f)));
            }
        };
        // The SplashAD instance is not kept, and the listener handles everything that follows;
        // both slots pass 3000 as the last argument.
        new SplashAD(this, splashContainer, skipView, AdIds.appId, AdIds.firstPosId, listener, 3000);
    }

    // Opens the home screen only while the activity is in the foreground; otherwise onResume does it later
    private void goHomeIfReady() {
        // canGoHome works as a handshake between onResume and ad dismissal. Whichever of the two
        // comes second performs the navigation. onPause clears the flag, so a dismissal in the
        // background only arms it.
        if (canGoHome) {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        } else {
            canGoHome = true;
        }
    }

    private void showFallbackSplash() {
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                goHomeIfReady();
            }

            @Override
            public void onNoAD(AdError adError) {
                // When both slots are empty, home opens at once, without the foreground check that
                // dismissal uses.
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }

            @Override
            public void onADPresent() {
                skipView.setVisibility(View.VISIBLE);
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("id", "2");
                Analytics.onEvent("push_okkaiping", eventValues);
                Analytics.onEvent("show_okkaiping", eventValues);
            }

            @Override
            public void onADClicked() {
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("id", "2");
                Analytics.onEvent("click_okkaiping", eventValues);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                skipView.setText(String.format(getString(R.string.click_to_skip), Math.round(millisUntilFinished / 1000f)));
            }
        };
        new SplashAD(this, splashContainer, skipView, AdIds.appId, AdIds.secondPosId, listener, 3000);
    }

    @Override
    protected boolean isDoubleBackToExit() {
        return false;
    }

    @Override
    public void onInitFinished() {
        CleanUtil.initCleanRecord();
        CleanUtil.initCleanStatus();

        String netState = "start_no_net";
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Any active network logs start_net first; a type other than Wi-Fi or mobile then
                // keeps start_no_net as the second event.
                String param = "start_no_net";
                Analytics.onEvent("start_net");
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        param = "start_wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        param = "start_shuju";
                        break;
                }
                netState = param;
            }
        }
        Analytics.onEvent(netState);

        if (!isFinishing()) showSplashAd();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The stage is set before super.onCreate, because the base class calls
        // initContent from there.
        AppProcessState.getInstance().setStage(1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the listeners set in onDenied capture this activity.
        PermissionUtil.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        canGoHome = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Every request code, including 0 from the package-size request, goes to PermissionUtil
        // first and then to the superclass.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user returns from settings, startup continues if all permissions are present;
        // if any is still missing, the launcher closes.
        if (permissionRequested) {
            if (PermissionUtil.hasAllPermissions(context)) {
                initAppData();
            } else {
                finish();
            }
            permissionRequested = false;
        }

        // Trace: onPause clears the flag, then a dismissal in the background sets it to true, and
        // this onResume sees true and goHomeIfReady navigates.
        if (canGoHome) {
            goHomeIfReady();
        }

        // Set after the check so that a dismissal arriving later, while the screen is resumed,
        // navigates at once.
        canGoHome = true;
    }

}
