package com.brilanor.supercleaner.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void theCarefulTipShowsOnceForThisVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        PrefUtil.putInt("hasShowTip_version", 0);

        DialogUtil.showProfessionalWarning(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        DialogUtil.showProfessionalWarning(activity);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
