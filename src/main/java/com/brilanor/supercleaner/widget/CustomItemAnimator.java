package com.brilanor.supercleaner.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The Home list's item animator: the default add, remove and move animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
