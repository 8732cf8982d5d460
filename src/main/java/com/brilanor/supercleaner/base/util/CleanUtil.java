package com.brilanor.supercleaner.base.util;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.brilanor.supercleaner.base.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reports storage figures as analytics events, bucketed into labelled ranges. init saves the free
 * bytes of the data and external partitions as a snapshot and reports the entry values.
 * reportExitSpace reports how far free space has moved from that snapshot, so init must have run
 * first for the difference to be meaningful. addCleanedSize and recordCleanedSize add cleaned
 * bytes to two totals in PrefUtil. initCleanRecord and initCleanStatus report the storage and data
 * totals and reset them to 0, so each cleaned byte is reported once. Every event goes through
 * reportEvent, which sends it twice.
 */
public class CleanUtil {
    /**
     * When true, addCleanedSize adds only to the storage total and recordCleanedSize only to the
     * data total. When false, both add to both totals.
     */
    public static boolean storageOnly = false;

    /**
     * Takes a size in MB. Each bucket includes its upper bound: 50 gives "10M<X<=50M", 75 gives
     * "50M<X<=100M", 2048 gives "1G<X<=2G" and 5121 gives "5G<X". Negative sizes fall into
     * "X<=10M".
     */
    public static String sizeRange(double size) {
        String range;
        if (size <= 10) {
            range = "X<=10M";
        } else if (size <= 50) {
            range = "10M<X<=50M";
        } else if (size <= 100) {
            range = "50M<X<=100M";
        } else if (size <= 150) {
            range = "100M<X<=150M";
        } else if (size <= 200) {
            range = "150M<X<=200M";
        } else if (size <= 250) {
            range = "200M<X<=250M";
        } else if (size <= 300) {
            range = "250M<X<=300M";
        } else if (size <= 350) {
            range = "300M<X<=350M";
        } else if (size <= 500) {
            range = "350M<X<=500M";
        } else if (size <= 1024) {
            range = "500M<X<=1G";
        } else if (size <= 2048) {
            range = "1G<X<=2G";
        } else if (size <= 3072) {
            range = "2G<X<=3G";
        } else if (size <= 4096) {
            range = "3G<X<=4G";
        } else if (size <= 5120) {
            range = "4G<X<=5G";
        } else {
            range = "5G<X";
        }
        return range;
    }

    /**
     * The same buckets as sizeRange up to 1024 MB, with everything above joined into "1G<X". For
     * example, 3000 gives "1G<X" here but "2G<X<=3G" from sizeRange. All reports in this class use
     * this short form.
     */
    private static String sizeRangeShort(double size) {
        String range;
        if (size <= 10) {
            range = "X<=10M";
        } else if (size <= 50) {
            range = "10M<X<=50M";
        } else if (size <= 100) {
            range = "50M<X<=100M";
        } else if (size <= 150) {
            range = "100M<X<=150M";
        } else if (size <= 200) {
            range = "150M<X<=200M";
        } else if (size <= 250) {
            range = "200M<X<=250M";
        } else if (size <= 300) {
            range = "250M<X<=300M";
        } else if (size <= 350) {
            range = "300M<X<=350M";
        } else if (size <= 500) {
            range = "350M<X<=500M";
        } else if (size <= 1024) {
            range = "500M<X<=1G";
        } else {
            range = "1G<X";
        }
        return range;
    }

    /**
     * A size in MB with one decimal, e.g. 5.0 for 5,242,880 bytes.
     */
    public static String formatDecimal(double size) {
        // Locale.US keeps the decimal point a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f", size);
    }

    /**
     * Takes a fraction between 0 and 1. Each bucket excludes its lower bound and includes its
     * upper: 0.3 gives "25%<X<=30%", and 0.31 gives "30%<X<=35%". NaN fails every comparison and
     * gives "X<=5%", while a positive value divided by a zero total is Infinity and gives "50%<X".
     */
    private static String ratioRange(double ratio) {
        String range;
        if (ratio > 0.5) {
            range = "50%<X";
        } else if (ratio > 0.45) {
            range = "45%<X<=50%";
        } else if (ratio > 0.4) {
            range = "40%<X<=45%";
        } else if (ratio > 0.35) {
            range = "35%<X<=40%";
        } else if (ratio > 0.3) {
            range = "30%<X<=35%";
        } else if (ratio > 0.25) {
            range = "25%<X<=30%";
        } else if (ratio > 0.2) {
            range = "20%<X<=25%";
        } else if (ratio > 0.15) {
            range = "15%<X<=20%";
        } else if (ratio > 0.1) {
            range = "10%<X<=15%";
        } else if (ratio > 0.05) {
            range = "5%<X<=10%";
        } else {
            range = "X<=5%";
        }
        return range;
    }

