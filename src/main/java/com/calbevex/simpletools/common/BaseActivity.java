package com.calbevex.simpletools.common;

import android.app.Activity;

/**
 * Base of the tools' screens (entrance, settings, app list, whitelist).
 */
public class BaseActivity extends Activity {
}
