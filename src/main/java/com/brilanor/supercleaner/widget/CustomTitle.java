package com.brilanor.supercleaner.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.simpletools.memoryoptimize.R;

/**
 * Title bar of the detail screens: a back arrow, the title and a check box for the whole list.
 * Two taps on the bar within 300 ms count as a double click.
 */
public class CustomTitle extends RelativeLayout {

    private final ImageView back;
    private final TextView title;
    private final CustomCheckBox checkBox;
    private long lastClickTime;

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this, true);
        // The views exist only after the inflate attached the layout to this bar.
        back = findViewById(R.id.iv_back_custom_title);
        title = findViewById(R.id.tv_title_custom_title);
        checkBox = findViewById(R.id.cb_custom_title);
        // The primary colour is only a fallback; a background set in the layout XML is kept.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setOnDoubleClickListener(View.OnClickListener listener) {
        // Takes the bar's own click listener, so any click listener set on the bar before is
        // replaced. Uptime does not jump when the wall clock changes.
        setOnClickListener(v -> {
            long now = SystemClock.uptimeMillis();
            if (now - lastClickTime < 300) {
                // Reset, so a third quick tap starts a new pair instead of firing again.
                lastClickTime = 0;
                listener.onClick(v);
            } else {
                lastClickTime = now;
            }
        });
    }

    /**
     * The box has already toggled when the listener runs.
     */
    public void setOnCheckBoxClickListener(View.OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public int getCheckStatus() {
        return checkBox.getCheckStatus();
    }

    public void setCheckStatus(int status) {
        checkBox.setCheckStatus(status);
    }

    public void hideCb() {
        checkBox.setVisibility(GONE);
    }
}
