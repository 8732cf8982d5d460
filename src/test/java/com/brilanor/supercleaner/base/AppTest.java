package com.brilanor.supercleaner.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brilanor.supercleaner.module.CleanerDevice;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsContextAndLoadsRateThresholdFromPreferenceJson() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getContext());
        // preference.json is read on an io thread
        CleanerDevice.waitFor(() -> Constants.rateThreshold != 0, 10000);
        assertEquals(3, Constants.rateThreshold);
    }
}
