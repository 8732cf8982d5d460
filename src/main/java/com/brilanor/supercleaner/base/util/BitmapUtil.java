/*
 * Encodes a bitmap as PNG bytes held in memory, optionally recycling the bitmap afterwards.
 */
package com.brilanor.supercleaner.base.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.crash.report.runtime.error.handling.support.CrashReporter;

public class BitmapUtil {
  public static byte[] toPngBytes(Bitmap bmp, boolean recycle) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    // Recycling happens only after compress has written the pixels, and the caller must not use
    // bmp again when recycle is true.
    if (recycle) {
      bmp.recycle();
    }
    byte[] bytes = outputStream.toByteArray();
    try {
      outputStream.close();
    }
    catch (Exception e) {
      CrashReporter.report(e);
    }
    return bytes;
  }
}
