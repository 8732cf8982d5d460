/*
 * A LinearLayoutManager that adds nothing of its own, so it lays rows out vertically and
 * unreversed, as the default does.
 */
package com.brilanor.supercleaner.module.appma;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app list's vertical layout manager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
