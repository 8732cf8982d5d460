/*
 * Turns byte counts into short localized size strings and timestamps into "yyyy.MM.dd" text, using
 * the app's string resources for unit names.
 */
package com.brilanor.supercleaner.base.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.brilanor.supercleaner.base.App;
import com.calbevex.simpletools.memoryoptimize.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileSizeUtil {

  public static class FormattedSize {
    public String value;
    public String unit;
    public String text;
  }

  @SuppressLint("DefaultLocale")
  public static FormattedSize formatSizeParts(long size) {
    float sizeFloat = size;
    int unitId = R.string.byteShort;

    // Each step divides by 1024 once the value passes 900, so below the gigabyte step the shown
    // number never exceeds 900. Example: 1,000,000 bytes becomes 976.56 KB, then 0.95 MB, and
    // stops.
    if (sizeFloat > 900) {
      unitId = R.string.kilobyteShort;
      sizeFloat /= 1024;
    }
    if (sizeFloat > 900) {
      unitId = R.string.megabyteShort;
      sizeFloat /= 1024;
    }
    if (sizeFloat > 900) {
      unitId = R.string.gigabyteShort;
      sizeFloat /= 1024;
    }

    String sizeStr;
    // Values below 10 get two decimals, below 100 one, else none; String.format uses the default
    // locale, so the decimal separator can be a comma.
    if (sizeFloat < 1) sizeStr = String.format("%.2f", sizeFloat);
    else if (sizeFloat < 10) sizeStr = String.format("%.2f", sizeFloat);
    else if (sizeFloat < 100) sizeStr = String.format("%.1f", sizeFloat);
    else sizeStr = String.format("%.0f", sizeFloat);

    Resources r = App.getContext().getResources();
    FormattedSize formattedSize = new FormattedSize();
    formattedSize.value = sizeStr;
    formattedSize.unit = r.getString(unitId);
    formattedSize.text = r.getString(R.string.fileSizeSuffix, sizeStr, r.getString(unitId));

    return formattedSize;
  }


  public static String formatSize(long size) {
    return formatSizeParts(size).text;
  }


  public static String toKilobyteString(long size) {
    // Integer division truncates, so 1536 bytes gives "1".
    return String.valueOf((int)(size / 1024));
  }

  public static String formatTime(long timestamp) {

    DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    return dateFormat.format(new Date(timestamp));
  }

}
