/*
 * Combines a DownloadManagerButton with a ProgressBar, showing the bar only while the button
 * reports STATE_DOWNLOADING. Tapping anywhere in the layout opens the download manager on its
 * downloading tab.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.DownloadManagerActivity;
import com.example.lupingshenqi.utils.ActivityNavigator;

public class DownloadManagerLayout extends RelativeLayout {

    private ProgressBar progressBar;
    private DownloadManagerButton button;

    public DownloadManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (DownloadManagerButton)findViewById(R.id.layout_download_manager_button);
        progressBar = (ProgressBar) findViewById(R.id.layout_download_manager_progress);
        // The button may have worked out its state before this listener existed, so the initial
        // visibility is read from getViewState directly.
        progressBar.setVisibility(button.getViewState() == DownloadManagerButton.STATE_DOWNLOADING?VISIBLE:GONE);
        // Replaces any listener set on the button before. From now on every recount in the button
        // updates the bar's visibility.
        button.setOnDownloadManagerButtonChangeListener(new DownloadManagerButton.OnViewStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                progressBar.setVisibility(state == DownloadManagerButton.STATE_DOWNLOADING?VISIBLE:GONE);
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openDownloadManager(getContext(), DownloadManagerActivity.TAB_DOWNLOADING);
            }
        });
    }
}
