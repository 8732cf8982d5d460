package com.brilanor.supercleaner.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brilanor.supercleaner.base.util.ActivityHelper;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.calbevex.simpletools.memoryoptimize.R;

/**
 * Base of the cleaner's screens: each is kept on ActivityHelper's stack while it lives, builds
 * its content in initContent, and by default exits the app on a second back press within 2000 ms.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Starts at 0, so the first press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before initContent, so the screen is on the stack while its content is built.
        ActivityHelper.push(this);
        initContent(savedInstanceState);
    }

    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Asked on every back press; false gives the plain back.
     */
    protected boolean isDoubleBackToExit() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!isDoubleBackToExit()) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        // A press more than 2000 ms after the last one starts a new pair instead of exiting.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtil.show(R.string.out_toast);
        } else {
            ActivityHelper.finishAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in onCreate.
        ActivityHelper.finish(this);
    }
}
