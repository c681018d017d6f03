/*
 * Overlays either a centered progress spinner or a centered message, both built in code, over the
 * content. showLoading and showState switch between the two and make the layout visible, and
 * hideLoading hides the whole layout. The state field records which kind of message is shown, and
 * a tap on the message retries only in the error state, returning to the spinner first.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载页：加载中（进度圈）、提示信息两种状态，内容加载完后隐藏
 */
public class LoadingLayout extends FrameLayout implements View.OnClickListener {
    /** 提示信息，如没有数据 */
    public static final int STATE_MESSAGE = 0;
    /** 出错，点击重试 */
    public static final int STATE_ERROR = 1;

    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * -1 while loading. After showState it holds whatever int was passed, and only STATE_ERROR
     * makes a tap retry.
     */
    private int state = -1;
    private OnLoadingAction onLoadingAction;

    public interface OnLoadingAction {
        /** 出错状态下点击重试 */
        void onRetry();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        messageView.setOnClickListener(this);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnLoadingAction(OnLoadingAction action) {
        this.onLoadingAction = action;
    }

    /** 显示提示信息 */
    public void showState(String content, int state) {
        this.state = state;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(content);
        messageView.setVisibility(VISIBLE);
    }

    /** 重新显示加载中 */
    public void showLoading() {
        state = -1;
        setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (state == STATE_ERROR && onLoadingAction != null) {
            // The spinner is shown before onRetry runs, so a retry that fails at once can call
            // showState and leave its message on screen.
            showLoading();
            onLoadingAction.onRetry();
        }
    }
}
