/*
 * Shows page-load progress on a thin horizontal bar, added as the WebView's first child. The
 * WebChromeClient installed in the constructor updates the bar and hides it once loading
 * completes. A later setWebChromeClient call replaces this client, and the bar then stops
 * updating.
 */
package com.melsanor.example.chayicha_ent;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

// A WebView with a thin bar along its top showing the page's loading progress
public class ProgressWebView extends WebView {
    private final ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // This is 3 dp in pixels, truncated: density 2.0 gives 6 px, and 1.5 gives 4.5, which
        // becomes 4.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out its children with AbsoluteLayout params; x and y of 0 pin the bar to
        // the top edge across the full width.
        addView(progressbar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load has ended, so the bar is hidden. Any lower value shows it again,
                // so the next page load brings the bar back.
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    progressbar.setVisibility(VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
