/*
 * Callback through which StartupTracker tells the launch screen that launch counting is done.
 */
package com.brilanor.supercleaner.module.launcher;

public interface LauncherContract {

    interface View2 {
        void onInitFinished();
    }

}
