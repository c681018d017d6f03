/*
 * Shows a 30-second countdown while root permission is sought, driven by a Handler that posts
 * message 1 to itself each second with the remaining seconds in arg1. At zero it shows a failure
 * text and reveals the retry row. On API levels below 21 that row's button restarts the countdown,
 * and from 21 up it offers to continue. The go-root button calls the listener at any time.
 * setupViews starts the first countdown, and cancelCountDown stops further ticks from being
 * scheduled and dismisses the dialog.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class RootPermissionDialog extends BaseDialog {

    private Context context;
    private RootPermissionListener listener;
    private TextView countDownText;
    private LinearLayout retryLayout;
    private TextView retryButton;
    private TextView closeButton;
    /**
     * This flag is checked before each next tick is scheduled, and only cancelCountDown sets it to
     * false.
     */
    private boolean countingDown = true;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog, and every tick updates the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleCountDownMessage(msg);
        }
    };

    public RootPermissionDialog(Context context, RootPermissionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_get_root_permission;
    }

    @Override
    public void setupViews(View contentView) {
        countDownText = (TextView) contentView.findViewById(R.id.tv_count_down);
        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_get_root_permission);

        retryLayout = (LinearLayout) contentView.findViewById(R.id.layout_retry);
        retryButton = (TextView) contentView.findViewById(R.id.dialog_sure);
        retryButton.setText(R.string.text_retry);
        closeButton = (TextView) contentView.findViewById(R.id.dialog_close);
        closeButton.setText(R.string.text_go_root);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoRoot();
                }
            }
        });

        startCountDown();
    }

    private void handleCountDownMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Resources resources = context.getResources();
                // The next tick is queued before this one is drawn: one second later, with arg1
                // one lower. A tick with arg1 0 queues nothing, so the chain ends there.
                if(countingDown && msg.arg1 > 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, msg.arg1 - 1, 0), 1000);
                }
                // Example: starting from 30, the ticks carry 30, 29, …, 1, 0, so the failure state
                // appears about 30 seconds after startCountDown.
                if(msg.arg1 == 0){
                    countDownText.setText(resources.getString(R.string.text_root_fail));
                    countDownText.setTextSize(18);
                    // Below API 21 the retry button restarts the countdown and then calls onRetry.
                    // From 21 up it is relabeled and only calls onOpenContinue.
                    if (Build.VERSION.SDK_INT < 21) {
                        retryLayout.setVisibility(View.VISIBLE);
                        retryButton.setText(R.string.text_retry);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startCountDown();
                                if(listener != null) {
                                    listener.onRetry();
                                }
                            }
                        });
                    }else{
                        retryLayout.setVisibility(View.VISIBLE);
                        retryButton.setText(R.string.text_open_continue);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) {
                                    listener.onOpenContinue();
                                }
                            }
                        });
                    }
                }else {
                    countDownText.setText(context.getString(R.string.text_count_down, msg.arg1));
                }
                break;
        }
    }

    private void startCountDown() {
        // Resets the view state a finished countdown leaves behind, namely the visible retry row
        // and the smaller failure text, before queuing the first tick with 30 and no delay.
        retryLayout.setVisibility(View.GONE);
        retryButton.setText(R.string.text_retry);
        countDownText.setTextSize(40);
        countDownText.setText(context.getString(R.string.text_count_down, 30));
        handler.sendMessageDelayed(handler.obtainMessage(1, 30, 0), 0);
    }

    @Override
    public BaseDialog showDialog() {
        return showSelf();
    }

    public void cancelCountDown(){
        countingDown = false;
        this.dismiss();
    }

    public RootPermissionDialog showSelf() {
        show();
        return this;
    }

    public interface RootPermissionListener{
        void onRetry();
        void onOpenContinue();
        void onGoRoot();
    }
}
