package com.brilanor.supercleaner.base.util;

/**
 * Whether this process started through the launcher. A process that the system brings back
 * straight into an inner screen never did, so the scan data those screens read is not there.
 */
public class AppProcessState {

    /**
     * Built eagerly, so every caller shares one state for the whole process.
     */
    private static final AppProcessState INSTANCE = new AppProcessState();

    /**
     * -1 until LauncherActivity sets 1.
     */
    private int stage = -1;

    public static AppProcessState getInstance() {
        return INSTANCE;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * True for any stage but exactly 1, so a freshly started process reads as in background until
     * the launcher sets it.
     */
    public boolean isInBackground() {
        return stage != 1;
    }
}