    public static void init() {
        // This snapshot, in bytes, is what reportExitSpace subtracts from.
        PrefUtil.putLong("DataFreeSpace",
                Environment.getDataDirectory().getFreeSpace());
        PrefUtil.putLong("StorageFreeSpace",
                Environment.getExternalStorageDirectory().getFreeSpace());

        // Casting to double before dividing by 1024 twice keeps the fraction of a MB.
        double data = (double) Environment.getDataDirectory().getTotalSpace() / 1024 / 1024;
        double nowData = (double) (Environment.getDataDirectory().getFreeSpace()) / 1024 / 1024;
        String dataSizeRange = sizeRangeShort(nowData);
        // Example: 8 GB free of 64 GB is 8192 MB, which gives "1G<X", and a ratio of 0.125, which
        // gives "10%<X<=15%".
        double dataRatio = nowData / data;
        String dataRatioRange = ratioRange(dataRatio);

        Map<String, String> event = new HashMap<>();
        double storage = (double) Environment.getExternalStorageDirectory().getTotalSpace() / 1024 / 1024;
        double nowExternal = (double) Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        String storageSizeRange = sizeRangeShort(nowExternal);
        double storageRatio = nowExternal / storage;
        String storageRatioRange = ratioRange(storageRatio);

        event.put("space", dataSizeRange);
        reportEvent("liang_entry_datasurplus", event);

        // One map is reused, and clearing it before each put leaves every event with exactly one
        // attribute.
        event.clear();
        event.put("ratio", dataRatioRange);
        reportEvent("liang_entry_datasurplusscal", event);

        event.clear();
        event.put("space", storageSizeRange);
        reportEvent("liang_entry_storagesurplus", event);

        event.clear();
        event.put("ratio", storageRatioRange);
        reportEvent("liang_entry_storagesurplusscal", event);
    }

    /**
     * Totals keep growing across calls until initCleanRecord or initCleanStatus resets them
     * to 0.
     */
    public static void addCleanedSize(long cleanedSize) {
        if (storageOnly) {
            long storage = PrefUtil.getLong("StorageHasCleanSize");
            PrefUtil.putLong("StorageHasCleanSize", storage + cleanedSize);
        } else {
            long storage = PrefUtil.getLong("StorageHasCleanSize");
            PrefUtil.putLong("StorageHasCleanSize", storage + cleanedSize);
            long data = PrefUtil.getLong("DataHasCleanSize");
            PrefUtil.putLong("DataHasCleanSize", data + cleanedSize);
        }
    }

    /**
     * Each event goes out twice: to MobclickAgent with String values, and through Analytics with a copy
     * whose values are typed as Object.
     */
    public static void reportEvent(String event, @NonNull Map<String, String> attrs) {
        MobclickAgent.onEvent(App.getContext(), event, attrs);
        // The copy is needed because a Map<String, String> cannot be passed as the Map<String,
        // Object> that Analytics.onEvent takes.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        Analytics.onEvent(event, map);
    }

