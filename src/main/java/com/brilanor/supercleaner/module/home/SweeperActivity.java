/*
 * Plays a looping cleaning animation while counting up the number of bytes being cleaned. After
 * six seconds it logs a result event and replaces itself with ShareActivity. One Handler holds
 * that delayed jump, and onDestroy clears it so leaving early does not open the share screen. A
 * back press logs how long the user watched, together with a new-user flag.
 */
package com.brilanor.supercleaner.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.ProgressHelper;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.share.ShareActivity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.HashMap;
import java.util.Map;

public class SweeperActivity extends BaseActivity {
    @BindView(R.id.lottie_clean_anim)
    LottieAnimationView mAnimationView;

    @BindView(R.id.tv_cleaning_anim_size)
    TextView mTvNumberSize;

    private Handler handler;
    private CleanDataManager cleanData;
    /**
     * Wall-clock start time in milliseconds, used only to measure how long the screen showed
     * before back was pressed.
     */
    private long startTime;
    /**
     * 0 when the stored start_count is exactly 1, otherwise 1; sent with the back-press event.
     */
    private int newFlag;

    private void finishToShare() {
        Map<String, Object> countMap = new HashMap<>();
        countMap.put("value", 1);
        Analytics.onEvent("sc_clean_result_show", countMap);
        startActivity(new Intent(this, ShareActivity.class));
        // Finishing here means going back from the share screen does not return to the animation.
        finish();
    }

    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_sweeper);
        // Must follow setContentView so the bound views exist when their fields are filled.
        ButterKnife.bind(this);
        // The animation JSON and its images folder are read from the app's assets.
        mAnimationView.setAnimation("data.json");
        mAnimationView.setImageAssetsFolder("images");
        mAnimationView.playAnimation();
        mAnimationView.loop(true);

        handler = new Handler();
        cleanData = CleanDataManager.getInstance();
        startTime = System.currentTimeMillis();
        newFlag = PrefUtil.getInt("start_count") == 1 ? 0 : 1;
        // The size shown is the sum of the file and process bytes held by the shared CleanDataManager.
        ProgressHelper.animateSize(mTvNumberSize,cleanData.specialCleanSize+cleanData.categoryCleanSize);
        // Opens the share screen 6000 ms after the screen starts, unless onDestroy removes the
        // callback first.
        handler.postDelayed(()-> finishToShare(),6000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭回调
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Map<String,Object> countMap=new HashMap<>();
            // Elapsed time is sent as a string, for example "2500" for a back press 2.5 s after
            // start.
            countMap.put("time1",String.valueOf((System.currentTimeMillis()-startTime)));
            countMap.put("new",newFlag);
            Analytics.onEvent("sc_clean_time1_out",countMap);
        }
        // The key still goes to the superclass, so back behaves as usual and the resulting destroy
        // cancels the pending jump.
        return super.onKeyDown(keyCode, event);
    }
}
