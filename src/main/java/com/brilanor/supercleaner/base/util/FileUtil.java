package com.brilanor.supercleaner.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.brilanor.supercleaner.data.entity.CleanItem;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * The MIME type by the file's extension; the any-type wildcard when there is none or it is
     * unknown, so the result is never null.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased in Locale.ROOT so the lookup does
        // not vary with the device language: "a.tar.GZ" asks for "gz".
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static void openFile(String path, Context context) {
        File file = new File(path);
        view(context, Uri.fromFile(file), getMimeType(file));
    }

    public static void openApk(Context context, String path) {
        view(context, Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    }

    /**
     * A missing handler for the type is swallowed, as in AppUpdateUtil.
     */
    private static void view(Context context, Uri uri, String type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // NEW_TASK lets a non-activity context, such as the application, start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log("no viewer for " + uri);
        }
    }

    /**
     * Plays the audio item, or stops it when it is the one playing; the row (a data position) is
     * redrawn when playback starts and ends, so it blinks while playing.
     */
    public static void playAudio(BaseQuickAdapter adapter, CleanItem item, int position) {
        // A tap on the item that is playing only stops it and starts nothing new.
        if (item.playing) {
            AudioUtil.getInstance().stop(true);
            return;
        }
        // Adapter rows count the header views, so the data position is shifted: data position 3
        // with one header redraws row 4.
        int row = position + adapter.getHeaderLayoutCount();
        AudioUtil.getInstance().play(item, new AudioUtil.PlaybackListener() {
            @Override
            public void onStart() {
                // The flag is set before the redraw so the rebound row sees the new state.
                item.playing = true;
                adapter.notifyItemChanged(row);
            }

            @Override
            public void onComplete() {
                item.playing = false;
                adapter.notifyItemChanged(row);
            }
        });
    }
}
