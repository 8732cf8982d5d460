package com.brilanor.supercleaner.base.util;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.data.entity.CleanItem;

import java.io.File;
import java.io.IOException;

/**
 * Plays audio items through one shared MediaPlayer held by a lazily created singleton. play
 * converts the source file with the native convert into an mp3 in the external cache's "audio"
 * folder. Before each new conversion, the oldest mp3 files are deleted until the folder's mp3
 * total is under 10 MB. If conversion fails, the original file is played instead. Only one
 * PlaybackListener is active at a time: starting a new track, stop(true) or release gives the
 * previous listener onComplete.
 */
public class AudioUtil {

    /**
     * Created on first play and set back to null by stop and release, so the next play builds a
     * new one.
     */
    private MediaPlayer player;
    /**
     * The listener of the current playback, replaced on every successful playFile.
     */
    private PlaybackListener listener;

    public static AudioUtil getInstance() {
        // INSTANCE is created once, when InstanceHolder is first loaded by this call.
        return InstanceHolder.INSTANCE;
    }

    // Deletes the oldest cached mp3 files until the cache is below 10 MB.
    private void trimCache(File cacheDir) {
        // listFiles gives null when the folder is missing or unreadable, which ends the trimming.
        File[] caches = cacheDir.listFiles();
        if (caches != null && caches.length > 0) {
            long size = 0;
            long lastModified = Long.MAX_VALUE;
            int index = 0;
            for (int i = 0; i < caches.length; i++) {
                File cache = caches[i];
                // Subfolders and non-mp3 files count neither toward the size nor as candidates for
                // deletion.
                if (!cache.isDirectory() && cache.getName().endsWith(".mp3")) {
                    size += cache.length();
                    if (cache.lastModified() < lastModified) {
                        lastModified = cache.lastModified();
                        index = i;
                    }
                }
            }
            // Example: three 4 MB mp3 files total 12 MB, which is at least 10 MB, so the oldest is
            // deleted and the recursive call rescans, finds 8 MB and stops.
            if (size >= 10 * 1024 * 1024) {
                caches[index].delete();
                trimCache(cacheDir);
            }
        }
    }

    private void playFile(File audio, @NonNull PlaybackListener listener) {
        // A missing file returns without calling the listener at all.
        if (audio.exists() && audio.isFile()) {
            if (player == null) {
                player = new MediaPlayer();
            } else if (player.isPlaying()) {
                player.stop();
                if (this.listener != null) {
                    // The superseded listener is told playback ended before the new one replaces
                    // it.
                    this.listener.onComplete();
                }
            }
            this.listener = listener;
            // reset returns the player to its idle state so that setDataSource may be called
            // again.
            player.reset();
            try {
                player.setDataSource(audio.getAbsolutePath());
                // onStart comes after setDataSource, so a failure there calls onComplete without
                // onStart.
                this.listener.onStart();
                player.prepare();
                // The lambda reads this.listener when playback completes, so it notifies whichever
                // listener is current at that moment.
                player.setOnCompletionListener(mp -> this.listener.onComplete());
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                this.listener.onComplete();
            }
        }
    }

    private static class InstanceHolder {

        private static final AudioUtil INSTANCE = new AudioUtil();
    }

    static {
        // Loaded when the class initializes, before convert can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * play treats 0 as success and any other value as a failed conversion.
     */
    public static native int convert(String src, String dest);

    public void play(CleanItem audio, @NonNull PlaybackListener listener) {
        File cacheDir = new File(App.getContext().getExternalCacheDir(), "audio");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int dotIdx = audio.name.lastIndexOf(".");
        // For example "voice.amr" gives "voice_<hash>.mp3" and "note" gives "note_<hash>.mp3". The
        // hash of the source path keeps same-named files from different folders apart.
        String suffix = "_" + Integer.toHexString(audio.path.hashCode()) + ".mp3";
        // The cache name depends only on the name and path, so replaying the same item reuses the
        // converted file.
        String out = dotIdx == -1 ? audio.name + suffix : audio.name.substring(0, dotIdx) + suffix;
        File dest = new File(cacheDir, out);
        if (!dest.exists()) {
            // Trimming runs before the new file is written, so the folder can end up above 10 MB
            // by the size of that file.
            trimCache(cacheDir);
            int status = convert(audio.path, dest.getAbsolutePath());
            // Falls back to the original file when the conversion fails.
            if (status != 0) {
                dest = new File(audio.path);
            }
        }
        playFile(dest, listener);
    }

    /**
     * With notify false, the listener is dropped without a callback.
     */
    public void stop(boolean notify) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (listener != null && notify) {
            listener.onComplete();
        }
        listener = null;
    }

    /**
     * Same effect as stop(true): the player is freed and any listener gets onComplete.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }
    }

    public interface PlaybackListener {

        void onStart();

        void onComplete();
    }
}
