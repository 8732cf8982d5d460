package com.brilanor.supercleaner.data.source;

import android.os.Environment;

import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.data.entity.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File walking for the scans. Paths are relative to external storage, with "/" between their
 * segments; a leading "/" changes nothing.
 */
public class FileScanner {

    /**
     * Stands for any one directory name in a path.
     */
    private static final String ANY_DIRECTORY = "********";
    /**
     * Stands for any run of characters in the last segment of a path, e.g. "##.apk".
     */
    private static final String ANY_NAME = "##";

    public interface ScanCallback {
        void onScanned(CleanItem item);
    }

    /**
     * Bytes of a file, or of everything under a folder; 0 for a path that does not exist.
     */
    public static long getFileSize(File file) {
        // A folder that cannot be listed counts as 0, as does a path that does not exist, since
        // length() is 0 for it.
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub : files) {
                    size += getFileSize(sub);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * Every existing path that the pattern names, each "********" segment standing for any one
     * directory name (for WeChat's image2 pattern: the image2 folder of every account folder
     * under Tencent/MicroMsg); a last segment with "##" is kept as it is. pkg is the package the
     * pattern belongs to; it only goes to the log.
     */
    public static List<String> expandPathsForPackage(String pattern, String pkg) {
        List<String> found = new ArrayList<>();
        String[] segments = pattern.split("/");
        expand(Environment.getExternalStorageDirectory(), "", segments, 0, found);
        // The package only labels this log line; it plays no part in the search.
        LogUtil.log(pkg + ": " + pattern + " -> " + found.size());
        return found;
    }

    private static void expand(File dir, String prefix, String[] segments, int index, List<String> found) {
        // Empty segments are skipped, so a leading "/" or a doubled "//" changes nothing.
        while (index < segments.length && segments[index].isEmpty()) {
            index++;
        }
        // Every segment is used up, so prefix is an existing path relative to external storage,
        // with no leading "/".
        if (index == segments.length) {
            found.add(prefix);
            return;
        }
        String segment = segments[index];
        // No "/" goes before the first segment, so results are relative paths.
        String next = prefix.isEmpty() ? "" : prefix + "/";
        // Only a last segment is taken as a name pattern; a "##" earlier in the path is looked up
        // as a literal name.
        if (index == segments.length - 1 && segment.contains(ANY_NAME)) {
            // left for scanPath, which reads "##" in a last segment
            found.add(next + segment);
            return;
        }
        // A literal segment is followed only when it exists, so a missing folder ends this branch
        // with nothing found.
        if (!segment.contains(ANY_DIRECTORY)) {
            File child = new File(dir, segment);
            if (child.exists()) {
                expand(child, next + segment, segments, index + 1, found);
            }
            return;
        }
        // listFiles is null for a file or an unreadable folder, which then yields nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // In the last segment a file may match as well; in earlier segments only folders go on.
        boolean last = index == segments.length - 1;
        for (File child : children) {
            // The wildcard may sit inside a segment: "ab********" matches any name starting with
            // "ab".
            if ((last || child.isDirectory()) && matches(child.getName(), segment, ANY_DIRECTORY)) {
                expand(child, next + child.getName(), segments, index + 1, found);
            }
        }
    }

    /**
     * One item per existing file or folder that the path names; a last segment with "##" (e.g.
     * "Android/data/x/cache/##.apk") names every entry of its folder that fits it. The items are
     * plain junk: selected, not careful.
     */
    public static void scanPath(String path, ScanCallback callback) {
        // The path may hold no "********"; a path that names nothing gives no callback.
        for (File file : resolve(path)) {
            CleanItem item = new CleanItem(file);
            item.selected = true;
            callback.onScanned(item);
        }
    }

    /**
     * One item per file under each folder (or the file itself) that the path names, with category
     * = type (1 picture, 2 audio, 3 video, 4 file, 5 other). Typed files are the user's own media,
     * so they are careful and not selected.
     */
    public static void scanPathWithType(String path, int type, ScanCallback callback) {
        for (File file : resolve(path)) {
            scanFiles(file, type, callback);
        }
    }

    private static void scanFiles(File file, int type, ScanCallback callback) {
        // Folders give no item of their own, only the files somewhere under them.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub : files) {
                    scanFiles(sub, type, callback);
                }
            }
        } else {
            CleanItem item = new CleanItem(file);
            item.category = type;
            item.careful = true;
            callback.onScanned(item);
        }
    }

    private static List<File> resolve(String path) {
        List<File> result = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), path);
        String name = file.getName();
        // Only the last name is read as a pattern; its parent folder is listed, and each entry
        // whose whole name fits is kept.
        if (name.contains(ANY_NAME)) {
            File[] files = file.getParentFile().listFiles();
            if (files != null) {
                for (File candidate : files) {
                    if (matches(candidate.getName(), name, ANY_NAME)) {
                        result.add(candidate);
                    }
                }
            }
        } else if (file.exists()) {
            result.add(file);
        }
        return result;
    }

    /**
     * The whole name must fit. "##.apk" becomes a quoted empty part, then ".*", then a quoted
     * ".apk", so dots and other regex signs in the pattern match only themselves.
     */
    private static boolean matches(String name, String pattern, String wildcard) {
        StringBuilder regex = new StringBuilder();
        // The limit -1 keeps empty parts at the ends, so "cache##" still ends in ".*" and matches
        // "cache1".
        String[] parts = pattern.split(Pattern.quote(wildcard), -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return name.matches(regex.toString());
    }
}
