package com.brilanor.supercleaner.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        boolean doubleBack = true;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void initContent(Bundle savedInstanceState) {
            setContentView(new View(this));
        }

        @Override
        protected boolean isDoubleBackToExit() {
            return doubleBack;
        }
    }

    @Test
    public void aSecondBackPressFinishesEveryScreen() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();

        second.onBackPressed();
        assertFalse(second.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.out_toast),
                ShadowToast.getTextOfLatestToast());

        second.onBackPressed();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aScreenWithoutDoubleBackGoesBackAtOnce() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        second.doubleBack = false;

        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }
}