    public static void reportExitSpace() {
        // The difference from the entry snapshot is negative when space shrank, which buckets as
        // "X<=10M" and "X<=5%". If init never ran, the stored value is 0 and the whole
        // free space is reported.
        LogUtil.log("dataSpace = " + (Environment.getDataDirectory().getFreeSpace() - (PrefUtil.getLong("DataFreeSpace"))));
        double data = (double) Environment.getDataDirectory().getTotalSpace() / 1024 / 1024;
        // Example: a snapshot of 1000 MB free and 1300 MB free now gives 300 MB, which is
        // "250M<X<=300M". The snapshot is never updated here, so repeated calls all measure from
        // init.
        double nowData = (double) (Environment.getDataDirectory().getFreeSpace() - (PrefUtil.getLong("DataFreeSpace"))) / 1024 / 1024;
        String dataSizeRange = sizeRangeShort(nowData);
        double dataRatio = nowData / data;
        String dataRatioRange = ratioRange(dataRatio);

        LogUtil.log("storageSpace = " + (Environment.getExternalStorageDirectory().getFreeSpace() - PrefUtil.getLong("StorageFreeSpace")));
        Map<String, String> event = new HashMap<>();
        double storage = (double) Environment.getExternalStorageDirectory().getTotalSpace() / 1024 / 1024;
        double nowExternal = (double) (Environment.getExternalStorageDirectory().getFreeSpace() - PrefUtil.getLong("StorageFreeSpace")) / 1024 / 1024;
        String storageSizeRange = sizeRangeShort(nowExternal);
        double storageRatio = nowExternal / storage;
        String storageRatioRange = ratioRange(storageRatio);

        event.clear();
        event.put("space", dataSizeRange);
        reportEvent("liang_exit_datasurplus", event);

        event.clear();
        event.put("ratio", dataRatioRange);
        reportEvent("liang_exit_datasurplusscal", event);

        event.clear();
        event.put("space", storageSizeRange);
        reportEvent("liang_exit_storagesurplus", event);

        event.clear();
        event.put("ratio", storageRatioRange);
        reportEvent("liang_exit_storagesurplusscal", event);
    }

    /**
     * Differs from addCleanedSize only when storageOnly is true: this method then adds to the data
     * total and addCleanedSize to the storage total.
     */
    public static void recordCleanedSize(long cleanedSize) {
        if (storageOnly) {
            long data = PrefUtil.getLong("DataHasCleanSize");
            PrefUtil.putLong("DataHasCleanSize", data + cleanedSize);
        } else {
            long storage = PrefUtil.getLong("StorageHasCleanSize");
            PrefUtil.putLong("StorageHasCleanSize", storage + cleanedSize);
            long data = PrefUtil.getLong("DataHasCleanSize");
            PrefUtil.putLong("DataHasCleanSize", data + cleanedSize);
        }
    }

    public static void initCleanRecord() {
        double storageLong = PrefUtil.getLong("StorageHasCleanSize");
        LogUtil.log("StorageHasCleanSize = " + storageLong);
        // The reset happens before the events are sent, so the value read above is reported only
        // once.
        PrefUtil.putLong("StorageHasCleanSize", 0);
        double storage = Environment.getExternalStorageDirectory().getTotalSpace();
        double nowExternal = storageLong;
        double value = nowExternal / 1024 / 1024;
        String storageSizeRange = sizeRangeShort(value);
        // Both numbers are in bytes, so no MB conversion is needed for the ratio. Example: 300 MB
        // cleaned of 64 GB gives "250M<X<=300M" and a ratio of about 0.0046, which is "X<=5%".
        double storageRatio = nowExternal / storage;
        String storageRatioRange = ratioRange(storageRatio);
        Map<String, String> event = new HashMap<>();
        event.clear();
        event.put("space", storageSizeRange);
        reportEvent("liang_start_storagesurplus", event);
        event.clear();
        event.put("ratio", storageRatioRange);
        reportEvent("liang_start_storagesurplusscal", event);
    }

    public static void initCleanStatus() {
        double dataLong = PrefUtil.getLong("DataHasCleanSize");
        LogUtil.log("DataHasCleanSize = " + dataLong);
        // The data total is reset before reporting, the same way as the storage total in
        // initCleanRecord.
        PrefUtil.putLong("DataHasCleanSize", 0);
        double data = Environment.getDataDirectory().getTotalSpace();
        double nowData = dataLong;
        double value = nowData / 1024 / 1024;
        String dataSizeRange = sizeRangeShort(value);
        // Divided by the data partition's total bytes, where initCleanRecord uses the external
        // storage total.
        double dataRatio = nowData / data;
        String dataRatioRange = ratioRange(dataRatio);
        Map<String, String> event = new HashMap<>();
        event.clear();
        event.put("space", dataSizeRange);
        reportEvent("liang_start_datasurplus", event);
        event.clear();
        event.put("ratio", dataRatioRange);
        reportEvent("liang_start_datasurplusscal", event);
    }


}
