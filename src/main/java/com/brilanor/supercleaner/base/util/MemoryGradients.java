/*
 * Picks a vertical two-color background for a memory amount, blending resource colors as the
 * megabyte count rises.
 */
package com.brilanor.supercleaner.base.util;

import android.animation.ArgbEvaluator;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.brilanor.supercleaner.base.App;
import com.calbevex.simpletools.memoryoptimize.R;

public class MemoryGradients {
  public static PaintDrawable createBackgroundGradient(long bytes) {
    ArgbEvaluator evaluator = new ArgbEvaluator();
    // Integer division drops the remainder, so anything under 1 MB counts as 0.
    long mb = bytes / 1024 / 1024;
    int startColor;
    int endColor;
    Resources resources = App.getContext().getResources();

    if (mb <= 512) {
      startColor = resources.getColor(R.color.home_bg_start1);
      endColor = resources.getColor(R.color.home_bg_end1);
    }
    else if (mb - 512 <= 1024) {
      startColor = (int) evaluator.evaluate((mb - 512) / 1024f,
          resources.getColor(R.color.home_bg_start1),
          resources.getColor(R.color.home_bg_start2));
      endColor = (int) evaluator.evaluate((mb - 512) / 1024f,
          resources.getColor(R.color.home_bg_end1), resources.getColor(R.color.home_bg_end2));
    }
    else if (mb - 512 <= 2048) {
      startColor = (int) evaluator.evaluate(
          (mb - 512 - 1024) / 1024f, resources.getColor(R.color.home_bg_start2),
          resources.getColor(R.color.home_bg_start3));
      endColor = (int) evaluator.evaluate((mb - 512 - 1024) / 1024f,
          resources.getColor(R.color.home_bg_end2), resources.getColor(R.color.home_bg_end3));
    }
    else if (mb - 512 <= 3072) {
      startColor = (int) evaluator.evaluate(
          (mb - 512 - 2048) / 1024f, resources.getColor(R.color.home_bg_start3),
          resources.getColor(R.color.home_bg_start4));
      endColor = (int) evaluator.evaluate((mb - 512 - 2048) / 1024f,
          resources.getColor(R.color.home_bg_end3), resources.getColor(R.color.home_bg_end4));
    }
    else {
      startColor = resources.getColor(R.color.home_bg_start4);
      endColor = resources.getColor(R.color.home_bg_end4);
    }

    PaintDrawable drawable = new PaintDrawable();
    drawable.setShape(new RectShape());

    // The shader is rebuilt on each resize, so the gradient always runs from the top to the
    // current height, with the edge colors clamped beyond it.
    drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height, new int[] { startColor, endColor },
                null, Shader.TileMode.CLAMP);
      }
    });
    return drawable;
  }
}
