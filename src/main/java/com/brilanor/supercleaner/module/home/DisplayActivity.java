/*
 * Shows one of four informational screens picked by an integer intent extra: an about layout, a
 * contact page in a web view, privacy text, or a UX-improvement text with a switch. initContent
 * sets the layout, binds the views, then reads the extra and fills in the header and body. The
 * views must be bound before setupContent runs, because it uses every bound field. The back key
 * first steps back through the web view's history before leaving the screen.
 */
package com.brilanor.supercleaner.module.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.module.BaseActivity;
import com.calbevex.simpletools.memoryoptimize.R;
import android.support.percent.PercentRelativeLayout;

public class DisplayActivity extends BaseActivity {

    /**
     * Selects the screen. Only 100 to 103 are handled; any other value leaves title null, so the
     * header shows no text.
     */
    private int displayType;
    private String title;

    @BindView(R.id.rl_header_back)
    RelativeLayout mRelativeLayoutBack;

    @BindView(R.id.tv_display_content)
    TextView mTextViewContent;

    @BindView(R.id.tv_display_header)
    TextView mTextViewHeader;

    @BindView(R.id.switch_display_title)
    SwitchCompat mSwitch;

    @BindView(R.id.scrollview_display_content_root)
    ScrollView mScrollView;

    @BindView(R.id.webview_display_content)
    WebView mWebView;

    @BindView(R.id.progressbar_display_webview)
    ProgressBar mProgressBar;

    @BindView(R.id.display_prl_about)
    PercentRelativeLayout mPercentRelativeLayout;

    /**
     * A missing extra gives 0, which matches no case in setupContent.
     */
    private void readDisplayType() {
        displayType = getIntent().getIntExtra("display_type", 0);
    }

    private void setupContent() {
        mRelativeLayoutBack.setOnClickListener(v -> onBackPressed());
        // Hidden by default so that only case 100 reveals it; INVISIBLE still keeps its space in
        // the layout.
        mPercentRelativeLayout.setVisibility(View.INVISIBLE);

        switch (displayType) {
            case 100:
                title = getString(R.string.about);
                mPercentRelativeLayout.setVisibility(View.VISIBLE);
                break;
            // Only this case swaps the scroll view for the web view.
            case 101:
                title = getString(R.string.contact_us);
                setupWebView();
                break;
            case 102:
                title = getString(R.string.terms_and_privacy_policy);
                mTextViewContent.setText(Html.fromHtml(getString(R.string.privacy_content)));
                break;
            case 103:
                title = getString(R.string.ux_improvement);
                mTextViewContent.setText(Html.fromHtml(getString(R.string.terms_content)));
                mSwitch.setVisibility(View.VISIBLE);

                // The stored flag means "UX improvement off", so the switch shows its inverse
                Boolean uxOff = PrefUtil.getBoolean("is_ux_off");
                mSwitch.setChecked(!uxOff);
                // Each toggle writes the inverse of the switch state, so turning the switch on
                // stores false under is_ux_off.
                mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    PrefUtil.putBoolean("is_ux_off", !isChecked);
                });
                break;
        }

        // Runs after the switch so the header is set for every case.
        mTextViewHeader.setText(title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mScrollView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        // JavaScript is turned on only for the contact page, since no other case configures the
        // web view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the bar hides. Any lower value, for example 40, shows the bar and sets it
                // to 40, so it reappears if a new page starts loading.
                if (mProgressBar != null) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        });

        mWebView.loadUrl("http://www.contact-page.example/");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_display);
        // The status bar color does not depend on the bound views, so setting it before binding is
        // fine.
        StatusBarUtils.setStatusBarColor(this, 0xFF1651FC);

        ButterKnife.bind(this);
        readDisplayType();
        setupContent();
    }

    @Override
    protected boolean isDoubleBackToExit() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // canGoBack is false when no page has loaded, so on the non-web screens the key falls
        // through to normal back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
