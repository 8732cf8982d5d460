package com.brilanor.supercleaner.module.detail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.calbevex.simpletools.memoryoptimize.R;

/** Scanned files and the rows and tabs of the cleaner's list screens. */
public class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scanned file: plain junk is checked, the user's own media (careful) is not. */
    public static CleanItem item(String path, int size, int category, boolean careful) throws Exception {
        CleanItem item = new CleanItem(CleanerDevice.file(path, size));
        item.packageName = "com.app";
        item.category = category;
        item.careful = careful;
        item.selected = !careful;
        return item;
    }

    /** The row's view once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the screen's tab that shows the given type. */
    public static ListFragment tab(FragmentActivity screen, int type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (((ListFragment) fragment).fragmentType == type) {
                return (ListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static RecyclerView list(FragmentActivity screen, int type) {
        return tab(screen, type).getView().findViewById(R.id.rv_list_fragment);
    }
}
