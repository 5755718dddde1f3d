/*
 * A centred, vertical pair made of a spinner and the empty_list message. setLoading shows exactly
 * one of the two.
 */
package com.solbevel.uzbekmuzika.surakahaba.componentui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.R;

/**
 * Covers a list while it loads, or shows the empty message when it has nothing.
 */
public class LoadingLayout extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setText(R.string.empty_list);
        // Until setLoading is called, both children are visible.
        addView(progressBar);
        addView(messageView);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(loading ? GONE : VISIBLE);
    }

    public void setOnclick(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
